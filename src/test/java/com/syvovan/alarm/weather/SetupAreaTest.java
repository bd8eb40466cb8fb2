/*
 * Tests SetupArea, reached through MainAct's settings popup. It covers a city found in the area
 * table, a city found by searching the server, one retry when the server is down, and refused
 * input. openFromMain waits for MainAct's area table and IP city before opening the screen, then
 * points SetupArea's host and port at the stub server. Results are read from the "url" and "city"
 * preferences and from the weather page.
 */
package com.syvovan.alarm.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovan.alarm.AppTestCase;
import com.syvovan.alarm.MainAct;
import com.syvovan.alarm.R;
import com.syvovan.alarm.tools.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SetupAreaTest extends AppTestCase {
	MainAct main;

	SetupArea openFromMain() {
		main = Robolectric.buildActivity(MainAct.class).setup().get();
		// Waits for the area table and IP city first, so SetupArea opens with its field already
		// filled from cityByIp.
		waitFor(() -> MainAct.areas.containsKey("北京") && MainAct.cityByIp.length() > 0);
		clickPopup(main, R.id.mybutton_setup_area);
		SetupArea setup = launchNext(SetupArea.class);
		// Replaces the host and port set when the screen was created, so searches reach the stub
		// server.
		setup.host = "127.0.0.1";
		setup.port = server.port();
		return setup;
	}

	void query(SetupArea setup, String name) {
		((EditText) setup.findViewById(R.id.start_edit_text)).setText(name);
		setup.findViewById(R.id.query_btn).performClick();
	}

	/** Presses 天气 and returns what the weather page says of today. */
	static String todayOnWeatherPage(MainAct main) {
		main.findViewById(R.id.btnModule4).performClick();
		ListView list = shownList(main);
		// getView builds row 0 directly, with no layout pass needed.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textviewStationName)).getText().toString();
	}

	@Test
	public void cityInTheAreaListIsSavedAndWeatherPageReopens() {
		SetupArea setup = openFromMain();
		assertEquals("深圳", ((EditText) setup.findViewById(R.id.start_edit_text)).getText().toString());
		query(setup, "北京");
		// A city from the area table is stored as its bare code. A searched city below gets a
		// ".shtml" value instead.
		assertEquals("101010100", Util.getPreferences(app, "url"));
		assertEquals("北京", Util.getPreferences(app, "city"));
		assertTrue(setup.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		// Finishing restarts MainAct with "i4", which opens the weather screen.
		assertEquals("i4", next.getStringExtra("firstPage"));
		main = Robolectric.buildActivity(MainAct.class, next).setup().get();
		assertEquals("显示北京天气预报", topText(main));
		assertEquals(7, shownList(main).getAdapter().getCount());

		// Clears the static code left by the previous MainAct before a fresh one reads the stored
		// city.
		MainAct.areacode = "";
		MainAct again = Robolectric.buildActivity(MainAct.class).setup().get();
		String today = todayOnWeatherPage(again);
		assertTrue(today, today.startsWith("白天:晴 温度:12℃"));
	}

	@Test
	public void cityOutsideTheListIsFoundByTheAreaSearch() {
		SetupArea setup = openFromMain();
		query(setup, "苏州");
		// The search runs in the background, so the test waits for the screen to close itself.
		waitFor(setup::isFinishing);
		assertEquals("101190401.shtml", Util.getPreferences(app, "url"));
		assertEquals("苏州", Util.getPreferences(app, "city"));
		String today = todayOnWeatherPage(main);
		assertTrue(today, today.startsWith("白天:多云 温度:13℃ 风向:西北风"));
		assertEquals("定时语音报苏州天气\n点击最右边设置按钮", topText(main));
	}

	@Test
	public void failedSearchRetriesWithoutFreezingTheScreen() throws Exception {
		SetupArea setup = openFromMain();
		// With the server down the search fails, which should lead to a retry.
		server.stop();
		query(setup, "苏州");
		long end = System.currentTimeMillis() + 15000;
		long slowest = 0;
		// Idles the main looper repeatedly until the static retryCount rises. Each idle is timed,
		// so slowest is the longest single stretch of main-thread work.
		while (SetupArea.retryCount == 0 && System.currentTimeMillis() < end) {
			long start = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idle();
			slowest = Math.max(slowest, System.currentTimeMillis() - start);
			Thread.sleep(20);
		}
		assertEquals(1, SetupArea.retryCount);
		assertTrue("screen froze for " + slowest + " ms", slowest < 500);
	}

	@Test
	public void tooShortOrUnknownNamesAreRefused() {
		SetupArea setup = openFromMain();
		// A one-character name is refused at once with a toast, before any search.
		query(setup, "京");
		assertEquals("请输入所在城市名或县名!", ShadowToast.getTextOfLatestToast());
		query(setup, "火星");
		// An unknown name is refused only after the background search, hence the wait. Nothing is
		// stored and the screen stays open.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("未找对对应的地名"));
		assertNull(Util.getPreferences(app, "url"));
		assertTrue(!setup.isFinishing());
	}
}
