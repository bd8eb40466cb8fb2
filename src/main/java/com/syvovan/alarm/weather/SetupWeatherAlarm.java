/*
 * Edits two weekly weather alarms, a morning one and an evening one, stored under the keys newTag
 * + "1" and newTag + "2". onCreate first binds one row of seven day checkboxes and one time picker
 * per alarm. It fills the pickers with default times, then overwrites them with any stored
 * records. Save turns each alarm into a "~`"-separated record, stores it in preferences and
 * schedules it through Util.setAlarmTimeWeather with the same key. The loader reads only field 1
 * (HH:MM) and field 3 (seven 0/1 flags, Monday first), so those positions must stay in step with
 * the save code.
 */
package com.syvovan.alarm.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.syvovan.alarm.R;
import com.syvovan.alarm.tools.MyLog;
import com.syvovan.alarm.tools.Util;

import java.util.Random;

public class SetupWeatherAlarm extends Activity {
	CheckBox friOnOff1, wedOnOff1, sunOnOff1, monOnOff1, tuesOnOff1,
			thurOnOff1, satOnOff1;
	CheckBox friOnOff2, wedOnOff2, sunOnOff2, monOnOff2, tuesOnOff2,
			thurOnOff2, satOnOff2;
	public static String musicFlag = "0";
	String musicFlagTemp = "0";
	// TimePicker
	TimePicker timePicker1 = null;
	TimePicker timePicker2 = null;
	// Button
	Button back_btn = null;
	Button save_btn = null;
	Button choose_title_btn = null;
	/**
	 * Prefix for both preference keys; it stays "" when the screen is opened without extras.
	 */
	String newTag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_setup);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			newTag = bundle.getString("newTag");
		}
		monOnOff1 = (CheckBox) findViewById(R.id.monOnOff1);
		tuesOnOff1 = (CheckBox) findViewById(R.id.tuesOnOff1);
		wedOnOff1 = (CheckBox) findViewById(R.id.wedOnOff1);
		thurOnOff1 = (CheckBox) findViewById(R.id.thurOnOff1);
		friOnOff1 = (CheckBox) findViewById(R.id.friOnOff1);
		satOnOff1 = (CheckBox) findViewById(R.id.satOnOff1);
		sunOnOff1 = (CheckBox) findViewById(R.id.sunOnOff1);
		monOnOff2 = (CheckBox) findViewById(R.id.monOnOff2);
		tuesOnOff2 = (CheckBox) findViewById(R.id.tuesOnOff2);
		wedOnOff2 = (CheckBox) findViewById(R.id.wedOnOff2);
		thurOnOff2 = (CheckBox) findViewById(R.id.thurOnOff2);
		friOnOff2 = (CheckBox) findViewById(R.id.friOnOff2);
		satOnOff2 = (CheckBox) findViewById(R.id.satOnOff2);
		sunOnOff2 = (CheckBox) findViewById(R.id.sunOnOff2);
		Random random = new Random();
		// nextInt(59) yields 0 to 58. The same minute goes to both pickers, giving defaults such
		// as 07:23 and 19:23, and stored records replace them.
		int rndMinute = random.nextInt(59);
		timePicker1 = (TimePicker) findViewById(R.id.timePicker1);
		timePicker1.setIs24HourView(true);
		timePicker1.setCurrentHour(7);
		timePicker1.setCurrentMinute(rndMinute);
		timePicker2 = (TimePicker) findViewById(R.id.timePicker2);
		timePicker2.setIs24HourView(true);
		timePicker2.setCurrentHour(19);
		timePicker2.setCurrentMinute(rndMinute);
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetupWeatherAlarm.this.finish();
			}
		});
		// Button
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int hour1 = timePicker1.getCurrentHour();
				int minute1 = timePicker1.getCurrentMinute();
				int hour2 = timePicker2.getCurrentHour();
				int minute2 = timePicker2.getCurrentMinute();
				// Each checkbox becomes "1" or "0". Row 1 feeds the first alarm and row 2 the
				// second, always in Monday-to-Sunday order.
				String mon = "0";
				if (monOnOff1.isChecked()) {
					mon = "1";
				}
				String tues = "0";
				if (tuesOnOff1.isChecked()) {
					tues = "1";
				}
				String wed = "0";
				if (wedOnOff1.isChecked()) {
					wed = "1";
				}
				String thur = "0";
				if (thurOnOff1.isChecked()) {
					thur = "1";
				}
				String fri = "0";
				if (friOnOff1.isChecked()) {
					fri = "1";
				}
				String sat = "0";
				if (satOnOff1.isChecked()) {
					sat = "1";
				}
				String sun = "0";
				if (sunOnOff1.isChecked()) {
					sun = "1";
				}

				String mon2 = "0";
				if (monOnOff2.isChecked()) {
					mon2 = "1";
				}
				String tues2 = "0";
				if (tuesOnOff2.isChecked()) {
					tues2 = "1";
				}
				String wed2 = "0";
				if (wedOnOff2.isChecked()) {
					wed2 = "1";
				}
				String thur2 = "0";
				if (thurOnOff2.isChecked()) {
					thur2 = "1";
				}
				String fri2 = "0";
				if (friOnOff2.isChecked()) {
					fri2 = "1";
				}
				String sat2 = "0";
				if (satOnOff2.isChecked()) {
					sat2 = "1";
				}
				String sun2 = "0";
				if (sunOnOff2.isChecked()) {
					sun2 = "1";
				}
				// fields are separated by "~`"
				String params = newTag + "1";
				params += "~`";
				String hourStr = hour1 + "";
				// Single digits are zero-padded, so 7 becomes "07" and 5 becomes "05", and the
				// time is always HH:MM.
				if (hourStr.length() == 1) {
					hourStr = "0" + hourStr;
				}
				String minuteStr = minute1 + "";
				if (minuteStr.length() == 1) {
					minuteStr = "0" + minuteStr;
				}
				params += hourStr + ":" + minuteStr;
				params += "~`";
				params += "X";
				// weekOnOff
				params += "~`";
				params += mon + "," + tues + "," + wed + "," + thur + "," + fri
						+ "," + sat + "," + sun;
				params += "~`";
				params += "X";
				params += "~`";
				params += "X";
				params += "~`";
				params += "X";
				params += "~`";
				params += "X";

				// newTag + 1 is string concatenation, so the key matches the record's first field.
				// The record is stored before the scheduling call, which receives only the key.
				Util.setPreferences(SetupWeatherAlarm.this, newTag + 1, params);
				MyLog.d(params);
				Util.setAlarmTimeWeather(SetupWeatherAlarm.this, newTag + 1,
						true, true);
				String params2 = newTag + "2";
				params2 += "~`";
				String hourStr2 = hour2 + "";
				if (hourStr2.length() == 1) {
					hourStr2 = "0" + hourStr2;
				}
				String minuteStr2 = minute2 + "";
				if (minuteStr2.length() == 1) {
					minuteStr2 = "0" + minuteStr2;
				}
				params2 += hourStr2 + ":" + minuteStr2;
				params2 += "~`";
				params2 += "X";
				// weekOnOff
				params2 += "~`";
				params2 += mon2 + "," + tues2 + "," + wed2 + "," + thur2 + ","
						+ fri2 + "," + sat2 + "," + sun2;
				params2 += "~`";
				// The evening record has "0" where the morning one has "X"; the loader here never
				// reads this field.
				params2 += "0";
				params2 += "~`";
				params2 += "X";
				params2 += "~`";
				params2 += "X";
				params2 += "~`";
				params2 += "X";
				Util.setPreferences(SetupWeatherAlarm.this, newTag + 2, params2);
				MyLog.d(params2);
				Util.setAlarmTimeWeather(SetupWeatherAlarm.this, newTag + 2,
						true, true);
			}
		});
		// get weather alarms.
		try {
			String key = newTag + 1;
			String params = Util.getPreferences(this, key);
			MyLog.d(params);
			if (params != null) {
				// Neither "~" nor "`" is special in a regex, so split matches the separator
				// literally.
				String[] paramList = params.split("~`");
				String time = paramList[1];
				String hour = time.split(":")[0];
				String minute = time.split(":")[1];
				// Parsing "07" gives 7, so the zero-padded form written by save reads back
				// correctly.
				timePicker1.setCurrentHour(new Integer(hour).intValue());
				timePicker1.setCurrentMinute(new Integer(minute).intValue());
				String dayOnOff = paramList[3];
				// Index 0 is Monday and index 6 is Sunday, the same order in which the save code
				// joins them.
				String[] onoffArray = dayOnOff.split(",");
				if (onoffArray[0].equals("1")) {
					monOnOff1.setChecked(true);
				} else {
					monOnOff1.setChecked(false);
				}
				if (onoffArray[1].equals("1")) {
					tuesOnOff1.setChecked(true);
				} else {
					tuesOnOff1.setChecked(false);
				}

				if (onoffArray[2].equals("1")) {
					wedOnOff1.setChecked(true);
				} else {
					wedOnOff1.setChecked(false);
				}
				if (onoffArray[3].equals("1")) {
					thurOnOff1.setChecked(true);
				} else {
					thurOnOff1.setChecked(false);
				}
				if (onoffArray[4].equals("1")) {
					friOnOff1.setChecked(true);
				} else {
					friOnOff1.setChecked(false);
				}
				if (onoffArray[5].equals("1")) {
					satOnOff1.setChecked(true);
				} else {
					satOnOff1.setChecked(false);
				}
				if (onoffArray[6].equals("1")) {
					sunOnOff1.setChecked(true);
				} else {
					sunOnOff1.setChecked(false);
				}
			}
			// The evening record is parsed the same way into the second picker and the second row
			// of checkboxes.
			key = newTag + 2;
			 params = Util.getPreferences(this, key);
			MyLog.d(params);
			if (params != null) {
				String[] paramList = params.split("~`");
				String time = paramList[1];
				String hour = time.split(":")[0];
				String minute = time.split(":")[1];
				timePicker2.setCurrentHour(new Integer(hour).intValue());
				timePicker2.setCurrentMinute(new Integer(minute).intValue());
				String dayOnOff = paramList[3];
				String[] onoffArray = dayOnOff.split(",");
				if (onoffArray[0].equals("1")) {
					monOnOff2.setChecked(true);
				} else {
					monOnOff2.setChecked(false);
				}
				if (onoffArray[1].equals("1")) {
					tuesOnOff2.setChecked(true);
				} else {
					tuesOnOff2.setChecked(false);
				}

				if (onoffArray[2].equals("1")) {
					wedOnOff2.setChecked(true);
				} else {
					wedOnOff2.setChecked(false);
				}
				if (onoffArray[3].equals("1")) {
					thurOnOff2.setChecked(true);
				} else {
					thurOnOff2.setChecked(false);
				}
				if (onoffArray[4].equals("1")) {
					friOnOff2.setChecked(true);
				} else {
					friOnOff2.setChecked(false);
				}
				if (onoffArray[5].equals("1")) {
					satOnOff2.setChecked(true);
				} else {
					satOnOff2.setChecked(false);
				}
				if (onoffArray[6].equals("1")) {
					sunOnOff2.setChecked(true);
				} else {
					sunOnOff2.setChecked(false);
				}
			}

		} catch (Exception e) {
			// After a failure, any pickers and boxes not yet set keep their defaults.
			e.printStackTrace();
		}

	}

	public void saveAlarmWeather(String newTag, String hourmin, String weekStr) {

		Util.setAlarmTime(SetupWeatherAlarm.this, newTag, true, true);
	}

}
