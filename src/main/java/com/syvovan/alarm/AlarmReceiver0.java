/*
 * Handles alarm broadcasts and routes each by which resource tag its action starts with: bed,
 * countdown, year/month or weather. The full action string is also the preferences key for that
 * alarm's stored parameter string. Bed and weather alarms fire only when today's weekday is in
 * their parameters. Year/month alarms fire only when today's date matches the stored day.
 * Countdown alarms always fire and remove their stored entry. A firing alarm shows a toast and
 * opens ShowAlarmPage, or MainAct for weather.
 */
package com.syvovan.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.syvovan.alarm.tools.MyLog;
import com.syvovan.alarm.tools.Util;
import com.syvovan.bed.BedBean;
import com.syvovan.year_month.YearMonthBean;

import java.util.Date;

public class AlarmReceiver0 extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Actions are matched with startsWith, so an action may carry a per-alarm suffix after its
		// tag. The branches are tried in order, and the first prefix that matches wins.
		String bedTag = context.getString(R.string.bed_alarm_tag);
		String countTag = context.getString(R.string.count_alarm_tag);
		String year_month_Tag = context.getString(R.string.year_month_alarm_tag);
		String weather_Tag = context.getString(R.string.weather_alarm_tag);
		if(intent.getAction().startsWith(bedTag)){
			try {
				String params = Util.getPreferences(context,
						intent.getAction());
				// If no parameters are stored under this action, the bed alarm shows nothing.
				if (params != null) {
					int weekDay = Util.getWeekDay(new Date().getTime());
					// BedBean parses the stored string to decide whether today's weekday is
					// enabled for this alarm.
					boolean weekOK = BedBean.isInWeekDay(params, weekDay);
					if (weekOK) {
						String msg = "收到定时提醒信息";
						Toast.makeText(context, msg, Toast.LENGTH_LONG)
								.show();
						Intent i = new Intent(context, ShowAlarmPage.class);
						// The page receives the source action and the raw parameter string, and
						// parses them itself.
						i.putExtra("from_activity", intent.getAction());
						i.putExtra("params", params);
						Bundle bundle = new Bundle();
						// NEW_TASK is needed because a receiver's Context is not an Activity.
						// CLEAR_TOP reuses an existing instance of the page.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtras(bundle);
						context.startActivity(i);
					}
				} // params
			} catch (Exception e) {
				e.printStackTrace();
			} // endtry
		}//end bedTag
		else if(intent.getAction().startsWith(countTag)){
			// The parameters are read before the entry is deleted below, so the page still
			// receives them.
			String params = Util.getPreferences(context, intent.getAction());
			try{
				String fromWhere = intent.getAction();
				if(fromWhere.startsWith(countTag)){
					// A countdown fires only once: its entry is removed, and any receiver
					// listening for this action is told with action "i2".
					Util.deletePreferences(context, fromWhere);
					Intent intentInfo = new Intent("android.intent.action.MainActReceiver");
					intentInfo.putExtra("action", "i2");
					context.sendBroadcast(intentInfo);
				}
				String msg = "收到倒计时提醒信息";
				Toast.makeText(context, msg, Toast.LENGTH_LONG)
						.show();
				Intent i = new Intent(context, ShowAlarmPage.class);
				i.putExtra("from_activity", intent.getAction());
				i.putExtra("params", params);
				Bundle bundle = new Bundle();
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtras(bundle);
				context.startActivity(i);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}//end countTag
		else if(intent.getAction().startsWith(year_month_Tag)){
			try {
				String fromWhere = intent.getAction();
				String params = Util.getPreferences(context,
						intent.getAction());
				if (params != null) {
					boolean OK = false;
					YearMonthBean bean = YearMonthBean
							.getYearMonthFromString(params);
					String frequency = bean.alarmFrequency;
					// With frequency "1", today's "MM-dd" is compared with characters 5 to 9 of
					// alarmDay (yyyy-MM-dd). Any other frequency compares only the day of the
					// month.
					if (frequency.equals("1")){
						String monthDay = Util.FormatDatetime(new Date(),"MM-dd" );
						String day = bean.alarmDay;
						day = day.substring(5,10);
						Util.debug("frequency.equals(1) day:" + day);
						if(monthDay.equals(day)){
							OK = true;
						}
					}
					else{//每月
						String monthDay = Util.FormatDatetime(new Date(),"dd" );
						String day = bean.alarmDay;
						// Characters 8 and 9 of alarmDay (yyyy-MM-dd) hold the two-digit day.
						day = day.substring(8,10);
						Util.debug("monthDay-day " + monthDay + "-" + day);
						if(monthDay.equals(day)){
							OK = true;
						}
					}
					if (OK ) {
						String msg = "收到提醒信息";
						Toast.makeText(context, msg, Toast.LENGTH_LONG)
								.show();
						Intent i = new Intent(context, ShowAlarmPage.class);
						i.putExtra("from_activity", intent.getAction());
						i.putExtra("params", params);
						Bundle bundle = new Bundle();
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtras(bundle);
						context.startActivity(i);
					}
				} // params
			} catch (Exception e) {
				e.printStackTrace();
			} // endtry
		}//end year_month_Tag
		else if(intent.getAction().startsWith(weather_Tag)){
			String params = Util.getPreferences(context,
					intent.getAction());
			if(params!=null){
				int weekDay = Util.getWeekDay(new Date().getTime());
				// A weather alarm shows no page of its own. On an enabled weekday it opens MainAct
				// on page "i4", and "alarm," is prefixed to the action.
				if (!BedBean.isInWeekDay(params, weekDay)) {
					MyLog.d("not " + weekDay + " " + params);
				} else {
					String msg = "开始提取天气信息";
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					Intent i = new Intent(context, MainAct.class);
					i.putExtra("from_activity", "alarm,"+intent.getAction());
					i.putExtra("firstPage", "i4");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);
				}
			}
		}
		else{
			// An action that matches no tag is only logged.
			Util.debug("AlarmReceiver0:"+intent.getAction());
		}
	}

}// end class
