/*
 * Robolectric tests of the weather feature. They open MainAct, Day7Activity and SetupWeatherAlarm,
 * act on their views, and check the forecast rows, stored preference records, scheduled alarms,
 * toasts and spoken text. The static MainAct.areacode and the preference keys (firstRun, city,
 * url, the weather tags) are set before an activity is built, so that state is in place when it
 * starts. A weather alarm record is fields joined by "~`": the tag, an HH:mm time, then seven
 * comma-separated weekday flags, Monday to Sunday, in the fourth field.
 */
package com.syvovan.alarm.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovan.alarm.AppTestCase;
import com.syvovan.alarm.MainAct;
import com.syvovan.alarm.R;
import com.syvovan.alarm.tools.Util;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class WeatherTest extends AppTestCase {
	/**
	 * Tag of the first weather alarm, used both as the preference key and as the first field of
	 * its record.
	 */
	static final String WEATHER1 = "com.syvovan.alarm.weather1";

	/** Opens the weather page from the main screen and checks the icon of each of its 7 days. */
	void assertForecastIcons(int... icons) {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(R.id.btnModule4).performClick();
		ListView list = shownList(main);
		// Rows are built straight from the adapter with getView, so the checks do not depend on
		// how many rows the ListView has laid out on screen.
		assertEquals(7, list.getAdapter().getCount());
		for (int day = 0; day < 7; day++) {
			ImageView icon = (ImageView) list.getAdapter().getView(day, null, list).findViewById(R.id.weather_type_logo);
			assertEquals("day " + day, icons[day], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		String today = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textviewStationId)).getText().toString();
		// The first row must begin with today's day of month and "日,", for example "5日," on the
		// 5th, so the forecast starts today.
		assertTrue(today, today.startsWith(Util.GetCurDatetime("d") + "日,"));
	}

	@Test
	public void weatherPageListsSevenDaysOfItsAreaCode() {
		Util.setPreferences(app, "firstRun", "ok");
		// This is the code that the next test's reply pairs with 北京. Its seven icons differ from
		// those of the test without a code, which shows that the code picks the forecast.
		MainAct.areacode = "101010100";
		assertForecastIcons(R.drawable.qing, R.drawable.cloudy, R.drawable.xue, R.drawable.qing, R.drawable.wu,
				R.drawable.cloudy, R.drawable.shachen);
	}

	@Test
	public void forecastTextIsTheServersReplyAlone() {
		List<String> replies = new ArrayList<String>();
		// Each message's obj is kept as a string, and add returning true marks the message
		// handled. Nothing arrives until the looper is idled below, and then in posting order.
		Handler handler = new Handler(Looper.getMainLooper(), message -> replies.add((String) message.obj));
		MainAct.areacode = "101010100";
		// run() is called directly, so the request runs on the test thread and only its message
		// waits for the main looper.
		new GetWeatherByAreaCode(handler, 0).run();
		// With an empty code, the reply below names 101280601 and 深圳 instead of a given code.
		MainAct.areacode = "";
		new GetWeatherByAreaCode(handler, 0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// Each reply ends with the code and then the city name, each followed by "!\r\n". This is
		// the same tail StubServer.forecast appends after its seven days.
		assertTrue(replies.get(0).endsWith("!\r\n101010100!\r\n北京!\r\n"));
		assertTrue(replies.get(1).endsWith("!\r\n101280601!\r\n深圳!\r\n"));
	}

	@Test
	public void weatherPageWithoutAreaCodeListsTheCallersCity() {
		// This test sets no area code, so the expected icons differ from those of the 101010100
		// test.
		Util.setPreferences(app, "firstRun", "ok");
		assertForecastIcons(R.drawable.qing, R.drawable.cloudy, R.drawable.xiaoyu, R.drawable.leizhenyu, R.drawable.wu,
				R.drawable.other, R.drawable.qing);
	}

	@Test
	public void firstOpeningSetsTheWeekdayWeatherAlarmOnce() {
		Day7Activity page = Robolectric.buildActivity(Day7Activity.class).setup().get();
		String record = Util.getPreferences(app, WEATHER1);
		// The minutes of the automatic 08:mm time are not fixed, so only the hour is pinned. Flags
		// 1,1,1,1,1,0,0 are Monday to Friday, which the toast calls 星期1-5.
		assertTrue(record, record.matches(WEATHER1 + "~`08:[0-5][0-9]~`X~`1,1,1,1,1,0,0~`X~`X~`X~`X"));
		assertTrue(willFire(WEATHER1));
		// Field 1 of the record is the time, for example "08:17" in "...~`08:17~`X...", and the
		// toast quotes it.
		assertEquals("已经自动为您设置星期1-5的" + record.split("~`")[1] + "自动为您语音报天气,若要调整请点击右上角的设置",
				ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// firstRun is absent again, as on the first opening. Only the record and alarm left from
		// before differ, so the missing toast shows the automatic setup is not repeated.
		Util.deletePreferences(app, "firstRun");
		Robolectric.buildActivity(Day7Activity.class).setup();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weatherAlarmOpensMainOnWeatherPageWhichSpeaks() throws Exception {
		Util.setPreferences(app, "city", "深圳");
		Util.setPreferences(app, "url", "101280601");
		// All seven weekday flags are set so that a next alarm exists whatever day the test runs
		// on.
		Util.setPreferences(app, WEATHER1, WEATHER1 + "~`08:00~`X~`1,1,1,1,1,1,1~`X~`X~`X~`X");
		Util.setAlarmTimeWeather(app, WEATHER1, true, false);
		// The scheduled PendingIntent is sent directly in place of the alarm firing, and idling
		// the main looper then delivers it.
		alarms().getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		// The started intent asks for first page "i4". Building MainAct from it must show the
		// weather page for the city stored above.
		assertEquals("i4", next.getStringExtra("firstPage"));
		MainAct main = Robolectric.buildActivity(MainAct.class, next).setup().get();
		assertEquals("显示深圳天气预报", topText(main));
		shownList(main);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The test reports a successful init through the listener the engine was built with. The
		// spoken text is read only after that.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		String spoken = shadowOf(tts).getLastSpokenText();
		assertTrue(spoken, spoken.startsWith("深圳,\n\n" + Util.GetCurDatetime("d") + "日 "));
		// Today's values (晴, 28℃, 东南风, 3级) and a later day's 多云 come from the Shenzhen forecast.
		assertTrue(spoken, spoken.contains("白天：晴，温度：28℃，风向：东南风，风力：3级") && spoken.contains("白天：多云"));

		Intent say = new Intent("android.intent.action.TTSActReceiver");
		// With action "1", the broadcast's param text must be the next thing the same engine
		// speaks.
		say.putExtra("action", "1");
		say.putExtra("param", "明天见");
		app.sendBroadcast(say);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("明天见", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void weatherAlarmTimesAreSavedScheduledAndShownAgain() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		clickPopup(main, R.id.mybutton_play_time);
		SetupWeatherAlarm setup = launchNext(SetupWeatherAlarm.class);
		// Picker 1 and the boxes ending in 1 fill weather1; picker 2 and the boxes ending in 2
		// fill weather2.
		setup.timePicker1.setCurrentHour(6);
		setup.timePicker1.setCurrentMinute(40);
		setup.timePicker2.setCurrentHour(18);
		setup.timePicker2.setCurrentMinute(5);
		for (CheckBox day : new CheckBox[] { setup.monOnOff1, setup.wedOnOff1, setup.satOnOff2, setup.sunOnOff2 }) {
			day.setChecked(true);
		}
		setup.findViewById(R.id.save_btn).performClick();
		// Times are zero-padded, so 6:40 is stored as "06:40". Monday plus Wednesday give the
		// flags 1,0,1,0,0,0,0.
		assertEquals(WEATHER1 + "~`06:40~`X~`1,0,1,0,0,0,0~`X~`X~`X~`X", Util.getPreferences(app, WEATHER1));
		// Saturday plus Sunday set the last two flags. In this record the fifth field is 0, where
		// weather1 keeps X.
		assertEquals("com.syvovan.alarm.weather2~`18:05~`X~`0,0,0,0,0,1,1~`0~`X~`X~`X",
				Util.getPreferences(app, "com.syvovan.alarm.weather2"));
		assertTrue(willFire(WEATHER1) && willFire("com.syvovan.alarm.weather2"));

		clickPopup(main, R.id.mybutton_play_time);
		// A second opening reads both records back: the pickers and the checked and unchecked
		// boxes must match what was saved.
		SetupWeatherAlarm again = launchNext(SetupWeatherAlarm.class);
		assertEquals(6, (int) again.timePicker1.getCurrentHour());
		assertEquals(5, (int) again.timePicker2.getCurrentMinute());
		assertTrue(again.wedOnOff1.isChecked() && again.sunOnOff2.isChecked());
		assertFalse(again.tuesOnOff1.isChecked() || again.monOnOff2.isChecked());
	}
}
