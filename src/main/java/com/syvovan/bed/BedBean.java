/*
 * Holds one wake-up alarm and rebuilds it from its stored preference string. A record is eight
 * fields joined by "~`" in the order tag, hour, minute, days, vibrate, music, title, memo.
 * isInWeekDay reads the days field, a comma list of seven 0/1 flags, to test a single day.
 */
package com.syvovan.bed;

import com.syvovan.alarm.tools.MyLog;

import java.io.Serializable;

public class BedBean implements Serializable {

	public String alarmTag="1";
	public String alarmOnOff="1";
	public String alarmHour="07";
	public String alarmMinute="30";
	public String alarmDay="1,1,1,1,1,0,0";
	public String alarmTitle=" ";
	public String alarmMemo=" ";
	public String alarmMusic ="0";
	public String alarmVibrate="0";
	public int alarmBg=0;
	public int alarmIcon =0;
	public int rightIcon =0;
	
	public static BedBean getBedFromString(String tempStr){
		
		BedBean bedBean=new BedBean();
		String[] params=null;
		
		try
		{
			// The limit of 8 leaves any further "~`" inside the memo. Fewer than 8 fields, or a
			// null string, gives null, and fields outside the record keep their defaults.
			params=tempStr.split("~`",8);
			
			if(params.length!=8){
				return null;
			}
			
			MyLog.d("BedBean params:"+tempStr);
			
			bedBean.alarmTag=params[0];
			bedBean.alarmHour=params[1];
			bedBean.alarmMinute=params[2];
			bedBean.alarmDay=params[3];
			bedBean.alarmVibrate = params[4];
			bedBean.alarmMusic =params[5];
			bedBean.alarmTitle=params[6];
			bedBean.alarmMemo=params[7];
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		
		return bedBean;
	}
	
	/**
	 * alarmDay must be a whole stored record, not the days field alone.
	 */
	public static boolean isInWeekDay(String alarmDay,int weekDay){
		
		boolean result =false;
		String[] params=null;
		String[] paramsWeekDay=null;
		
		if(weekDay<1||weekDay>7)
			return result;
		
		if (alarmDay==null)
			result= false;
		else{
			
	      try
	      {
			params=alarmDay.split("~`",8);
			
			if(params.length!=8){
				return false;
			}
			
			MyLog.d("BedBean params:"+alarmDay);
			
			// With a days field of "1,1,1,1,1,0,0", weekDay 1 gives true and weekDay 6 gives
			// false; a list without exactly seven entries gives false.
			paramsWeekDay=params[3].split(",");
		  if(paramsWeekDay.length!=7)	
		 	return false;
		
		if(paramsWeekDay[weekDay-1].equals("1")){
			result= true;
		}else{
			result= false;
		}
		
			
	      }
		  catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		
		return result;
	}
	
		
}
