/*
 * Lists the stored yearly and monthly alarms. Each onResume shows the progress bar and starts
 * GetYearMonthAlarmThread. The thread reads keys tag+1 to tag+count from preferences, parses each
 * with YearMonthBean.getYearMonthFromString and posts the results as a map to mHandler. On the
 * main thread the handler builds a YearMonthAdapter from that map and hides the bar. A row click
 * only marks the row selected. Back asks for confirmation and then kills the process.
 */
package com.syvovan.year_month;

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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvovan.alarm.R;
import com.syvovan.alarm.tools.MyLog;
import com.syvovan.alarm.tools.Util;

import java.util.HashMap;

public class YearMonthActivity extends Activity {
	
	YearMonthAdapter alarmListAdapter;
	public static Handler fromHandle;
	/**
	 * Last map posted by the loader, keyed by row position as a string: "0", "1", …
	 */
	HashMap nowMap = new HashMap();
	public String shiftInfo;
	ProgressBar progressBar;
	TextView shift_info_text_view,shift_name_text_view;
	ListView alarmListView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bed_alarm_list);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	    OnItemClickListener mLeftListOnItemClick = new OnItemClickListener()
	      {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        {
	        	// The adapter records the selected position, and invalidating the data makes the
	        	// list rebuild its rows.
	        	alarmListAdapter.setSelectItem(position);
	        	alarmListAdapter.notifyDataSetInvalidated();
	        }
	      };
	      alarmListView = (ListView)this.findViewById(R.id.stationList);  	
	      alarmListView.setOnItemClickListener(mLeftListOnItemClick);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		progressBar.setVisibility(View.VISIBLE);
        // A new loader runs on every resume, so the list reloads after returning from another
        // screen.
        GetYearMonthAlarmThread getYearMonthAlarmThread = new GetYearMonthAlarmThread(mHandler, this);
        getYearMonthAlarmThread.start();
	}
	
	/**
	 * Created without a Looper argument while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread where views may be changed.
	 */
	private Handler mHandler = new Handler()
    {
		@Override
		public void handleMessage(Message response)
		{
			int what = response.what;
			switch(what)
			{
				// 0 is the only code the loader sends.
				case 0:
					try
					{
						nowMap = (HashMap) response.obj;
						alarmListView = (ListView)YearMonthActivity.this.findViewById(R.id.stationList);
						alarmListAdapter = new YearMonthAdapter(YearMonthActivity.this,nowMap);
				        alarmListView.setAdapter(alarmListAdapter);
						progressBar.setVisibility(View.GONE);
					}
					catch(RuntimeException e)
					{
						e.printStackTrace();
					}
			}
		}
    };
    
    class GetYearMonthAlarmThread extends Thread {

        Handler mHandler;
        Context context;

     public GetYearMonthAlarmThread(Handler mHandler, Context context) {
             this.mHandler = mHandler;
             this.context = context;
     }

     @Override
     public void run() {
     	// Row "0" is a fixed hint row with the add icon. Stored alarms follow it from "1".
     	YearMonthBean addRowBean = new YearMonthBean();
     	HashMap<String,YearMonthBean> yearMonthMap = new HashMap<String,YearMonthBean>();
     	addRowBean.alarmTitle = "添加每年月类闹钟,点击右边+号";
     	addRowBean.alarmMusic = "0";
     	addRowBean.alarmBg = 0;
     	addRowBean.alarmIcon = R.drawable.new_logo;
     	addRowBean.rightIcon = R.drawable.add_logo;
     	yearMonthMap.put("0",addRowBean);
     	  
     	  // i advances only when a bean parses, so row keys stay gapless. If slots 1 and 3 hold
     	  // alarms and slot 2 is empty, slot 1 becomes row "1" and slot 3 becomes row "2".
     	  int i = 1;
     	  
     	  String alarmTag = YearMonthActivity.this.getString(R.string.year_month_alarm_tag);
     	  // The number of slots comes from a string resource and is parsed as an int.
     	  int yearMonthAlarmCount = new Integer(YearMonthActivity.this.getString(R.string.year_month_alarm_count));
     	  
     	  for(int k=1;k<=yearMonthAlarmCount;k++){
     		  String params = Util.getPreferences(YearMonthActivity.this , alarmTag+k);
     		  MyLog.d("params:"+params);
     		  if(params!=null){
     			 YearMonthBean yearMonthBean = YearMonthBean.getYearMonthFromString(params);
     			 if(yearMonthBean!=null){
     				yearMonthBean.alarmIcon = R.drawable.birthday;
     				yearMonthMap.put(i+"", yearMonthBean);
     				i++;
     			 }
     		  }
     	  }
     	  
     	  
         // The map is handed to the main thread as the message object, and nothing else is sent.
         final Message m = new Message();
         m.what = 0;
         m.obj = yearMonthMap;
         mHandler.sendMessage(m);
     }
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back opens a confirmation dialog. Confirm ends the process; Cancel only dismisses the
		// dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确认退出吗？");

            builder.setTitle("提示");

            builder.setPositiveButton("确认",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            int pid = android.os.Process.myPid();  
                            //returns the current process id.  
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
		return false;
	}
}
