/*
 * Checks that stored alarm records, once scheduled with AlarmManager, open ShowAlarmPage with the
 * right title and memo, speech, vibration and ring. It also checks that the stop button and Back
 * end playback, that records stay quiet on other days, and that a boot broadcast reschedules them.
 * Each test writes records as fields joined by "~`", starting with the tag, hour and minute. It
 * schedules them through Util or a boot broadcast. fire() then delivers the PendingIntent that
 * Robolectric's AlarmManager holds. All times derive from now, so the records are due today in the
 * current minute.
 */
package com.syvovan.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.TextView;

import com.syvovan.alarm.tools.PlaySoundThread;
import com.syvovan.alarm.tools.Util;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

public class AlarmFireTest extends AppTestCase {
	/**
	 * Each tag is both the preference key of a record and the action its alarm broadcast carries,
	 * which is what liveAlarm matches on.
	 */
	static final String BED = "com.syvovan.alarm.bed1";
	static final String COUNT = "com.syvovan.alarm.count1";
	static final String YEAR = "com.syvovan.alarm.yearmonth1";
	static final String MONTH = "com.syvovan.alarm.yearmonth2";
	final Calendar now = Calendar.getInstance();
	/**
	 * String concatenation gives no leading zero, e.g. 7 rather than "07", while hhmm is
	 * zero-padded like "07:05".
	 */
	final String hour = "" + now.get(Calendar.HOUR_OF_DAY);
	final String minute = "" + now.get(Calendar.MINUTE);
	final String hhmm = Util.FormatDatetime(now.getTime(), "HH:mm");

	/** Sends the broadcast that AlarmManager holds for the tag; returns the activity it opened, if any. */
	Intent fire(String tag) throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = liveAlarm(tag);
		assertNotNull("nothing scheduled for " + tag, alarm);
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the activity the receiver launched. The result is null when the receiver chose to
		// open nothing, which alarmsStayQuietOffTheirDay relies on.
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Builds seven comma-separated flags with only position onDay set. For example, weekFlags(3)
	 * gives "0,0,1,0,0,0,0". Callers pass Util.getWeekDay, so the numbering follows it.
	 */
	String weekFlags(int onDay) {
		String flags = "";
		for (int d = 1; d <= 7; d++) {
			flags += (d == 1 ? "" : ",") + (d == onDay ? "1" : "0");
		}
		return flags;
	}

	ShowAlarmPage fireAndShow(String tag) throws Exception {
		Intent page = fire(tag);
		assertEquals(ShowAlarmPage.class.getName(), page.getComponent().getClassName());
		// The page is built with the receiver's own intent, so it sees the same extras the
		// receiver put in.
		return Robolectric.buildActivity(ShowAlarmPage.class, page).setup().get();
	}

	void assertShows(ShowAlarmPage page, String title, String memo) {
		// The title view holds the time, four spaces, then the title. For example, hhmm "07:05"
		// and title T give "07:05    T".
		assertEquals(hhmm + "    " + title, ((TextView) page.findViewById(R.id.alarm_title_show)).getText().toString());
		assertEquals(memo, ((EditText) page.findViewById(R.id.alarm_memo_show_edit_text)).getText().toString());
	}

	@Test
	public void wakeUpAlarmShowsSpeaksThenRingsRingCountTimes() throws Exception {
		// ringCount is stored as text. The expected 3 loads below follow from this value of 2
		// together with the speech.
		Util.setPreferences(app, "ringCount", "2");
		Util.setPreferences(app, BED, BED + "~`" + hour + "~`" + minute + "~`" + weekFlags(Util.getWeekDay(now.getTimeInMillis()))
				+ "~`1~`0~`起床~`跑步");
		Util.setAlarmTime(app, BED, true, false);
		ShowAlarmPage page = fireAndShow(BED);
		assertShows(page, "起床", "跑步");
		// Vibration is already running once the page is set up, before any speech.
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The page speaks only after the engine reports ready, so the test delivers SUCCESS to the
		// stored listener itself.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("现在是" + hhmm + ",您有一个待办事宜,标题为:起床,,内容是:跑步", shadowOf(tts).getLastSpokenText());
		// Speech begins and ends (Robolectric reports both), then the ring plays ringCount times.
		waitFor(() -> ringsLoaded.get() >= 3 && PlaySoundThread.stopFlag);
		// After the expected loads, the test gives the ring thread extra time and main-looper
		// idling. It then requires exactly 3, so no further ring follows.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(3, ringsLoaded.get());
		// Waits for the final state: the count is still 3 and the ring thread has set stopFlag.
		waitFor(() -> ringsLoaded.get() == 3 && PlaySoundThread.stopFlag);
	}

	@Test
	public void stopVoiceStopsRingSpeechAndVibration() throws Exception {
		Util.setPreferences(app, BED, BED + "~`" + hour + "~`" + minute + "~`" + weekFlags(Util.getWeekDay(now.getTimeInMillis()))
				+ "~`1~`4~`起床~`");
		Util.setAlarmTime(app, BED, true, false);
		ShowAlarmPage page = fireAndShow(BED);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// stopFlag is static. False here shows playback had not already been stopped before the
		// button.
		assertFalse(PlaySoundThread.stopFlag);
		// A single click is expected to end all three: ring, speech and vibration.
		page.findViewById(R.id.stop_voice_btn).performClick();
		assertTrue(PlaySoundThread.stopFlag);
		assertTrue(shadowOf(tts).isStopped());
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void backKeyEndsSpeechAndNoRingFollows() throws Exception {
		Util.setPreferences(app, BED, BED + "~`" + hour + "~`" + minute + "~`" + weekFlags(Util.getWeekDay(now.getTimeInMillis()))
				+ "~`0~`0~`起床~`");
		Util.setAlarmTime(app, BED, true, false);
		// Kept as a controller so the test can drive pause, stop and destroy after Back.
		ActivityController<ShowAlarmPage> page = Robolectric.buildActivity(ShowAlarmPage.class, fire(BED)).setup();
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		page.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.pause().stop().destroy();
		// Snapshot taken after teardown. Idling and then sleeping 800 ms gives any queued ring
		// time to load, and an equal count shows none did.
		int loaded = ringsLoaded.get();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(800);
		assertEquals(loaded, ringsLoaded.get());
	}

	@Test
	public void yearlyAndMonthlyAlarmsShowOnTheirDay() throws Exception {
		String today = Util.FormatDatetime(now.getTime(), "yyyy-MM-dd");
		// Replaces the four year digits of today's date with last year. The yearly record can then
		// match only by month and day.
		String lastYear = (now.get(Calendar.YEAR) - 1) + today.substring(4);
		Util.setPreferences(app, YEAR, YEAR + "~`" + hour + "~`" + minute + "~`" + lastYear + ",1~`0~`0~`生日~`蛋糕");
		// Dated in January of an earlier year on today's day of month, so only the day can match.
		// Suffix 1 goes with the yearly record and 2 with the monthly one.
		Util.setPreferences(app, MONTH, MONTH + "~`" + hour + "~`" + minute + "~`" + "2020-01-" + today.substring(8)
				+ ",2~`0~`0~`还款~`信用卡");
		Util.setAlarmTimeYearMonth(app, YEAR, true, false);
		Util.setAlarmTimeYearMonth(app, MONTH, true, false);
		assertShows(fireAndShow(YEAR), "生日", "蛋糕");
		assertShows(fireAndShow(MONTH), "还款", "信用卡");
	}

	@Test
	public void alarmsStayQuietOffTheirDay() throws Exception {
		Calendar other = Calendar.getInstance();
		// Moves three days back from day 21 onward and three days forward otherwise, which stays
		// within the month. For example, the 25th becomes the 22nd and the 5th becomes the 8th.
		// The weekday, the date and the day of month all differ from today.
		other.add(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) > 20 ? -3 : 3);
		String otherDay = Util.FormatDatetime(other.getTime(), "yyyy-MM-dd");
		Util.setPreferences(app, BED, BED + "~`" + hour + "~`" + minute + "~`" + weekFlags(Util.getWeekDay(other.getTimeInMillis()))
				+ "~`0~`0~`起床~`");
		Util.setPreferences(app, YEAR, YEAR + "~`" + hour + "~`" + minute + "~`" + otherDay + ",1~`0~`0~`生日~`");
		Util.setPreferences(app, MONTH, MONTH + "~`" + hour + "~`" + minute + "~`" + otherDay + ",2~`0~`0~`还款~`");
		// Alarms are still scheduled, since fire asserts one exists, but the receiver must start
		// no activity when they fire.
		Util.registerAllAlarm(app, false);
		assertNull(fire(BED));
		assertNull(fire(YEAR));
		assertNull(fire(MONTH));
	}

	@Test
	public void countdownFiresOnceAndLeavesTheList() throws Exception {
		// Adds 86400000 ms (one day) to the current time, so the countdown date is tomorrow. fire
		// delivers it at once regardless.
		String tomorrow = Util.GetCurDatetime("yyyy-MM-dd", 86400000);
		String record = COUNT + "~`8~`5~`" + tomorrow + "~`0~`0~`泡面~`好了";
		Util.setPreferences(app, COUNT, record);
		Util.setAlarmTimeCount(app, COUNT, false);
		// MainAct is started before the alarm so the test can watch its list drop the fired
		// countdown.
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		Intent page = fire(COUNT);
		assertEquals(ShowAlarmPage.class.getName(), page.getComponent().getClassName());
		// The whole stored record travels to the page unchanged as the "params" extra.
		assertEquals(record, page.getStringExtra("params"));
		assertNull(Util.getPreferences(app, COUNT));
		waitFor(() -> "操作成功".equals(topText(main)));
		// Only the add row remains once the countdown has left the list.
		assertEquals(1, shownList(main).getAdapter().getCount());
	}

	@Test
	public void bootSchedulesEveryStoredAlarmAgain() {
		String tomorrow = Util.GetCurDatetime("yyyy-MM-dd", 86400000);
		Util.setPreferences(app, BED, BED + "~`7~`0~`1,1,1,1,1,0,0~`0~`0~`起床~`");
		Util.setPreferences(app, COUNT, COUNT + "~`8~`5~`" + tomorrow + "~`0~`0~`泡面~`");
		Util.setPreferences(app, MONTH, MONTH + "~`9~`0~`2020-01-05,2~`0~`0~`还款~`");
		// Weather records use another layout, with the time as "19:30" in one field.
		Util.setPreferences(app, "com.syvovan.alarm.weather2", "com.syvovan.alarm.weather2~`19:30~`X~`1,1,1,1,1,1,1~`0~`X~`X~`X");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(willFire(BED));
		assertTrue(willFire(COUNT));
		assertTrue(willFire(MONTH));
		assertTrue(willFire("com.syvovan.alarm.weather2"));
		assertFalse(willFire(YEAR));
	}

	@Test
	public void bootSkipsABrokenRecordAndSchedulesTheNext() {
		// The records numbered 1 hold unparseable text and those numbered 2 are valid. Every valid
		// one must still be scheduled after the broken ones.
		String[] next = { "com.syvovan.alarm.bed2", "com.syvovan.alarm.count2", MONTH, "com.syvovan.alarm.weather2" };
		for (String tag : new String[] { BED, COUNT, YEAR, "com.syvovan.alarm.weather1" }) {
			Util.setPreferences(app, tag, "broken");
		}
		Util.setPreferences(app, next[0], next[0] + "~`7~`0~`1,1,1,1,1,0,0~`0~`0~`起床~`");
		Util.setPreferences(app, next[1], next[1] + "~`8~`5~`" + Util.GetCurDatetime("yyyy-MM-dd", 86400000) + "~`0~`0~`泡面~`");
		Util.setPreferences(app, next[2], next[2] + "~`9~`0~`2020-01-05,2~`0~`0~`还款~`");
		Util.setPreferences(app, next[3], next[3] + "~`19:30~`X~`1,1,1,1,1,1,1~`0~`X~`X~`X");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		for (String tag : next) {
			// The tag is the failure message, so a failure names the record that was missed.
			assertTrue(tag, willFire(tag));
		}
	}
}
