/*
 * Turns the row map built by CountActivity into list rows and wires each row's buttons to add,
 * edit or delete actions. Rows are looked up by the string of their position, so the map must hold
 * keys "0" through size-1. Row 0 is the add row with its own layout; every other row uses the edit
 * layout and passes the bean's alarmTag to its listeners. ImageOnClickListener does the work on
 * click: it starts the setup screens or, after confirmation, deletes the stored entry and its
 * scheduled alarm.
 */
package com.syvovan.count;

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

public class CountAdapter extends BaseAdapter {
	HashMap alarmMap;

	Context mContext;

	public CountAdapter(Context context, HashMap alarmMap) {
		this.alarmMap = alarmMap;
		mContext = context;

	}

	public int getCount() {
		int count = 0;
		if (alarmMap == null) {
			count = 0;
		} else {
			count = alarmMap.size();
		}
		MyLog.d("alarmMap.size:" + count);
		return count;
	}

	public Object getItem(int position) {
		// Keys are strings, so the int position becomes "" + position; a missing key returns null.
		return alarmMap.get("" + position);
	}

	public long getItemId(int position) {
		return position;
	}

	private int selectItem = -1;

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	/**
	 * convertView is not reused: a fresh view and holder are inflated on every call, and the
	 * layout is chosen by position alone.
	 */
	public View getView(int i, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder = new ViewHolder();
		if (i == 0) {
			view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.bed_alarm_listitem, null);
		} else {
			view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.bed_alarm_edit_listitem, null);
			holder.deleteButton = (Button) view.findViewById(R.id.rightDeleteImageButton);
		}
		holder.textviewStationId = (TextView) view.findViewById(R.id.textviewStationId);
		holder.textviewStationName = (TextView) view.findViewById(R.id.textviewStationName);
		holder.logoImage = (ImageView) view.findViewById(R.id.weather_type_logo);
		holder.rightImageButton = (Button) view.findViewById(R.id.rightImageButton);
		view.setTag(holder);

		if (i == 0) {
			CountBean countBean = (CountBean) alarmMap.get("" + i);

			holder.logoImage.setImageResource(countBean.alarmIcon);
			holder.textviewStationName.setText(countBean.alarmTitle);
			holder.rightImageButton.setOnClickListener(new ImageOnClickListener(mContext, "add", ""));
		} else {
			CountBean countBean = (CountBean) alarmMap.get("" + i);

			// Pads a single-character hour and minute with a leading zero: hour "7" and minute "5"
			// give "07:05", while "12" and "30" give "12:30".
			String timeStr = "";
			if (countBean.alarmHour.length() < 2) {
				timeStr = "0" + countBean.alarmHour;
			} else {
				timeStr = "" + countBean.alarmHour;
			}
			if (countBean.alarmMinute.length() < 2) {
				timeStr = timeStr + ":0" + countBean.alarmMinute;
			} else {
				timeStr = timeStr + ":" + countBean.alarmMinute;
			}

			String title = countBean.alarmTitle;
			// Titles over 8 characters are cut to the first 8 plus "...", so a 10-character title
			// shows as 11 characters.
			if (title.length() > 8) {
				title = title.substring(0, 8);
				title = title + "...";
			}
			holder.textviewStationId.setText(title);

			String dayStr = countBean.alarmDay;
			// An empty day string is replaced by a fixed notice text, so the second line is never
			// just the time.
			if (dayStr.length() <= 0) {
				dayStr = "没有启动";
			}
			holder.textviewStationName.setText(dayStr + " " + timeStr);
			holder.logoImage.setImageResource(countBean.alarmIcon);
			holder.rightImageButton.setOnClickListener(new ImageOnClickListener(mContext, "edit", countBean.alarmTag));
			// Only the edit layout is expected to provide the delete button; if it is absent, the
			// row simply gets no delete action.
			if (holder.deleteButton != null) {
				holder.deleteButton.setOnClickListener(new ImageOnClickListener(mContext, "delete", countBean.alarmTag));
			} else {
				MyLog.d("holder.deleteButton is null,i=" + i);
			}
		}

		return view;
	}

	class ImageOnClickListener implements View.OnClickListener {
		String action, param;
		Context mContext;

		public ImageOnClickListener(Context mContext, String action, String param) {
			this.action = action;
			this.mContext = mContext;
			this.param = param;
		}

		public void onClick(View v) {
			if (action.equals("add")) {
				String alarmTag = mContext.getString(R.string.count_alarm_tag);
				int max = new Integer(mContext.getString(R.string.count_alarm_count));
				String leftTag = Util.getLeftAlarmTitle(mContext, alarmTag, max);
				// Util.getLeftAlarmTitle picks a free slot tag out of max. A result of 3
				// characters or fewer is treated as no free slot, and the toast reports the max
				// limit instead.
				if (leftTag.length() <= 3) {
					Toast.makeText(mContext, "最多" + max + "个闹钟,请先删除一些", Toast.LENGTH_LONG).show();
				} else {
					Intent i = new Intent(mContext, SetupCountAlarm.class);
					i.putExtra("newTag", leftTag);
					Bundle bundle = new Bundle();
					i.putExtras(bundle);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(i);
				}
			} else if (action.equals("edit")) {
				Intent i = new Intent(mContext, SetupCountAlarmUpdate.class);
				String alarmTag = param;
				i.putExtra("alarmTag", alarmTag);
				Bundle bundle = new Bundle();
				i.putExtras(bundle);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(i);
			} else if (action.equals("delete")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("确认要删除此闹钟吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Removes the stored preference entry first and then cancels the
							// scheduled alarm for the same tag; the adapter's own map is left
							// unchanged here. The broadcast with extra action "i2" notifies any
							// receiver registered for that action string, and any exception in
							// these steps is only printed.
							Util.deletePreferences(mContext, param);
							Util.cancelAlarmTime(mContext, param);
							Intent intentInfo = new Intent("android.intent.action.MainActReceiver");
							intentInfo.putExtra("action", "i2");
							mContext.sendBroadcast(intentInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}

	public final class ViewHolder {
		public TextView textviewStationId, textviewStationName;
		public ImageView logoImage;
		public Button deleteButton, rightImageButton;

	}
}
