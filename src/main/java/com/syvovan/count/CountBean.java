/*
 * Holds one countdown alarm and rebuilds it from the eight-field string stored in preferences;
 * fields keep their defaults when a bean is made directly, as for the add row.
 */
package com.syvovan.count;

import com.syvovan.alarm.tools.MyLog;

import java.io.Serializable;

public class CountBean implements Serializable {
	public String alarmTag = "1";
	public String alarmOnOff = "1";
	public String alarmHour = "07";
	public String alarmMinute = "30";
	public String alarmDay = "";
	public String alarmTitle = " ";
	public String alarmMemo = " ";
	public String alarmMusic = "0";
	public String alarmVibrate = "0";

	public int alarmBg = 0;
	public int alarmIcon = 0;
	public int rightIcon = 0;

	public static CountBean getCountFromString(String params) {
		CountBean countBean = new CountBean();
		try {
			// Limit 8 keeps any further "~`" inside the memo. The order is tag, hour, minute, day,
			// vibrate, music, title, memo. Fewer than 8 pieces, or an exception such as null
			// input, gives null, which the loader skips.
			String[] paramsArr = params.split("~`", 8);
			if (paramsArr.length != 8) {
				countBean = null;
			} else {
				MyLog.d("CountBean params:" + params);
				countBean.alarmTag = paramsArr[0];
				countBean.alarmHour = paramsArr[1];
				countBean.alarmMinute = paramsArr[2];
				countBean.alarmDay = paramsArr[3];
				countBean.alarmVibrate = paramsArr[4];
				countBean.alarmMusic = paramsArr[5];
				countBean.alarmTitle = paramsArr[6];
				countBean.alarmMemo = paramsArr[7];
			}
		} catch (Exception e) {
			e.printStackTrace();
			countBean = null;
		}
		return countBean;
	}
}
