/*
 * Static helpers for an Android alarm app. They cover date formatting and parsing, storage in a
 * single SharedPreferences file, and scheduling of four alarm kinds through AlarmManager. Each
 * alarm slot is a preferences key made of a prefix plus a number, and its value holds that alarm's
 * parameters. The same key string is used as the broadcast Intent action, so each slot has its own
 * PendingIntent. The setAlarm* methods read a slot, work out the next trigger time, optionally
 * toast how long remains, and register it; registerAllAlarm re-registers every slot in use, and
 * cancelAlarmTime rebuilds the same PendingIntent to remove one.
 */
package com.syvovan.alarm.tools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.syvovan.alarm.R;
import com.syvovan.bed.BedBean;
import com.syvovan.count.CountBean;
import com.syvovan.year_month.YearMonthBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Util {
	/**
	 * Log tag shared by debug; it is static but not final, so any code that reassigns it changes
	 * the tag for every later log line.
	 */
	static String TAG = "myself";

	/**
	 * 打印日志,msg为空转化为"",
	 *  
	 */
	public static void debug(String msg) {
	 
			// Log.d does not accept a null message, so null is mapped to "" first; the empty line
			// is still logged rather than skipped.
			msg = msg == null ? "" : msg;
			Log.d(TAG, msg);
	 
	}
	

	

	/**
	 * 得到当前日期时间，格式为yyyyMMddHHmmss
	 * 
	 * @return
	 */
	public static String GetCurDatetime() {
		// A new SimpleDateFormat is built on each call and uses the device's default time zone and
		// locale; the fixed pattern gives a 14-digit string such as yyyyMMddHHmmss with no
		// separators.
		SimpleDateFormat simpledateformat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		Date date = new Date();
		return simpledateformat.format(date);
	}

	/**
	 * 得到当前日期
	 * 
	 * @param formatStr
	 *            String
	 * @return String
	 */
	public static String GetCurDatetime(String formatStr) {
		SimpleDateFormat simpledateformat = new SimpleDateFormat(formatStr);
		Date date = new Date();
		return simpledateformat.format(date);

	}
	
	
	/**
	 * 获得向前，向后的时间
	 * 
	 * @param formatStr
	 * @param ms
	 * @return
	 */
	public static String GetCurDatetime(String formatStr, int ms) {
		// ms is added to the current epoch time, so a negative value gives a past time. Because it
		// is an int, the offset is limited to about plus or minus 24.8 days (2^31 ms).
		SimpleDateFormat simpledateformat = new SimpleDateFormat(
				formatStr);
		Date date = new Date();
		Date dataAdd = new Date(date.getTime() + ms);
		
		return simpledateformat.format(dataAdd);

	}

	public static String FormatDatetime(Date date, String format) {
		SimpleDateFormat simpledateformat = new SimpleDateFormat(format);
		return simpledateformat.format(date);

	}

	 
	 
	/**
	 * 根据字符串得到时间
	 * 
	 * @param dateStr
	 * @param format
	 * @return
	 */
	public static Date getDatetimeFromStr(String dateStr, String format) {
		// Stays null when parsing fails; the ParseException is only printed, so callers must check
		// for null themselves.
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;

	}

  
	 
	 
	/**
	 * 得到中间内容，返回[0]=内容，[1]=结尾位置
	 * 
	 * @param data
	 * @param start
	 * @param startTag
	 * @param endTag
	 * @return
	 */
	public static String[] getMiddleContent(String data, int start,
			String startTag, String endTag) {
		// result[0] is the text between the tags and result[1] is the index where endTag starts,
		// not the index after it. Example: data "a<b>x</b>", start 0, tags "<b>" and "</b>" gives
		// i=1, j=5, content "x" and position "5". If substring throws, for example when endTag is
		// absent and j is -1, the result is "" with the original start.
		String[] result = new String[2];
		try {
			int i = data.indexOf(startTag, start);
			int j = data.indexOf(endTag, i);
			String s = data.substring(i + startTag.length(), j);
			result[0] = s;
			result[1] = j + "";
		} catch (Exception ex) {
			result[0] = "";
			result[1] = start + "";
			
		}
		return result;
	}

 

	/**
	 * 判断网络是否可用
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean hasInternet(Activity activity) {
		// Reports false when no network is active. Otherwise it returns whatever isAvailable says
		// about the active network, which does not test real reachability.
		ConnectivityManager connectivitymanager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
		if (networkinfo == null)
			return false;
		return networkinfo.isAvailable();
	}

	/**
	 * 获取SharePreferences
	 */
	public static String getPreferences(Context context, String updateFlag) {
		// All these helpers share the file "preferences_mon", opened with MODE_PRIVATE. A
		// missing key returns null, which the slot functions read as an unused slot.
		SharedPreferences sp = context.getSharedPreferences(
				"preferences_mon", Context.MODE_PRIVATE);
		return sp.getString(updateFlag, null);
	}

	/**
	 * 保存SharePreferences
	 */
	public static void setPreferences(Context context, String updateFlag,
			String updateStr) {
		// commit writes synchronously on the calling thread. A later getPreferences for the same
		// key therefore sees the new value, and the slot functions treat the key as in use from
		// then on.
		SharedPreferences sp = context.getSharedPreferences(
				"preferences_mon", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(updateFlag, updateStr);
		editor.commit();
	}
	
	/**
	 * 删除SharePreferences
	 */
	public static void deletePreferences(Context context, String updateFlag) {
		// Removing the key frees the slot: getLeftAlarmTitle can hand it out again and
		// getUsingAlarmTitle stops listing it. Any exception is printed and swallowed.
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"preferences_mon", Context.MODE_PRIVATE);
			Editor edit = sp.edit();
			MyLog.d("remove:" + updateFlag);
			edit.remove(updateFlag).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
	/**
	 * 得到星期几，周一为1，周日为7
	 * 
	 * @param alarmTimeMills
	 * @return
	 */
	public static int getWeekDay(long alarmTimeMills) {
		 
		
		// Calendar.DAY_OF_WEEK runs Sunday=1 to Saturday=7. Subtracting 1 gives Monday=1 up to
		// Saturday=6 and Sunday=0, and Sunday is then moved to 7. The result minus 1 indexes the
		// seven weekday flags, where index 0 is Monday and index 6 is Sunday.
		Date tempDate=new Date(alarmTimeMills);
		Calendar cal = Calendar.getInstance();
		cal.setTime(tempDate);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w == 0)
			w = 7;
		return w;
	}

	public static void cancelAlarmTime(Context context, String alarmTag) {
		 try{
			// The Intent uses the tag as its action and request code 0, as the setters do, so
			// AlarmManager.cancel matches the alarm registered for this tag. Runtime failures are
			// printed and ignored.
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			Intent intent = new Intent(alarmTag);
			PendingIntent sender = PendingIntent.getBroadcast(context, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			am.cancel(sender);
		}catch(RuntimeException e){e.printStackTrace();}
	
	}

	/**
	 * 把一周的开关字符串转换为可读的星期字符串
	 * 
	 * @param inStr
	 * @return
	 */
	public static String transWeekStr(String inStr) {
		// Turns comma-separated weekday flags into a label: the first enabled day gets the full
		// prefix and later days get only a comma and the day character. Example: "1,0,1,0,0,0,1"
		// becomes "周一,三,日"; flags other than "1" are skipped, and no enabled day gives "".
		String[] arrWeekDayOnOff = inStr.split(",");
		String weekStr = "";
		boolean firstFlag = false;// 是不第一个
		try {
			// Index i is the weekday position with 0 for Monday and 6 for Sunday, matching
			// getWeekDay minus 1; firstFlag records whether a label has already been written so
			// that later days only add the short form.
			for (int i = 0; i < arrWeekDayOnOff.length; i++) {
				if (arrWeekDayOnOff[i].equals("1")) {
					{
						String weekStrTemp = "";
						if (i == 0) {
							weekStrTemp = "周一";
							firstFlag = true;
						}
						if (i == 1) {
							if (firstFlag)
								weekStrTemp = ",二";
							else {
								weekStrTemp = "周二";
								firstFlag = true;
							}
						}
						if (i == 2) {
							if (firstFlag)
								weekStrTemp = ",三";
							else {
								weekStrTemp = "周三";
								firstFlag = true;
							}
						}
						if (i == 3) {
							if (firstFlag)
								weekStrTemp = ",四";
							else {
								weekStrTemp = "周四";
								firstFlag = true;
							}
						}
						if (i == 4) {
							if (firstFlag)
								weekStrTemp = ",五";
							else {
								weekStrTemp = "周五";
								firstFlag = true;
							}
						}
						if (i == 5) {
							if (firstFlag)
								weekStrTemp = ",六";
							else {
								weekStrTemp = "周六";
								firstFlag = true;
							}
						}
						if (i == 6) {
							if (firstFlag)
								weekStrTemp = ",日";
							else {
								weekStrTemp = "周日";
								firstFlag = true;
							}
						}
						weekStr += weekStrTemp;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weekStr;
	}

	/**
	 * day is expected in yyyy-MM-dd form: frequency "1" keeps substring(5), the MM-dd part, behind
	 * the yearly word, and "2" keeps substring(8), the dd part, behind the monthly word. Any other
	 * frequency gives "", and an exception, such as from a short day string, returns what had been
	 * built so far.
	 */
	public static String transYearMonthStr(String day, String frequence) {
		String result = "";
		try {

			if (frequence.equals("1")) {
				{
					result += "每年";
					result += day.substring(5);
				}
			} else if (frequence.equals("2")) {
				{
					result += "每月";
					result += day.substring(8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 设置闹钟
	 * 
	 * @param context
	 * @param alarmTag
	 * @param repeat
	 * @param toastFlag
	 */
	public static void setAlarmTime(Context context, String alarmTag,
			boolean repeat, boolean toastFlag) {

		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this action before a new one is
		// made, so rescheduling a slot replaces its previous alarm rather than adding a second
		// one.
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(alarmTag);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		 
		 
		MyLog.d(" setup alarm,alarmTag: " + alarmTag);
		Date nowMillDate = new Date();
 
		String alarmTimeStr = "";
		 

		// 获取并判断参数是否存在
		String paramAll = getPreferences(context, alarmTag);
		if (paramAll == null) {
			if (toastFlag) {
				Toast.makeText(context, "参数错误.", Toast.LENGTH_LONG).show();
			}
		}
		// The stored slot string is parsed into a BedBean; a null result ends the method before
		// anything is scheduled.
		BedBean bedBeanParam = BedBean.getBedFromString(paramAll);
		if (bedBeanParam == null) {
			if (toastFlag) {
				Toast.makeText(context, "参数错误.", Toast.LENGTH_LONG).show();
			}
			return;
		}

	 
		String hourStr = bedBeanParam.alarmHour;
		String minuteStr = bedBeanParam.alarmMinute;
		 
		String weekOnOff = bedBeanParam.alarmDay;
		// alarmDay holds weekday flags separated by commas, read by index 0 for Monday through 6
		// for Sunday.
		String[] arrWeekDayOnOff = weekOnOff.split(",");

		String allOnOff = "0";

		String weekStr = transWeekStr(weekOnOff);

		// 不是单次闹钟，判断一周是否至少一天有闹钟
		for (int i = 0; i < arrWeekDayOnOff.length; i++) {
			if (arrWeekDayOnOff[i].equals("1")) {
				allOnOff = "1";
				break;// 如果只要有一个闹钟打开，就继续下去
			}
		}
		long  alarmTimeMills ;
		if (allOnOff.equals("1")) {
			// 至少一天有闹钟
			int hour = new Integer(hourStr);
			int minute = new Integer(minuteStr);

			String hour0Str = hour + "";
			String minute0Str = minute + "";
			if (hour < 10)
				hour0Str = "0" + hour;
			if (minute < 10)
				minute0Str = "0" + minute;
			alarmTimeStr = hour0Str + ":" + minute0Str;

			MyLog.d(hour + ":" + minute);

			// Starts from the current date and replaces only hour, minute and second, giving today
			// at the alarm time; milliseconds from the current time stay in place.
			nowMillDate.setHours(hour);
			nowMillDate.setMinutes(minute);
			nowMillDate.setSeconds(0);
			long now = new Date().getTime();// 当前时间
			alarmTimeMills = nowMillDate.getTime();
			 

			// Today's time has passed, so the search starts at tomorrow (k=1) and checks up to 7
			// days ahead. Example: now Wednesday 09:00 with an 08:00 alarm on Monday and Friday
			// gives k=1 Thursday off, then k=2 Friday on, so the alarm is Friday 08:00.
			if (alarmTimeMills < now) {
				debug("alarmTimeMills < now");
				for (long k = 1, weekDay; k < 8; k++) {
					 long tempAlarmTimeMills = alarmTimeMills + k * 86400000L;
					 weekDay = getWeekDay(tempAlarmTimeMills);
					debug("weekDay" + weekDay);
					debug("arrWeekDayOnOff[weekDay-1]:"
							+ arrWeekDayOnOff[(int) weekDay - 1]);
					if (arrWeekDayOnOff[(int) weekDay - 1].equals("1")) {
						debug("weekDay:" + weekDay + " k:" + k);
						debug("arrWeekDayOnOff[weekDay-1]:"
								+ arrWeekDayOnOff[(int) weekDay - 1]);
						alarmTimeMills = tempAlarmTimeMills;
						break;
					}

				}
			} else {
				debug("alarmTimeMills >=now");

				debug("alarmTimeMills < now");
				// The time is still ahead today, so k starts at 0 and today counts if its flag is
				// on; otherwise the next enabled weekday within six days is used.
				for (long k = 0, weekDay; k < 7; k++) {
					 long tempAlarmTimeMills = alarmTimeMills + k * 86400000L;
					 weekDay = getWeekDay(tempAlarmTimeMills);
					debug("weekDay" + weekDay);
					debug("arrWeekDayOnOff[weekDay-1]:"
							+ arrWeekDayOnOff[(int) weekDay - 1]);
					if (arrWeekDayOnOff[(int) weekDay - 1].equals("1")) {
						debug("weekDay:" + weekDay + " k:" + k);
						debug("arrWeekDayOnOff[weekDay-1]:"
								+ arrWeekDayOnOff[(int) weekDay - 1]);
						alarmTimeMills = tempAlarmTimeMills;
						break;
					}

				}

			}

			MyLog.d(FormatDatetime(nowMillDate, "yyyyMMddHHmmss") + ":"
					+ FormatDatetime(new Date(now), "yyyyMMddHHmmss") + " "
					+ (alarmTimeMills - now) + "");
			// Splits the wait into whole days, hours and minutes using integer division. Example:
			// 90,061,000 ms gives 1 day, leaving 3,661,000 ms, which is 1 hour and then 1 minute.
			long dayInterval = (alarmTimeMills - now) / 86400000L;
			long hourInterval = ((alarmTimeMills - now) % 86400000L) / 3600000L;
			long minuteInterval = (((alarmTimeMills - now) % 86400000L) % 3600000L) / 60000L;
			// A wait under one minute would show 0 hours 0 minutes, so the message rounds it up to
			// 1 minute; this also applies when whole days remain but hours and minutes are both
			// zero.
			if (hourInterval == 0 && minuteInterval == 0)
				minuteInterval = 1;

			String messageStr = "";
			if (!repeat) {
				if (dayInterval > 0)
					messageStr = "将在" + dayInterval + "天" + hourInterval + "小时"
							+ minuteInterval + "分钟后提醒您。";
				else
					messageStr = "将在" + hourInterval + "小时" + minuteInterval
							+ "分钟后提醒您。";

			} else {
				if (dayInterval > 0)
					messageStr = "将在" + dayInterval + "天" + hourInterval + "小时"
							+ minuteInterval + "分钟后提醒您。" + "重复时间为:" + weekStr
							+ "的" + alarmTimeStr + "。";
				else
					messageStr = "将在" + hourInterval + "小时" + minuteInterval
							+ "分钟后提醒您。" + "重复时间为:" + weekStr + "的" + alarmTimeStr
							+ "。";

			}

			if (toastFlag) {
				Toast.makeText(context, messageStr, Toast.LENGTH_LONG).show();
			}
		} else {
			// Date.setYear takes the year minus 1900, so 2300 puts the alarm in the year 4200.
			// repeat is forced false so that a single far-future alarm is set.
			nowMillDate.setYear(2300);// 设置到很远的将来，闹钟不会触发
			alarmTimeMills = nowMillDate.getTime();
			repeat = false;
			if (toastFlag) {

				Toast.makeText(context, "保存成功,但闹钟将不会启动",
						Toast.LENGTH_LONG).show();
			}
		}

		// A one-shot alarm fires once at alarmTimeMills. The repeating form refires at the
		// interval from that first time in every case; the weekday flags only choose the first
		// trigger.
		if (!repeat) {
			am.set(AlarmManager.RTC_WAKEUP, alarmTimeMills, sender);
		} else {
			// One day in milliseconds is 86,400,000, which fits in an int, so this product does
			// not overflow.
			int interval = 1 * 24 * 3600 * 1000;
			am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTimeMills, interval,
					sender);
		}
	}
	
	
	/**
	 * 设置倒计时闹钟
	 * 
	 * @param context
	 * @param alarmTag
	 * @param toastFlag
	 */
	 
	public static void setAlarmTimeCount(Context context, String alarmTag, boolean toastFlag) {

		// Schedules a one-shot alarm at a fixed calendar date and time read from a CountBean slot,
		// using the same tag-as-action PendingIntent scheme as setAlarmTime.
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(alarmTag);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		
		

		MyLog.d(" setup alarm,alarmTag: " + alarmTag);
		Date nowMillDate = new Date();

		 

		// 获取并判断参数是否存在
		String paramAll = getPreferences(context, alarmTag);
		if (paramAll == null) {
			if (toastFlag) {
				Toast.makeText(context, "参数错误.", Toast.LENGTH_LONG).show();
			}
		}
		CountBean countBeanParam = CountBean.getCountFromString(paramAll);
		if (countBeanParam == null) {
			if (toastFlag) {
				Toast.makeText(context, "参数错误.", Toast.LENGTH_LONG).show();
			}
			return;
		}

	 
		String hourStr = countBeanParam.alarmHour;
		String minuteStr = countBeanParam.alarmMinute;
		
		// alarmDay is a full date; together with the zero-padded time it must match "yyyy-MM-dd
		// HH:mm:ss", for example "yyyy-MM-dd 07:05:00".
		String alarmDay=countBeanParam.alarmDay;
		

		 
			int hour = new Integer(hourStr);
			int minute = new Integer(minuteStr);

			String hour0Str = hour + "";
			String minute0Str = minute + "";
			if (hour < 10)
				hour0Str = "0" + hour;
			if (minute < 10)
				minute0Str = "0" + minute;
			
			
			String alarmTimeStr = hour0Str+":"+minute0Str+":"+"00";
			MyLog.d(alarmDay+" "+alarmTimeStr);

		// getDatetimeFromStr returns null on a parse failure, which is reported and stops the
		// method before any alarm is set.
		Date nowDate=getDatetimeFromStr(alarmDay+" "+alarmTimeStr, "yyyy-MM-dd HH:mm:ss");
		if(nowDate==null)
		{
			if(toastFlag)
				Toast.makeText(context, "日期格式错误",Toast.LENGTH_LONG).show();
			return;
		}
		 
			long alarmTimeMills = nowDate.getTime();
			long now = new Date().getTime();// 当前时间
			 
			// A target at or before now is rejected outright, so this kind is never moved forward
			// and never fires immediately.
			if(alarmTimeMills<=now)
			{
			 
				if(toastFlag)
					Toast.makeText(context, "小于现在的时间",Toast.LENGTH_LONG).show();
				return;
			}
			MyLog.d(FormatDatetime(nowMillDate, "yyyyMMddHHmmss") + ":"
					+ FormatDatetime(new Date(now), "yyyyMMddHHmmss") + " "
					+ (alarmTimeMills - now) + "");
			long dayInterval = (alarmTimeMills - now) / 86400000L;
			long hourInterval = ((alarmTimeMills - now) % 86400000L) / 3600000L;
			long minuteInterval = (((alarmTimeMills - now) % 86400000L) % 3600000L) / 60000L;
			if (hourInterval == 0 && minuteInterval == 0)
				minuteInterval = 1;

			String messageStr = "";
			 
				if (dayInterval > 0)
					messageStr = "将在" + dayInterval + "天" + hourInterval + "小时"
							+ minuteInterval + "分钟后提醒您。";
				else
					messageStr = "将在" + hourInterval + "小时" + minuteInterval
							+ "分钟后提醒您。";

			 

			if (toastFlag) {
				Toast.makeText(context, messageStr, Toast.LENGTH_LONG).show();
			}
		 

		 
			// This kind is always one-shot; there is no repeat path.
			am.set(AlarmManager.RTC_WAKEUP, alarmTimeMills, sender);
		 
	}

	/**
	 * 设置闹钟
	 * 
	 * @param context
	 * @param alarmTag
	 * @param repeat
	 * @param toastFlag
	 */
	public static void setAlarmTimeYearMonth(Context context, String alarmTag,
			boolean repeat, boolean toastFlag) {

		// Schedules a yearly or monthly alarm from a YearMonthBean slot. The stored start date is
		// moved forward to the next matching date that is not in the past.
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(alarmTag);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

	 

		MyLog.d(" setup alarm,alarmTag: " + alarmTag);
 
	 
		// 获取并判断参数是否存在
		String paramAll = getPreferences(context, alarmTag);
		if (paramAll == null) {
			if (toastFlag) {
				Toast.makeText(context, "参数错误.", Toast.LENGTH_LONG).show();
			}
		}
		// TODO 参数缺失 日期格式错误 ，未进行判断
		YearMonthBean yearMonthBeanParam = YearMonthBean
				.getYearMonthFromString(paramAll);
		if (yearMonthBeanParam == null) {
			if (toastFlag) {
				Toast.makeText(context, "参数错误.", Toast.LENGTH_LONG).show();
			}
			return;
		}

		String hourStr = yearMonthBeanParam.alarmHour;
		String minuteStr = yearMonthBeanParam.alarmMinute;
		String startDay = yearMonthBeanParam.alarmDay;

		// Frequency "2" means monthly and anything else is treated as yearly when building the
		// message; the date arithmetic below tests for "1" explicitly and sends every other value
		// down the monthly path.
		String alarmFrequency = yearMonthBeanParam.alarmFrequency;
		String frequencyStr = "每年";
		if (alarmFrequency.equals("2"))
			frequencyStr = "每月";

		int hour = new Integer(hourStr);
		int minute = new Integer(minuteStr);

		String hour0Str = hour + "";
		String minute0Str = minute + "";
		if (hour < 10)
			hour0Str = "0" + hour;
		if (minute < 10)
			minute0Str = "0" + minute;

	 
		MyLog.d(hour + ":" + minute);
		// 先设置成开始的日子
		Date nowMillDate = getDatetimeFromStr(startDay + " "+"12:12:12", "yyyy-MM-dd HH:mm:ss");

		nowMillDate.setHours(hour);
		nowMillDate.setMinutes(minute);
		nowMillDate.setSeconds(0);

		// 判断日期是否在现在之前
		long now = new Date().getTime();// 当前时间
		long alarmTimeMills = nowMillDate.getTime();
		 

		// Only a start date in the past is shifted; a future start date is used unchanged.
		if (alarmTimeMills < now) {
			if (alarmFrequency.equals("1")) {
				debug("alarmTimeMills < now");

				// getYear also returns the year minus 1900, which matches what setYear expects, so
				// the pair moves the date to the current year. If that is still past, one more
				// year is added.
				int yearNowDate = new Date().getYear();
				nowMillDate.setYear(yearNowDate);

				alarmTimeMills = nowMillDate.getTime();
				// 如果还小，则加上一年
				if (alarmTimeMills < now) {
					yearNowDate = yearNowDate + 1;
					nowMillDate.setYear(yearNowDate);

					alarmTimeMills = nowMillDate.getTime();
				}

			} else {
				debug("alarmTimeMills < now");

				// Moves the start to the current year and month, keeping the day and time; if that
				// is still past, Calendar.add moves it one month on, letting Calendar adjust the
				// day-of-month where needed.
				nowMillDate.setYear(new Date().getYear());
				nowMillDate.setMonth(new Date().getMonth());

				alarmTimeMills = nowMillDate.getTime();
				// 如果还小，则加上一月
				if (alarmTimeMills < now) {
					Calendar c = Calendar.getInstance();
					Date date = new Date(alarmTimeMills);
					c.setTime(date);
					c.add(Calendar.MONTH, 1);
					date = c.getTime();
					alarmTimeMills=date.getTime();
				}

			}
		} else {
			debug("alarmTimeMills >=now");

			alarmTimeMills = nowMillDate.getTime();

		}

		String msg = Util.FormatDatetime(new Date(alarmTimeMills),
				"yyyy-MM-dd HH:mm:ss");
		MyLog.d("adjust alarm is:" + msg);
		// The computed first trigger is shown in the toast as a yyyy-MM-dd HH:mm:ss start text
		// next to the frequency word.
		String alarmTimeStr = "开始于:" + msg;

		MyLog.d(FormatDatetime(nowMillDate, "yyyyMMddHHmmss") + ":"
				+ FormatDatetime(new Date(now), "yyyyMMddHHmmss") + " "
				+ (alarmTimeMills - now) + "");
		long dayInterval = (alarmTimeMills - now) / 86400000L;
		long hourInterval = ((alarmTimeMills - now) % 86400000L) / 3600000L;
		long minuteInterval = (((alarmTimeMills - now) % 86400000L) % 3600000L) / 60000L;
		if (hourInterval == 0 && minuteInterval == 0)
			minuteInterval = 1;

		String messageStr = "";
		if (!repeat) {
			if (dayInterval > 0)
				messageStr = "将在" + dayInterval + "天" + hourInterval + "小时"
						+ minuteInterval + "分钟后提醒您。";
			else
				messageStr = "将在" + hourInterval + "小时" + minuteInterval
						+ "分钟后提醒您。";

		} else {
			if (dayInterval > 0)
				messageStr = "将在" + dayInterval + "天" + hourInterval + "小时"
						+ minuteInterval + "分钟后提醒您。" + "重复频率为:"
						+ frequencyStr + " " + alarmTimeStr + "。";
			else
				messageStr = "将在" + hourInterval + "小时" + minuteInterval
						+ "分钟后提醒您。" + "重复频率为:" + frequencyStr + " "
						+ alarmTimeStr + "。";

		}

		if (toastFlag) {
			Toast.makeText(context, messageStr, Toast.LENGTH_LONG).show();
		}

		if (!repeat) {
			am.set(AlarmManager.RTC_WAKEUP, alarmTimeMills, sender);
		} else {
			// With repeat on, the alarm refires every 24 hours from the first trigger, whatever
			// the yearly or monthly frequency.
			int interval = 1 * 24 * 3600 * 1000;
			am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTimeMills,
					interval, sender);
		}
	}
	
	
	/**
	 * 设置闹钟
	 * 
	 * @param context
	 * @param alarmTag
	 * @param repeat
	 * @param toastFlag
	 */
	public static void setAlarmTimeWeather(Context context, String alarmTag,
			boolean repeat, boolean toastFlag) {

		// Same weekday scheduling as setAlarmTime, but the slot value is a raw string split on
		// "~`" rather than a bean.
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(alarmTag);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		MyLog.d(" setup alarm,alarmTag: " + alarmTag);
		Date nowMillDate = new Date();

		// 获取并判断参数是否存在
		String paramAll = getPreferences(context, alarmTag);
		if (paramAll == null) {
			if (toastFlag) {
				Toast.makeText(context, "参数错误.", Toast.LENGTH_LONG).show();
			}
			return;
		}
		// String.split drops trailing empty fields, so a value whose last fields are empty has
		// fewer than 8 parts and is rejected here.
		String[] paramsArr=paramAll.split("~`");
		if (paramsArr.length!=8) {
			if (toastFlag) {
				Toast.makeText(context, "参数错误.", Toast.LENGTH_LONG).show();
			}
			return;
		}
		

		// Field 1 holds the time as "H:m" and field 3 holds the weekday flags; the other fields
		// are not read here.
		String hourMinuteStr = paramsArr[1];
	 
		String weekOnOff = paramsArr[3];
		String[] arrWeekDayOnOff = weekOnOff.split(",");

		String allOnOff = "0";

		String weekStr = transWeekStr(weekOnOff);

		// 不是单次闹钟，判断一周是否至少一天有闹钟
		for (int i = 0; i < arrWeekDayOnOff.length; i++) {
			if (arrWeekDayOnOff[i].equals("1")) {
				allOnOff = "1";
				break;// 如果只要有一个闹钟打开，就继续下去
			}
		}
		long  alarmTimeMills ;
		if (allOnOff.equals("1")) {
			// 至少一天有闹钟
			int hour = new Integer(hourMinuteStr.split(":")[0]);
			int minute = new Integer(hourMinuteStr.split(":")[1]);

			String hour0Str = hour + "";
			String minute0Str = minute + "";
			if (hour < 10)
				hour0Str = "0" + hour;
			if (minute < 10)
				minute0Str = "0" + minute;
			String alarmTimeStr = hour0Str + ":" + minute0Str;

			MyLog.d(hour + ":" + minute);

			nowMillDate.setHours(hour);
			nowMillDate.setMinutes(minute);
			nowMillDate.setSeconds(0);
			long now = new Date().getTime();// 当前时间
			alarmTimeMills = nowMillDate.getTime();
			 

			if (alarmTimeMills < now) {
				debug("alarmTimeMills < now");
				// Same forward search as in setAlarmTime: start tomorrow because today's time has
				// passed, then take the first enabled weekday within 7 days.
				for (long k = 1, weekDay; k < 8; k++) {
					 long tempAlarmTimeMills = alarmTimeMills + k * 86400000L;
					 weekDay = getWeekDay(tempAlarmTimeMills);
					debug("weekDay" + weekDay);
					debug("arrWeekDayOnOff[weekDay-1]:"
							+ arrWeekDayOnOff[(int) weekDay - 1]);
					if (arrWeekDayOnOff[(int) weekDay - 1].equals("1")) {
						debug("weekDay:" + weekDay + " k:" + k);
						debug("arrWeekDayOnOff[weekDay-1]:"
								+ arrWeekDayOnOff[(int) weekDay - 1]);
						alarmTimeMills = tempAlarmTimeMills;
						break;
					}

				}
			} else {
				debug("alarmTimeMills >=now");

				debug("alarmTimeMills < now");
				for (long k = 0, weekDay; k < 7; k++) {
					 long tempAlarmTimeMills = alarmTimeMills + k * 86400000L;
					 weekDay = getWeekDay(tempAlarmTimeMills);
					debug("weekDay" + weekDay);
					debug("arrWeekDayOnOff[weekDay-1]:"
							+ arrWeekDayOnOff[(int) weekDay - 1]);
					if (arrWeekDayOnOff[(int) weekDay - 1].equals("1")) {
						debug("weekDay:" + weekDay + " k:" + k);
						debug("arrWeekDayOnOff[weekDay-1]:"
								+ arrWeekDayOnOff[(int) weekDay - 1]);
						alarmTimeMills = tempAlarmTimeMills;
						break;
					}

				}

			}

			MyLog.d(FormatDatetime(nowMillDate, "yyyyMMddHHmmss") + ":"
					+ FormatDatetime(new Date(now), "yyyyMMddHHmmss") + " "
					+ (alarmTimeMills - now) + "");
			long dayInterval = (alarmTimeMills - now) / 86400000L;
			long hourInterval = ((alarmTimeMills - now) % 86400000L) / 3600000L;
			long minuteInterval = (((alarmTimeMills - now) % 86400000L) % 3600000L) / 60000L;
			if (hourInterval == 0 && minuteInterval == 0)
				minuteInterval = 1;

			String messageStr = "";
			if (!repeat) {
				if (dayInterval > 0)
					messageStr = "将在" + dayInterval + "天" + hourInterval + "小时"
							+ minuteInterval + "分钟后提醒您。";
				else
					messageStr = "将在" + hourInterval + "小时" + minuteInterval
							+ "分钟后提醒您。";

			} else {
				if (dayInterval > 0)
					messageStr = "将在" + dayInterval + "天" + hourInterval + "小时"
							+ minuteInterval + "分钟后提醒您。" + "重复时间为:" + weekStr
							+ "的" + alarmTimeStr + "。";
				else
					messageStr = "将在" + hourInterval + "小时" + minuteInterval
							+ "分钟后提醒您。" + "重复时间为:" + weekStr + "的" + alarmTimeStr
							+ "。";

			}

			if (toastFlag) {
				Toast.makeText(context, messageStr, Toast.LENGTH_LONG).show();
			}
		} else {
			// Same far-future placement as in setAlarmTime (year offset 2300, so year 4200) when
			// no weekday is enabled.
			nowMillDate.setYear(2300);// 设置到很远的将来，闹钟不会触发
			alarmTimeMills = nowMillDate.getTime();
			repeat = false;
			if (toastFlag) {

				Toast.makeText(context, "保存成功,但闹钟将不会启动",
						Toast.LENGTH_LONG).show();
			}
		}

		if (!repeat) {
			am.set(AlarmManager.RTC_WAKEUP, alarmTimeMills, sender);
		} else {
			int interval = 1 * 24 * 3600 * 1000;
			am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTimeMills, interval,
					sender);
		}
	}
	
 

	/**
	 * 得到第一个未使用的闹钟名
	 * 
	 * @param context
	 * @param coAlarmTag
	 * @param MAX_ALARM_COUNT
	 * @return
	 */
	public static String getLeftAlarmTitle(Context context,
			String coAlarmTag, final int  MAX_ALARM_COUNT) {
		String result = "";
		// Slots are numbered from 1 to MAX_ALARM_COUNT; the first key with no stored value is
		// returned. The result is "" when every slot is used or the maximum is below 1.
		for (int i = 1; i <=  MAX_ALARM_COUNT; i++) {
			String tag = coAlarmTag + i;
			String paramAll = Util.getPreferences(context, tag);
			if (paramAll == null) {
				result = tag;
				break;
			}
		}
		return result;
	}

	/**
	 * 得到所有正在使用的闹钟名，以逗号分隔
	 * 
	 * @param context
	 * @param coAlarmTag
	 * @param MAX_ALARM_COUNT
	 * @return
	 */
	public static String getUsingAlarmTitle(Context context,
			String coAlarmTag, int MAX_ALARM_COUNT) {
		String result = "";
		boolean first = true;// 是否记录第一个
		// Builds a comma list of used keys in ascending slot order. Example: prefix "alarm" with
		// slots 1 and 3 stored gives "alarm1,alarm3"; no used slot gives "".
		for (int i = 1; i <= MAX_ALARM_COUNT; i++) {
			String tag = coAlarmTag + i;
			String coAlarmStr = Util.getPreferences(context, tag);
			if (coAlarmStr != null) {
				if (first) {
					result += tag;
					first = false;
				} else {
					result += "," + tag;
				}

			}
		}
		return result;
	}

	
	/**
	 * 转换铃声ID
	 * @param music
	 * @return
	 */
	public static int transMusicId(String music) {
		// Codes "1" to "8" each select a raw sound resource; null or any other code falls back to
		// alarm0.
		int musicId = R.raw.alarm0;
		if (music != null) {
			if (music.equals("1")) {
				musicId = R.raw.alarm1;
			} else if (music.equals("2")) {
				musicId = R.raw.alarm2;
			} else if (music.equals("3")) {
				musicId = R.raw.qiurisiyu;
			} else if (music.equals("4")) {
				musicId = R.raw.anny;
			}else if (music.equals("5")) {
				musicId = R.raw.birthday;
			}else if (music.equals("6")) {
				musicId = R.raw.police;
			}
			else if (music.equals("7")) {
				musicId = R.raw.baby;
			}
			else if (music.equals("8")) {
				musicId = R.raw.train;
			}
			
			
		}
	

		return musicId;
	}

	/********************** 注册所有闹钟 *********************/
 

	public static void registerAllAlarm(Context context, boolean showToast) {

		// Each alarm kind is registered in its own try block, so a failure in one kind, such as a
		// bad count string or a malformed slot, does not stop the later kinds. The prefix and slot
		// count come from string resources.
		try {
			String bedAlarmTag = context.getString(R.string.bed_alarm_tag);
			int bedMax = new Integer(context.getString(R.string.bed_alarm_count));
			String bedTags = Util.getUsingAlarmTitle(context, bedAlarmTag,bedMax);
			// getUsingAlarmTitle returns "" when no slot is in use, and split then yields one
			// empty entry. The startsWith test skips that entry, so no alarm is set for an empty
			// tag.
			String[] bedTagsArr = bedTags.split(",");
			for (int i = 0; i < bedTagsArr.length; i++) {
				if (bedTagsArr[i].startsWith(bedAlarmTag)) {
					Util.setAlarmTime(context, bedTagsArr[i], true, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "注册起床类闹钟 " + e;
			if (showToast) {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		}
		
		
		try {
			String countAlarmTag = context.getString(R.string.count_alarm_tag);
			// Countdown slots are registered with toasts off; slots whose time has already passed
			// are skipped by setAlarmTimeCount's own check.
			int countMax = new Integer(context.getString(R.string.count_alarm_count));
			String countTags = Util.getUsingAlarmTitle(context, countAlarmTag,countMax);
			MyLog.d("countTags:"+countTags);
			String[] countTagsArr = countTags.split(",");
			for (int i = 0; i < countTagsArr.length; i++) {
				if (countTagsArr[i].startsWith(countAlarmTag)) {
					Util.setAlarmTimeCount(context, countTagsArr[i], false);
					MyLog.d("boot start:" + countTagsArr[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			String msg = "注册倒计时类闹钟 " + e;
			if (showToast) {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
			
		}

		try {		
			// Yearly and monthly slots are re-registered with repeat on, so each one refires daily
			// from its recomputed start.
			String year_monthAlarmTag = context.getString(R.string.year_month_alarm_tag);
			int year_monthMax = new Integer(context.getString(R.string.year_month_alarm_count));
			String year_monthTags = Util.getUsingAlarmTitle(context, year_monthAlarmTag,year_monthMax);
			MyLog.d("year_monthTags:"+year_monthTags);
			String[] year_monthTagsArr = year_monthTags.split(",");
			for (int i = 0; i < year_monthTagsArr.length; i++) {
				if (year_monthTagsArr[i].startsWith(year_monthAlarmTag)) {
					Util.setAlarmTimeYearMonth(context, year_monthTagsArr[i], true, false);
					MyLog.d("boot start:" + year_monthTagsArr[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "注册生日类闹钟  " + e;
			if (showToast) {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		}
		
		
        try {
			// Weather slots follow the same weekday scheduling, also with repeat on and toasts
			// off.
			String weatherAlarmTag = context.getString(R.string.weather_alarm_tag);
			int weatherMax = new Integer(context.getString(R.string.weather_alarm_count));
			String weatherTags = Util.getUsingAlarmTitle(context, weatherAlarmTag,weatherMax);
			MyLog.d("weatherTags:"+weatherTags);
			String[] weatherTagsArr = weatherTags.split(",");
			for (int i = 0; i < weatherTagsArr.length; i++) {
				if (weatherTagsArr[i].startsWith(weatherAlarmTag)) {
					Util.setAlarmTimeWeather(context, weatherTagsArr[i], true, false);
					MyLog.d("boot start, setAlarmTimeWeather" + weatherTagsArr[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "注册天气预报类闹钟  " + e;
			if (showToast) {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		}
		
		
	}


	 public static boolean isAvailable(Context context, String packageName){
         /** 
          *  获取packagemanager
          */ 
         final PackageManager packageManager = context.getPackageManager();
         /** 
          *  获取所有已安装程序的包信息 
          */ 
         try{
             // Collects the package name of every installed package returned with flags 0 and
             // checks for an exact name match.
             List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
             List<String> pName = new ArrayList<String>(); 
             if(pinfo != null){ 
                 for(int i = 0; i < pinfo.size(); i++){ 
                     String pn = pinfo.get(i).packageName; 
                     pName.add(pn); 
                 } 
             }
              
             // Any exception from the package query is printed and the method returns false, the
             // same as when the package is not found.
             return pName.contains(packageName);
               
         }catch(Exception e){
        	 e.printStackTrace();
        	 
         }
         return false;
     }
}
