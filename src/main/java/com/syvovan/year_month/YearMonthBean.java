/*
 * Holds one date-based alarm's settings as strings with defaults, plus int resource ids used for
 * display. getYearMonthFromString rebuilds an instance from a "~`"-delimited record, returning
 * null if the record is malformed.
 */
package com.syvovan.year_month;

import com.syvovan.alarm.tools.MyLog;

import java.io.Serializable;

public class YearMonthBean  implements Serializable{
	public  String alarmTag    = "1"; //标志
	public  String alarmOnOff   = "1";//1为启用，0为不启用
	public  String alarmHour   = "07";//小时
	public  String alarmMinute = "30";//分钟
	public  String alarmDay = "2013-09-08";		//具体日期 如 2013-08-12
	public  String alarmFrequency="1";
	public  String alarmTitle  = " ";
	public  String alarmMemo   = " ";
	public  String alarmMusic   = "0";
	public  String alarmVibrate   = "0";
	
	public int    alarmBg = 0; //背景
	public int    alarmIcon = 0; //logo图标
	public int    rightIcon = 0; //右边图标
	
	public static YearMonthBean getYearMonthFromString(String paramsString) {
		YearMonthBean yearMonthBean=new YearMonthBean();
		try {
			// A limit of 8 keeps any further "~`" inside the last field, the memo. For example,
			// "3~`7~`5~`2014-01-02,1~`0~`0~`Gym~`a~`b" gives the memo "a~`b". A record with fewer
			// than 8 fields returns null.
			String[] params = paramsString.split("~`", 8);
			if (params.length != 8)
				yearMonthBean = null;
			else {
				MyLog.d("YearMonthBean params:" + paramsString);
				yearMonthBean.alarmTag = params[0];
				yearMonthBean.alarmHour = params[1];
				yearMonthBean.alarmMinute = params[2];
				// Field 3 must split into exactly a date and a frequency on one comma. Any other
				// count returns null.
				String alarmDayAndfrequency[] = params[3].split(",");

				if (alarmDayAndfrequency.length != 2)
					yearMonthBean = null;
				else {
					yearMonthBean.alarmDay = alarmDayAndfrequency[0];
					yearMonthBean.alarmFrequency = alarmDayAndfrequency[1];
					// alarmOnOff and the icon fields are not in the record and keep their
					// defaults.
					yearMonthBean.alarmVibrate = params[4];
					yearMonthBean.alarmMusic = params[5];
					yearMonthBean.alarmTitle = params[6];
					yearMonthBean.alarmMemo = params[7];
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure, such as null input, returns null, so callers must check the result for
			// null.
			yearMonthBean = null;
		}
		return yearMonthBean;
	}
}
