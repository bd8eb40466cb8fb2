/*
 * Renders the map built by BedActivity as list rows, looking each row up by its position as a
 * string key, so keys must run from "0" to size-1. Row 0 is the add prompt. Every other row shows
 * an alarm's shortened title, zero-padded time and weekday summary, with edit and delete buttons.
 * Button clicks go to ImageOnClickListener, which opens a setup screen for a free slot or an
 * existing tag. After confirmation it can also remove the stored record, cancel its scheduled
 * alarm and send a broadcast.
 */
package com.syvovan.bed;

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

public class BedAdapter extends BaseAdapter 
{
	HashMap alarmMap;
	Context mContext;
	/**
	 * -1 means nothing is selected; BedActivity sets it on item clicks.
	 */
	private int selectItem = -1;


	public BedAdapter(Context mContext, HashMap alarmMap) {
		this.alarmMap = alarmMap;

		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		int i;
		// A null map yields an empty list instead of failing.
		if (alarmMap == null) {
			i = 0;
		} else {
			i = alarmMap.size();
		}
		MyLog.d("alarmMap.size:" + i);
		return i;
	}

	@Override
	public Object getItem(int index) {
		// Keys are strings, so the int index is turned into one; a missing key gives null.
		return alarmMap.get("" + index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	public void setSelectItem(int position) {
		selectItem = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and holder without reusing convertView, so nothing from an
		// earlier row carries over.
		ViewHolder holder = new ViewHolder();
		
		View view;
		
		// Only rows after the first use the edit layout, and only there is deleteButton looked up;
		// row 0's holder leaves it null.
		if (position == 0) {
			view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.bed_alarm_listitem, null);
		}
		else {
			view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.bed_alarm_edit_listitem, null);
			holder.deleteButton = (Button) view.findViewById(R.id.rightDeleteImageButton);
		}
		
		holder.textviewStationId = (TextView) view.findViewById(R.id.textviewStationId);
		holder.textviewStationName = (TextView) view.findViewById(R.id.textviewStationName);
		holder.logoImage = (ImageView) view.findViewById(R.id.weather_type_logo);
		holder.rightImageButton=(Button) view.findViewById(R.id.rightImageButton);
		
		view.setTag(holder);
		
		if(position==0){
			// Row 0 shows just the icon and title set by the loading thread.
			BedBean bedBean = (BedBean) alarmMap.get(""+ position);	
			holder.logoImage.setImageResource(bedBean.alarmIcon);
			holder.textviewStationName.setText(bedBean.alarmTitle);
			
			holder.rightImageButton.setOnClickListener(new ImageOnClickListener(mContext,"add",""));	
		}
		else
		{
			BedBean bedBean = (BedBean) alarmMap.get(""+ position);	
			
			// Pads single-digit fields: hour "7" and minute "5" give "07:05", while "12" and "30"
			// stay "12:30".
			String timeStr="";
			if(bedBean.alarmHour.length()<2){
				timeStr="0"+bedBean.alarmHour;
			}else{
				timeStr=""+bedBean.alarmHour;
			}
			
			if(bedBean.alarmMinute.length()<2){
				timeStr+=":0"+bedBean.alarmMinute;
			}else{
				timeStr+=":"+bedBean.alarmMinute;
			}
			
			String titleStr=bedBean.alarmTitle;
			// Titles longer than 8 characters keep their first 8 plus "...": "Wake up early"
			// becomes "Wake up ...".
			if(titleStr.length()>8){
				titleStr=titleStr.substring(0, 8);
				titleStr=titleStr+"...";
			}
			
			holder.textviewStationId.setText(titleStr+" "+timeStr);
			
			// An empty weekday summary falls back to a fixed "not started" label.
			String weekDay=Util.transWeekStr(bedBean.alarmDay);
			if(weekDay.length()<=0)
				weekDay="没有启动";
			
			holder.textviewStationName.setText(weekDay);
			
			// Both buttons carry the alarm's stored tag, which is also the key of its preference
			// entry.
			holder.rightImageButton.setOnClickListener(new ImageOnClickListener(mContext,"edit",bedBean.alarmTag));
			holder.deleteButton.setOnClickListener(new ImageOnClickListener(mContext,"delete",bedBean.alarmTag));
		}


		return view;
	}

	/**
	 * One instance is made per button: action picks the branch, and param carries the tag for edit
	 * and delete and is empty for add.
	 */
	class ImageOnClickListener implements View.OnClickListener {
		String action;
		Context mContext;
		String param;

		public ImageOnClickListener(Context mContext, String action, String param) {
			this.action = action;
			this.mContext = mContext;
			this.param=param;
		}
		
		public void onClick(View v) {
			if(action.equals("add")){
				String alarmstag=mContext.getString(R.string.bed_alarm_tag);
				final int maxCount = new Integer(mContext.getString(R.string.bed_alarm_count));
				
				// Asks Util for an unused slot name among bed_alarm_tag plus 1 to maxCount; a
				// result of three characters or fewer is taken to mean every slot is in use.
				String newTag =Util.getLeftAlarmTitle(mContext,alarmstag,maxCount);
				
				if(newTag.length()<=3){
					Toast.makeText(mContext, "最多"+maxCount+"个闹钟,请先删除一些", Toast.LENGTH_LONG).show();
				}
				else{
					Intent i = new Intent(mContext,SetupBedAlarm.class);  
					i.putExtra("newTag", newTag);	
					Bundle bundle=new Bundle(); 
					i.putExtras(bundle); 
					// NEW_TASK lets the start work from a non-activity context; CLEAR_TOP drops
					// activities above an existing instance of the target.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK); 
					mContext.startActivity(i);
				}

		}
			else if(action.equals("edit")){
			Intent i = new Intent(mContext,SetupBedAlarmUpdate.class);  
			String alarmstag=param;
			i.putExtra("alarmTag", alarmstag);	
			Bundle bundle=new Bundle(); 
			i.putExtras(bundle); 
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK); 
			mContext.startActivity(i);
			}
			else if(action.equals("delete")){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("确认要删除此闹钟吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Removes the record, then cancels the scheduled alarm for the
								// same tag; an exception is only printed, so the steps after it
								// are skipped.
								Util.deletePreferences(mContext,param);
								Util.cancelAlarmTime(mContext,param);
								// Sent to whatever receiver is registered for this action, with
								// "action" set to "i1"; this list itself reloads on its next
								// resume.
								Intent intentInfo = new Intent("android.intent.action.MainActReceiver");
								intentInfo.putExtra("action", "i1");
								mContext.sendBroadcast(intentInfo); 

							} catch (Exception e) {
								e.printStackTrace();
							}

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
	}
	}

	/**
	 * Stored as the row's tag; getView fills a new one each time rather than reading it back.
	 */
	public final class ViewHolder {
		public TextView textviewStationId;
		public TextView textviewStationName;
		public ImageView logoImage;
		public Button deleteButton;
		public Button rightImageButton;
	}
}
