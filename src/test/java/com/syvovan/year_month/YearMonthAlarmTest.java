/*
 * Robolectric tests of yearly and monthly alarms on MainAct's third module. They add through
 * SetupYearMonthAlarm, edit through SetupYearMonthAlarmUpdate, delete, and check records,
 * scheduled alarms and row texts. A record is fields joined by "~`": tag, hour and minute, then
 * the start date and a kind joined by a comma (1 yearly, 2 monthly), then two number fields, title
 * and memo.
 */
package com.syvovan.year_month;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvovan.alarm.AppTestCase;
import com.syvovan.alarm.MainAct;
import com.syvovan.alarm.R;
import com.syvovan.alarm.tools.Util;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class YearMonthAlarmTest extends AppTestCase {
	static final String TAG1 = "com.syvovan.alarm.yearmonth1";
	static final String TAG2 = "com.syvovan.alarm.yearmonth2";

	ListView yearMonthList(MainAct main) {
		main.findViewById(R.id.btnModule3).performClick();
		assertEquals("一年月一次:如生日,月还款", topText(main));
		return shownList(main);
	}

	/**
	 * Reads the schedule text of a row. Row 0 is the add row and records follow it.
	 */
	String rowText(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.textviewStationName)).getText().toString();
	}

	@Test
	public void addYearlyAndMonthlyAndListThem() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		yearMonthList(main).getChildAt(0).findViewById(R.id.rightImageButton).performClick();
		SetupYearMonthAlarm yearly = launchNext(SetupYearMonthAlarm.class);
		// With no radio button touched the kind is 1, yearly, and the toast says 每年. The untouched
		// pickers are stored as "9~`30".
		yearly.alarm_date_edit_text.setText("2020-03-15");
		yearly.alarm_title_edit_text.setText("生日");
		yearly.findViewById(R.id.save_btn).performClick();
		assertEquals(TAG1 + "~`9~`30~`2020-03-15,1~`0~`0~`生日~`", Util.getPreferences(app, TAG1));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("重复频率为:每年"));
		Calendar next = Calendar.getInstance();
		// 2020-03-15 lies in the past, so the trigger is the next March 15 ahead of now, not the
		// stored date itself.
		next.setTimeInMillis(alarms().getNextScheduledAlarm().triggerAtTime);
		assertEquals(Calendar.MARCH, next.get(Calendar.MONTH));
		assertEquals(15, next.get(Calendar.DAY_OF_MONTH));
		assertTrue(next.getTimeInMillis() > System.currentTimeMillis());

		// The same MainAct's list is read again. Since yearmonth1 is taken, its add row stores the
		// next record under yearmonth2.
		shownList(main).getChildAt(0).findViewById(R.id.rightImageButton).performClick();
		SetupYearMonthAlarm monthly = launchNext(SetupYearMonthAlarm.class);
		monthly.alarm_date_edit_text.setText("2020-03-07");
		((RadioButton) monthly.findViewById(R.id.month_rb)).setChecked(true);
		// Checking month_rb makes the kind 2, and the empty title and memo leave "~`~`".
		monthly.findViewById(R.id.save_btn).performClick();
		assertEquals(TAG2 + "~`9~`30~`2020-03-07,2~`0~`0~`~`", Util.getPreferences(app, TAG2));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("重复频率为:每月"));
		assertTrue(willFire(TAG2));

		ListView list = yearMonthList(Robolectric.buildActivity(MainAct.class).setup().get());
		// Yearly rows show month and day, "每年03-15"; monthly rows show only the day, "每月07".
		assertEquals("每年03-15", rowText(list, 1));
		assertEquals("每月07", rowText(list, 2));
	}

	@Test
	public void addWithoutADateStartsToday() {
		yearMonthList(Robolectric.buildActivity(MainAct.class).setup().get()).getChildAt(0)
				.findViewById(R.id.rightImageButton).performClick();
		// Saving untouched fields stores today's date with kind 1 at 9:30.
		launchNext(SetupYearMonthAlarm.class).findViewById(R.id.save_btn).performClick();
		assertEquals(TAG1 + "~`9~`30~`" + Util.GetCurDatetime("yyyy-MM-dd") + ",1~`0~`0~`~`", Util.getPreferences(app, TAG1));
		assertTrue(willFire(TAG1));
	}

	@Test
	public void musicChoosersKeepTheChoiceAndStopTheirPreview() {
		Util.setPreferences(app, TAG1, TAG1 + "~`20~`0~`2020-03-07,2~`0~`0~`还款~`");
		chooseMusicOnAddAndEdit(yearMonthList(Robolectric.buildActivity(MainAct.class).setup().get()),
				SetupYearMonthAlarm.class, SetupYearMonthAlarmUpdate.class);
	}

	@Test
	public void editLoadsAndRewritesTheRecord() {
		Util.setPreferences(app, TAG1, TAG1 + "~`20~`0~`2020-03-07,2~`1~`5~`还款~`信用卡");
		ListView list = yearMonthList(Robolectric.buildActivity(MainAct.class).setup().get());
		list.getChildAt(1).findViewById(R.id.rightImageButton).performClick();
		SetupYearMonthAlarmUpdate edit = launchNext(SetupYearMonthAlarmUpdate.class);
		// Kind 2 in the record preselects month_rb.
		assertTrue(((RadioButton) edit.findViewById(R.id.month_rb)).isChecked());
		assertEquals("信用卡", edit.alarm_memo_edit_text.getText().toString());
		((RadioButton) edit.findViewById(R.id.year_rb)).setChecked(true);
		// After year_rb is checked, only the kind changes from 2 to 1; time, numbers, title and
		// memo stay as loaded.
		edit.findViewById(R.id.save_btn).performClick();
		assertEquals(TAG1 + "~`20~`0~`2020-03-07,1~`1~`5~`还款~`信用卡", Util.getPreferences(app, TAG1));
		assertTrue(willFire(TAG1));
	}

	@Test
	public void deleteRemovesRecordCancelsAlarmAndTellsMainScreen() {
		Util.setPreferences(app, TAG1, TAG1 + "~`20~`0~`2020-03-07,2~`0~`0~`还款~`");
		// The alarm is scheduled first so the delete has one to cancel.
		Util.setAlarmTimeYearMonth(app, TAG1, true, false);
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		deleteRow1(main, yearMonthList(main), TAG1);
	}
}
