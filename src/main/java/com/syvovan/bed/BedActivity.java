/*
 * Lists the stored wake-up alarms behind a leading "add" row. Each onResume shows the progress bar
 * and starts a GetBedAlarmThread, which reads the alarm records from preferences off the main
 * thread. The thread posts them to mHandler as a map keyed "0", "1", and so on. The handler runs
 * on the main thread, swaps in a new BedAdapter over that map and hides the bar. Item clicks only
 * record the selected position in the current adapter, and the back key opens a confirm dialog
 * whose positive button ends the whole process.
 */
package com.syvovan.bed;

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

public class BedActivity extends Activity {

	/**
	 * Maps a position string to its BedBean and is replaced on each completed load; BedAdapter
	 * keeps this same map instance rather than a copy.
	 */
	HashMap nowMap = new HashMap();
	public static Handler fromHandle;
	ProgressBar progressBar;
	ListView alarmListView;
	BedAdapter alarmListAdapter;
	TextView shift_name_text_view;
	TextView shift_info_text_view;

	public String shiftInfo;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bed_alarm_list);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);

		AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list only has rows once mHandler has set alarmListAdapter, so a click always
				// finds an adapter here.
				alarmListAdapter.setSelectItem(position);
				alarmListAdapter.notifyDataSetInvalidated();
			}
		};
		alarmListView = (ListView) this.findViewById(R.id.stationList);
		alarmListView.setOnItemClickListener(mLeftListOnItemClick);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so records changed in other screens show on return; the bar
		// stays visible until the handler hides it.
		progressBar.setVisibility(View.VISIBLE);

		GetBedAlarmThread getBedAlarmThread = new GetBedAlarmThread(mHandler, BedActivity.this);

		getBedAlarmThread.start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; only what == 0
	 * is acted on.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
			try {
				nowMap = (HashMap) msg.obj;
				alarmListView = (ListView) BedActivity.this
						.findViewById(R.id.stationList);
				
					// A fresh adapter for each load starts again with no item selected.
					alarmListAdapter = new BedAdapter(BedActivity.this, nowMap);
					alarmListView.setAdapter(alarmListAdapter);
				
				
				progressBar.setVisibility(View.GONE);
			}
			catch (RuntimeException e) {
				e.printStackTrace();
			}
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 捕获返回键
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认退出吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Ends the whole app process rather than only finishing this activity.
							int pid = android.os.Process.myPid();
							android.os.Process.killProcess(pid);
							System.exit(0);
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		// Returning false reports the key as not consumed.
		return false;
	}
	
	class GetBedAlarmThread extends Thread {
		Handler mHandler;
		Context context;

		public GetBedAlarmThread(Handler mHandler, Context context) {
			this.mHandler = mHandler;
			this.context = context;
		}

		public void run() {

			// Entry "0" is the prompt row; the adapter draws it with the add button and only its
			// icon and title.
			BedBean bedBean =new BedBean();

			HashMap<String, BedBean> bedMap = new HashMap<String, BedBean>();

			bedBean.alarmTitle = "添加起床类闹钟,点击右边+号";
			bedBean.alarmMusic="0";
			bedBean.alarmBg=0;
			bedBean.alarmIcon=R.drawable.new_logo;
			bedBean.rightIcon=R.drawable.add_logo;
			
			 bedMap.put("0", bedBean);
			
			String alarmTag;
			int count;
			String alarmstag=BedActivity.this.getString(R.string.bed_alarm_tag);
			// Stored slots are named bed_alarm_tag plus 1 to bed_alarm_count; new Integer throws
			// NumberFormatException if the count resource is not a decimal number.
			final int maxCount = new Integer(BedActivity.this.getString(R.string.bed_alarm_count));
			count=1;

			// count numbers the parsed records consecutively, so keys match adapter positions. If
			// only slots 2 and 5 hold parseable records, they become keys "1" and "2", and the map
			// size equals the row count.
			for (int k = 1; k <= maxCount; k++) {
					alarmTag=alarmstag+k;
					String params=Util.getPreferences(BedActivity.this,alarmTag);
					MyLog.d("params:"+params);
					if(params!=null){
						BedBean bedBeanParam=BedBean.getBedFromString(params);
						if(bedBeanParam!=null){
							bedBeanParam.alarmIcon=R.drawable.getup;
							bedMap.put(count+"", bedBeanParam);
							count++;
						}
						
					}
			}

			// The message is handled on the main thread, which takes over bedMap as the list data.
			Message hp = new Message();
			hp.what = 0;
			hp.obj = bedMap;

			mHandler.sendMessage(hp);
		}
	}


}
