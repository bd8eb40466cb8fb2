/*
 * Lists the countdown alarms saved in preferences, with a fixed "add" row on top. Each onResume
 * shows the progress bar and starts GetCountAlarmThread, which reads the stored entries off the
 * main thread and posts a map keyed "0", "1", ... to mHandler as a what-0 message. The handler
 * builds a CountAdapter over that map, attaches it to the list and hides the progress bar. Item
 * clicks only record the selected position in the adapter, and the back key asks for confirmation
 * before ending the process.
 */
package com.syvovan.count;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvovan.alarm.R;
import com.syvovan.alarm.tools.MyLog;
import com.syvovan.alarm.tools.Util;

import java.util.HashMap;

public class CountActivity extends Activity {
	ListView alarmListView;
	CountAdapter alarmListAdapter;
	HashMap nowMap = new HashMap();
	ProgressBar progressBar;
	public static Handler fromHandle;
	TextView shift_info_text_view, shift_name_text_view;
	public String shiftInfo;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; the adapter is
	 * rebuilt on every load rather than updated in place.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message response) {
			int what = response.what;
			switch (what) {
			case 0:
				try {
					nowMap = (HashMap) response.obj;
					alarmListView = (ListView) findViewById(R.id.stationList);
					alarmListAdapter = new CountAdapter(
							CountActivity.this, nowMap);
					alarmListView.setAdapter(alarmListAdapter);
					progressBar.setVisibility(View.GONE);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bed_alarm_list);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on the first load message having already set alarmListAdapter.
				alarmListAdapter.setSelectItem(position);
				alarmListAdapter.notifyDataSetInvalidated();
			}
		};
		alarmListView = (ListView) findViewById(R.id.stationList);
		alarmListView.setOnItemClickListener(mLeftListOnItemClick);

	}

	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the add or edit screens reloads the whole list
		// from preferences.
		progressBar.setVisibility(View.VISIBLE);
		GetCountAlarmThread getCountAlarmThread = new GetCountAlarmThread(mHandler,
				this);
		getCountAlarmThread.start();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//KeyEvent.KEYCODE_BACK == 4
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认退出吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int pid = android.os.Process.myPid();
							android.os.Process.killProcess(pid);
							System.exit(0);
						}
					});

			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		// False is returned for every key, including back after the dialog is shown, and
		// super.onKeyDown is never called.
		return false;
	}
	

	class GetCountAlarmThread extends Thread {
		Handler mHandler;
		Context context;

		public GetCountAlarmThread(Handler mHandler, Context context) {
			this.mHandler = mHandler;
			this.context = context;
		}

		public void run() {
			// Row 0 is always this placeholder bean, so the map is never empty and CountAdapter
			// draws it with the add layout.
			CountBean addRowBean = new CountBean();
			HashMap<String, CountBean> countMap = new HashMap<String, CountBean>();

			addRowBean.alarmTitle = "添加倒计时闹钟,点击右边+号";
			addRowBean.alarmMusic = "0";
			addRowBean.alarmBg = 0;
			addRowBean.alarmIcon = R.drawable.new_logo;
			addRowBean.rightIcon = R.drawable.add_logo;
			int lineId = 0;
			countMap.put("" + lineId, addRowBean);

			String alarmTag = getString(R.string.count_alarm_tag);
			// The slot count comes from a string resource; a non-numeric value throws
			// NumberFormatException on this thread.
			int max = new Integer(getString(R.string.count_alarm_count));
			String params;
			CountBean countBean;
			// Slots are 1-based and stored under alarmTag+i. lineId grows only for entries that
			// parse, so keys stay contiguous: if slots 1 and 3 parse but slot 2 is missing, the
			// keys are "0", "1", "2", matching the positions CountAdapter.getItem looks up.
			for (int i = 1; i <= max; i++) {
				params = Util.getPreferences(CountActivity.this, alarmTag + i);
				MyLog.d("params:" + params);
				if (params != null) {
					countBean = CountBean.getCountFromString(params);
					if (countBean != null) {
						countBean.alarmIcon = R.drawable.counter;
						countMap.put("" + (++lineId), countBean);
					}
				}
			}
			Message message = new Message();
			message.what = 0;
			message.obj = countMap;
			mHandler.sendMessage(message);
		}
	}
}
