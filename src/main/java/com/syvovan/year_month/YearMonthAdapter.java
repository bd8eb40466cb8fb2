/*
 * Backs a list of date-based alarms: row 0 is an entry for adding an alarm and every later row
 * shows one saved alarm. Rows come from a map whose keys are the row positions as strings and
 * whose values are YearMonthBean objects. getView builds a new row on each call, fills it from the
 * bean and attaches ImageOnClickListener instances that carry an action name and an alarm tag.
 * When a row is clicked, "add" opens SetupYearMonthAlarm with a free tag, "edit" opens
 * SetupYearMonthAlarmUpdate for the row's tag, and "delete" asks for confirmation before removing
 * the alarm and broadcasting the change.
 */
package com.syvovan.year_month;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvovan.alarm.R;
import com.syvovan.alarm.tools.MyLog;
import com.syvovan.alarm.tools.Util;

import java.util.HashMap;

public class YearMonthAdapter extends BaseAdapter {
	Context mContext;
	
	private int selectItem = -1;   
	
	
	/**
	 * Keys are "0", "1", … and getCount returns the map's size, so every key from "0" to size-1
	 * must be present for each row to find its bean. A null map gives zero rows.
	 */
	HashMap alarmMap = null;
	public YearMonthAdapter(Context context,HashMap alarmMap) {
		this.alarmMap = alarmMap;
		mContext = context;
    }

	@Override
	public int getCount() {
		int listCount = 0;
		if(alarmMap == null)
			listCount = 0;
		else
			listCount = alarmMap.size();
		MyLog.d("alarmMap.size:" + listCount);
		return listCount;
	}
	@Override
	public Object getItem(int position) {
		// Converts the position to a string so it matches the key form the map uses.
		return alarmMap.get(position+"");
	}
	@Override
	public long getItemId(int position) {
		
		return position;
	}
	public void setSelectItem(int item) {   
        selectItem = item;   
    } 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused and a layout is inflated on every call, so each row always
		// gets the layout that matches its position.
		ViewHolder holder=new ViewHolder();
		 View view = convertView;
		 // 第一行为添加闹钟入口，其余为可编辑的闹钟
		 if(position == 0)
		 {
			 view=((Activity)mContext).getLayoutInflater().inflate(R.layout.bed_alarm_listitem, null);
		 }else{
			 view=((Activity)mContext).getLayoutInflater().inflate(R.layout.bed_alarm_edit_listitem, null);
			 // Only the edit layout has a delete button. deleteButton stays null for row 0 and is
			 // used only in the branch for the other rows.
			 holder.deleteButton =(Button)view.findViewById(R.id.rightDeleteImageButton);
		 }
		 
      	holder.textviewStationId=(TextView)view.findViewById(R.id.textviewStationId);
	 	holder.textviewStationName=(TextView)view.findViewById(R.id.textviewStationName);
	 	holder.logoImage=(ImageView)view.findViewById(R.id.weather_type_logo);
	 	holder.rightImageButton=(Button)view.findViewById(R.id.rightImageButton);
	 	
	 	view.setTag(holder);
	 	
	 	if(position == 0)
	 	{
	 		YearMonthBean yearMonthBean = (YearMonthBean)(alarmMap.get(""+position));
	 		
	 		holder.logoImage.setImageResource(yearMonthBean.alarmIcon);
	 		holder.textviewStationName.setText(yearMonthBean.alarmTitle);
	 		
		    // The add listener takes no tag because a free tag is computed at click time.
		    holder.rightImageButton.setOnClickListener(new ImageOnClickListener(mContext,"add",""));
	 	}else{
	 		YearMonthBean yearMonthBean = (YearMonthBean)(alarmMap.get(""+position));
	 		
	 		String alarmtimetemp = "";
	 		// Pads a single-digit hour and minute to two digits, so hour "7" and minute "5" show
	 		// as "07:05".
	 		if(yearMonthBean.alarmHour.length() < 2)
	 		{
	 			alarmtimetemp = "0"+yearMonthBean.alarmHour;
	 		}else{
	 			alarmtimetemp = ""+yearMonthBean.alarmHour;
	 		}
	 		if(yearMonthBean.alarmMinute.length() < 2)
	 		{
	 			alarmtimetemp = alarmtimetemp+":0"+yearMonthBean.alarmMinute;
	 		}else{
	 			alarmtimetemp = alarmtimetemp+":"+yearMonthBean.alarmMinute;
	 		}
	 		String title = yearMonthBean.alarmTitle;
	 		// Titles longer than 8 characters keep their first 8 and get "..." added, so
	 		// "Appointment" becomes "Appointm...".
	 		if(title.length() > 8)
	 		{
	 			title = title.substring(0, 8);
	 			title = title+"...";
	 		}
	 		
	 		
	 		holder.textviewStationId.setText(title+" "+alarmtimetemp);
	 		
	 		String alarmfrequencytemp = Util.transYearMonthStr(yearMonthBean.alarmDay, yearMonthBean.alarmFrequency);
	 		// If Util returns an empty description, a fixed label is shown in its place.
	 		if(alarmfrequencytemp.length() <= 0)
	 			alarmfrequencytemp = "没有启动";
	 		holder.textviewStationName.setText(alarmfrequencytemp);
	 		// The edit and delete listeners carry the bean's alarmTag, which names the alarm to
	 		// open or remove.
	 		holder.rightImageButton.setOnClickListener(new ImageOnClickListener(mContext,"edit",yearMonthBean.alarmTag));
	 		holder.deleteButton.setOnClickListener(new ImageOnClickListener(mContext,"delete",yearMonthBean.alarmTag));
	 	}
	 	
		return view;
	}
	public final class ViewHolder{    
		public TextView textviewStationId;    
        public TextView textviewStationName;
        public ImageView logoImage;
        public Button rightImageButton;
        public Button deleteButton;
    }
	class ImageOnClickListener implements View.OnClickListener{
		Context mContext;
		String action;
		String param;
		 public ImageOnClickListener(Context context,String actionString,String param1)
		 {
			 action = actionString;
			 mContext = context;
			 param = param1;
		 }
	    @Override
	    public void onClick(View v) {
	    	// The action string passed at construction selects one of three branches. Any other
	    	// value makes the click do nothing.
	    	if(action.equals("add"))
		   	 {
	    		String str_alarm_tag = mContext.getString(R.string.year_month_alarm_tag);
	        	int max_alarm_count = new Integer(mContext.getString(R.string.year_month_alarm_count));
	        	String newTag = Util.getLeftAlarmTitle(mContext,str_alarm_tag,max_alarm_count);
	        	// A tag of three or fewer characters from Util.getLeftAlarmTitle is treated as
	        	// meaning no slot is free, and a toast shows the limit read from resources.
	        	if(newTag.length() <= 3)
	        	{
	        		Toast.makeText(mContext, "最多"+max_alarm_count+"个闹钟,请先删除一些", Toast.LENGTH_LONG).show();
	        	}else{
	        		
	        		Intent  setupActivity = new Intent(mContext,SetupYearMonthAlarm.class);
	        		
	        		setupActivity.putExtra("newTag", newTag);
	        		Bundle bd = new Bundle();
	        		setupActivity.putExtras(bd);
	        		// NEW_TASK allows starting from a non-Activity context. CLEAR_TOP brings an
	        		// existing instance forward and closes the activities above it.
	        		setupActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
	        		mContext.startActivity(setupActivity);
	        	}
		   	 }else if(action.equals("edit")){
		   		Intent  setupActivity = new Intent(mContext,SetupYearMonthAlarmUpdate.class);
		   		String alarmTag = param;
		   		setupActivity.putExtra("alarmTag", alarmTag);
    			Bundle bd = new Bundle();
    			setupActivity.putExtras(bd);
    			setupActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
    	    	mContext.startActivity(setupActivity);
			}else if(action.equals("delete")){
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("确认要删除此闹钟吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try{
							// Stored settings are removed before the scheduled alarm is cancelled,
							// then an "i3" action is broadcast. Any exception is printed and
							// swallowed, so the dialog gives no error feedback.
							Util.deletePreferences(mContext,param);
				    		Util.cancelAlarmTime(mContext, param);
				    		
				    		Intent intentInfo=new Intent("android.intent.action.MainActReceiver");
				    		intentInfo.putExtra("action", "i3");
				    		mContext.sendBroadcast(intentInfo);
				    		
						}catch(Exception ex)
						{
							ex.printStackTrace();
						}
						
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
	    }
	}   
}
