package com.syvovan.count;

import com.syvovan.alarm.tools.MyLog;

import java.io.Serializable;

/**
 * One countdown alarm. The defaults hold for fields a parsed string leaves unset: on/off,
 * background and icons.
 */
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
		CountBean bedBean = new CountBean();
		try {
			// The limit of 8 keeps any "~`" inside the memo in the last field. Fewer than 8 fields
			// gives null. A null params throws, which is caught and also gives null.
			String[] paramsArr = params.split("~`", 8);
			if (paramsArr.length != 8) {
				bedBean = null;
			} else {
				MyLog.d("BedBean params:" + params);
				bedBean.alarmTag = paramsArr[0];
				bedBean.alarmHour = paramsArr[1];
				bedBean.alarmMinute = paramsArr[2];
				bedBean.alarmDay = paramsArr[3];
				bedBean.alarmVibrate = paramsArr[4];
				bedBean.alarmMusic = paramsArr[5];
				bedBean.alarmTitle = paramsArr[6];
				bedBean.alarmMemo = paramsArr[7];
			}
		} catch (Exception e) {
			e.printStackTrace();
			bedBean = null;
		}
		return bedBean;
	}
}
