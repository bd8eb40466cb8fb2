/*
 * Robolectric tests of bed alarms. From MainAct's list they open SetupBedAlarm or
 * SetupBedAlarmUpdate, save, and check the preference record, the scheduled alarm and the toast. A
 * record is fields joined by "~`": tag, hour, minute, seven Monday-to-Sunday flags, two number
 * fields, title and memo. The fifth field is 1 when vibrate is checked. Tags bed1 to bed5 serve
 * both as keys and as the first field, and five records are the limit.
 */
package com.syvovan.bed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovan.alarm.AppTestCase;
import com.syvovan.alarm.MainAct;
import com.syvovan.alarm.R;
import com.syvovan.alarm.tools.Util;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class BedAlarmTest extends AppTestCase {
	static final String TAG1 = "com.syvovan.alarm.bed1";

	/**
	 * Row 0 of the list is the add row, and its right button opens the add screen; records start
	 * at row 1.
	 */
	SetupBedAlarm openAdd(MainAct main) {
		ListView list = shownList(main);
		list.getChildAt(0).findViewById(R.id.rightImageButton).performClick();
		return launchNext(SetupBedAlarm.class);
	}

	@Test
	public void addStoresUnderFirstFreeTagAndSchedulesIt() {
		// bed1 is already taken, so the saved alarm must land under bed2.
		Util.setPreferences(app, TAG1, TAG1 + "~`7~`0~`0,0,0,0,0,0,0~`0~`0~`t~`m");
		String tag2 = "com.syvovan.alarm.bed2";
		SetupBedAlarm setup = openAdd(Robolectric.buildActivity(MainAct.class).setup().get());
		Calendar at = Calendar.getInstance();
		// Two hours ahead keeps the time in the future. With all seven days checked, the alarm is
		// due at that clock time even if the addition passes midnight.
		at.add(Calendar.HOUR_OF_DAY, 2);
		setup.timePicker.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
		setup.timePicker.setCurrentMinute(at.get(Calendar.MINUTE));
		for (int id : new int[] { R.id.monOnOff, R.id.tuesOnOff, R.id.wedOnOff, R.id.thurOnOff, R.id.friOnOff,
				R.id.satOnOff, R.id.sunOnOff }) {
			((CheckBox) setup.findViewById(id)).setChecked(true);
		}
		((EditText) setup.findViewById(R.id.alarm_title_edit_text)).setText("起床");
		((EditText) setup.findViewById(R.id.alarm_memo_edit_text)).setText("跑步");
		setup.findViewById(R.id.save_btn).performClick();

		// Hour and minute go into the record unpadded, so 9:05 would be "~`9~`5".
		String record = tag2 + "~`" + at.get(Calendar.HOUR_OF_DAY) + "~`" + at.get(Calendar.MINUTE)
				+ "~`1,1,1,1,1,1,1~`0~`0~`起床~`跑步";
		assertEquals(record, Util.getPreferences(app, tag2));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(tag2, shadowOf(alarm.operation).getSavedIntent().getAction());
		// The alarm is set on a whole minute, so the expected time drops seconds and milliseconds,
		// and both sides are compared in whole seconds.
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		assertEquals(at.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
		String time = Util.FormatDatetime(at.getTime(), "HH:mm");
		String toast = ShadowToast.getTextOfLatestToast();
		// The remaining time depends on the seconds already passed. Starting at 10:00:30 for a
		// 12:00 alarm leaves 1h59m30s ("1小时59"), while starting at 10:00:00 gives "2小时0".
		assertTrue(toast, toast.matches("将在(2小时0|1小时59)分钟后提醒您。重复时间为:周一,二,三,四,五,六,日的" + time + "。"));
	}

	@Test
	public void addRefusesWhenNoWeekdayOrNoFreeSlot() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		// Nothing is checked on the add screen. The record is still saved, but with no weekday the
		// toast says the alarm will not start.
		openAdd(main).findViewById(R.id.save_btn).performClick();
		assertEquals("保存成功,但闹钟将不会启动", ShadowToast.getTextOfLatestToast());
		// The alarm is still scheduled, but more than a hundred years ahead. The L keeps 100 * 365
		// * 86400000, about 3.2e12, from overflowing int.
		assertTrue(alarms().getNextScheduledAlarm().triggerAtTime > new Date().getTime() + 100L * 365 * 86400000);

		// These four records plus the one saved above make five, the limit the refusal toast
		// names.
		for (int i = 2; i <= 5; i++) {
			Util.setPreferences(app, "com.syvovan.alarm.bed" + i, "com.syvovan.alarm.bed" + i + "~`7~`0~`1,0,0,0,0,0,0~`0~`0~`t~`m");
		}
		MainAct again = Robolectric.buildActivity(MainAct.class).setup().get();
		shownList(again).getChildAt(0).findViewById(R.id.rightImageButton).performClick();
		assertEquals("最多5个闹钟,请先删除一些", ShadowToast.getTextOfLatestToast());
		// The add button is refused, so no setup screen starts.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void editLoadsAndRewritesTheRecord() {
		Util.setPreferences(app, TAG1, TAG1 + "~`6~`45~`0,0,1,0,0,0,0~`1~`2~`上班~`带伞");
		ListView list = shownList(Robolectric.buildActivity(MainAct.class).setup().get());
		// The row shows the title and a zero-padded time, "上班 06:45" from the fields 上班, 6 and 45.
		// Flags 0,0,1,0,0,0,0 give "周三".
		assertEquals("上班 06:45", ((TextView) list.getChildAt(1).findViewById(R.id.textviewStationId)).getText().toString());
		assertEquals("周三", ((TextView) list.getChildAt(1).findViewById(R.id.textviewStationName)).getText().toString());
		list.getChildAt(1).findViewById(R.id.rightImageButton).performClick();
		SetupBedAlarmUpdate edit = launchNext(SetupBedAlarmUpdate.class);
		assertEquals(6, (int) edit.timePicker.getCurrentHour());
		// A fifth field of 1 loads as a checked vibrate box; the unset Monday flag leaves its box
		// unchecked.
		assertTrue(edit.wedOnOff.isChecked() && edit.vibrateOnOff.isChecked() && !edit.monOnOff.isChecked());
		assertEquals("带伞", edit.alarm_memo_edit_text.getText().toString());
		edit.alarm_memo_edit_text.setText("带伞和钥匙");
		edit.monOnOff.setChecked(true);
		edit.findViewById(R.id.save_btn).performClick();
		// Monday's flag turns 1 and the memo changes, while the tag and all other fields stay as
		// loaded.
		assertEquals(TAG1 + "~`6~`45~`1,0,1,0,0,0,0~`1~`2~`上班~`带伞和钥匙", Util.getPreferences(app, TAG1));
		// The rewritten record is rescheduled under the same tag.
		assertEquals(TAG1, shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getAction());
	}

	@Test
	public void musicChoosersKeepTheChoiceAndStopTheirPreview() {
		Util.setPreferences(app, TAG1, TAG1 + "~`6~`45~`0,0,1,0,0,0,0~`1~`0~`上班~`");
		chooseMusicOnAddAndEdit(shownList(Robolectric.buildActivity(MainAct.class).setup().get()), SetupBedAlarm.class,
				SetupBedAlarmUpdate.class);
	}

	@Test
	public void editWithoutALoadedRecordSavesNothing() {
		// Built without an intent from the list, the edit screen has no record loaded. Saving
		// gives "参数错误." and schedules nothing.
		SetupBedAlarmUpdate edit = Robolectric.buildActivity(SetupBedAlarmUpdate.class).setup().get();
		edit.findViewById(R.id.save_btn).performClick();
		assertEquals("参数错误.", ShadowToast.getTextOfLatestToast());
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void deleteRemovesRecordCancelsAlarmAndTellsMainScreen() {
		Util.setPreferences(app, TAG1, TAG1 + "~`6~`45~`1,1,1,1,1,1,1~`0~`0~`上班~`");
		// The alarm is scheduled first so the delete has one to cancel.
		Util.setAlarmTime(app, TAG1, true, false);
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		deleteRow1(main, shownList(main), TAG1);
		// Only the add row remains after the delete.
		assertEquals(1, shownList(main).getAdapter().getCount());
	}
}
