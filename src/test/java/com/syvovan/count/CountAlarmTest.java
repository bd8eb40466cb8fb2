/*
 * Robolectric tests of one-time countdown alarms on MainAct's second module. They add, edit and
 * delete through SetupCountAlarm and SetupCountAlarmUpdate and check the stored record, the
 * scheduled alarm and toasts. A record is fields joined by "~`": tag, unpadded hour and minute, a
 * yyyy-MM-dd date, two number fields, title and memo.
 */
package com.syvovan.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.syvovan.alarm.AppTestCase;
import com.syvovan.alarm.MainAct;
import com.syvovan.alarm.R;
import com.syvovan.alarm.tools.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class CountAlarmTest extends AppTestCase {
	static final String TAG1 = "com.syvovan.alarm.count1";
	/**
	 * Tomorrow's date comes from Util.GetCurDatetime with an offset of one day (86400000 ms),
	 * fixed once when the class loads.
	 */
	static final String TOMORROW = Util.GetCurDatetime("yyyy-MM-dd", 86400000);

	ListView countList(MainAct main) {
		main.findViewById(R.id.btnModule2).performClick();
		// The top text confirms the module switched before the list is read.
		assertEquals("如泡面等一次性的闹钟", topText(main));
		return shownList(main);
	}

	SetupCountAlarm openAdd() {
		// The right button of row 0 is the add entry.
		countList(Robolectric.buildActivity(MainAct.class).setup().get()).getChildAt(0)
				.findViewById(R.id.rightImageButton).performClick();
		return launchNext(SetupCountAlarm.class);
	}

	@Test
	public void addStoresAndSchedulesOnceButRefusesAPastTime() {
		SetupCountAlarm setup = openAdd();
		setup.timePicker.setCurrentHour(8);
		setup.timePicker.setCurrentMinute(5);
		setup.alarm_title_edit_text.setText("泡面");
		// Yesterday at 08:05 lies in the past, so the save is refused and nothing is stored under
		// count1.
		setup.alarm_date_edit_text.setText(Util.GetCurDatetime("yyyy-MM-dd", -86400000));
		setup.findViewById(R.id.save_btn).performClick();
		assertEquals("不能小于现在的时间", ShadowToast.getTextOfLatestToast());
		assertNull(Util.getPreferences(app, TAG1));

		// The same screen is saved again with only the date changed to tomorrow, and count1 is
		// stored with hour 8 and minute 5 unpadded.
		setup.alarm_date_edit_text.setText(TOMORROW);
		setup.findViewById(R.id.save_btn).performClick();
		assertEquals(TAG1 + "~`8~`5~`" + TOMORROW + "~`0~`0~`泡面~`", Util.getPreferences(app, TAG1));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(TAG1, shadowOf(alarm.operation).getSavedIntent().getAction());
		// The trigger is exactly tomorrow at 08:05, and an interval of 0 means the alarm does not
		// repeat.
		assertEquals(Util.getDatetimeFromStr(TOMORROW + " 08:05", "yyyy-MM-dd HH:mm").getTime(), alarm.triggerAtTime);
		assertEquals(0, alarm.interval);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("分钟后提醒您。"));
	}

	@Test
	public void addWithoutADateTakesToday() {
		SetupCountAlarm setup = openAdd();
		// 23:59 is the last minute of the day, so with today's date the time stays ahead of now
		// unless the test runs in that very minute.
		setup.timePicker.setCurrentHour(23);
		setup.timePicker.setCurrentMinute(59);
		setup.findViewById(R.id.save_btn).performClick();
		// The empty date field falls back to today's date, and the empty title and memo leave
		// "~`~`" at the end.
		assertEquals(TAG1 + "~`23~`59~`" + Util.GetCurDatetime("yyyy-MM-dd") + "~`0~`0~`~`", Util.getPreferences(app, TAG1));
		assertTrue(willFire(TAG1));
	}

	@Test
	public void musicChoosersKeepTheChoiceAndStopTheirPreview() {
		Util.setPreferences(app, TAG1, TAG1 + "~`8~`5~`" + TOMORROW + "~`1~`0~`泡面~`");
		chooseMusicOnAddAndEdit(countList(Robolectric.buildActivity(MainAct.class).setup().get()), SetupCountAlarm.class,
				SetupCountAlarmUpdate.class);
	}

	@Test
	public void editOfACountdownThatRangMeanwhileSavesNothing() {
		Util.setPreferences(app, TAG1, TAG1 + "~`8~`5~`" + TOMORROW + "~`0~`0~`泡面~`");
		ListView list = countList(Robolectric.buildActivity(MainAct.class).setup().get());
		// The record is removed after the list was built, so row 1 still shows but its record is
		// gone.
		Util.deletePreferences(app, TAG1);
		list.getChildAt(1).findViewById(R.id.rightImageButton).performClick();
		SetupCountAlarmUpdate edit = launchNext(SetupCountAlarmUpdate.class);
		edit.alarm_date_edit_text.setText(TOMORROW);
		edit.findViewById(R.id.save_btn).performClick();
		// Even with a valid date the save answers "参数错误." and does not write the record back.
		assertEquals("参数错误.", ShadowToast.getTextOfLatestToast());
		assertNull(Util.getPreferences(app, TAG1));
	}

	@Test
	public void editLoadsAndRewritesTheRecord() {
		Util.setPreferences(app, TAG1, TAG1 + "~`8~`5~`" + TOMORROW + "~`1~`3~`泡面~`三分钟");
		ListView list = countList(Robolectric.buildActivity(MainAct.class).setup().get());
		// The row shows the date plus the zero-padded time, here TOMORROW + " 08:05".
		assertEquals(TOMORROW + " 08:05", ((TextView) list.getChildAt(1).findViewById(R.id.textviewStationName)).getText().toString());
		list.getChildAt(1).findViewById(R.id.rightImageButton).performClick();
		SetupCountAlarmUpdate edit = launchNext(SetupCountAlarmUpdate.class);
		assertEquals("三分钟", edit.alarm_memo_edit_text.getText().toString());
		assertEquals(TOMORROW, edit.alarm_date_edit_text.getText().toString());
		// Only the minute changes, from 5 to 9. The trigger moves to 08:09 and all other fields
		// stay.
		edit.timePicker.setCurrentMinute(9);
		edit.findViewById(R.id.save_btn).performClick();
		assertEquals(TAG1 + "~`8~`9~`" + TOMORROW + "~`1~`3~`泡面~`三分钟", Util.getPreferences(app, TAG1));
		assertEquals(Util.getDatetimeFromStr(TOMORROW + " 08:09", "yyyy-MM-dd HH:mm").getTime(),
				alarms().getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void deleteRemovesRecordCancelsAlarmAndTellsMainScreen() {
		Util.setPreferences(app, TAG1, TAG1 + "~`8~`5~`" + TOMORROW + "~`0~`0~`泡面~`");
		// The alarm is scheduled first so the delete has one to cancel.
		Util.setAlarmTimeCount(app, TAG1, false);
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		deleteRow1(main, countList(main), TAG1);
	}
}
