package com.syvovan.alarm.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.syvovan.alarm.AppTestCase;
import com.syvovan.alarm.MainAct;
import com.syvovan.alarm.R;
import com.syvovan.alarm.tools.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SetupAreaTest extends AppTestCase {

	SetupArea openFromMain() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		waitFor(() -> MainAct.areas.containsKey("北京") && MainAct.cityByIp.length() > 0);
		clickPopup(main, R.id.mybutton_setup_area);
		SetupArea setup = launchNext(SetupArea.class);
		setup.host = "127.0.0.1";
		setup.port = server.port();
		return setup;
	}

	void query(SetupArea setup, String name) {
		((EditText) setup.findViewById(R.id.start_edit_text)).setText(name);
		setup.findViewById(R.id.query_btn).performClick();
	}

	@Test
	public void cityInTheAreaListIsSavedAndWeatherPageReopens() {
		SetupArea setup = openFromMain();
		assertEquals("深圳", ((EditText) setup.findViewById(R.id.start_edit_text)).getText().toString());
		query(setup, "北京");
		assertEquals("101010100", Util.getPreferences(app, "url"));
		assertEquals("北京", Util.getPreferences(app, "city"));
		assertTrue(setup.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals("i4", next.getStringExtra("firstPage"));
		MainAct main = Robolectric.buildActivity(MainAct.class, next).setup().get();
		assertEquals("显示北京天气预报", ((TextView) main.findViewById(R.id.tip_text_view)).getText().toString());
		assertEquals(7, shownList(main).getAdapter().getCount());
	}

	@Test
	public void cityOutsideTheListIsFoundByTheAreaSearch() {
		SetupArea setup = openFromMain();
		query(setup, "苏州");
		waitFor(setup::isFinishing);
		assertEquals("101190401.shtml", Util.getPreferences(app, "url"));
		assertEquals("苏州", Util.getPreferences(app, "city"));
	}

	@Test
	public void tooShortOrUnknownNamesAreRefused() {
		SetupArea setup = openFromMain();
		query(setup, "京");
		assertEquals("请输入所在城市名或县名!", ShadowToast.getTextOfLatestToast());
		query(setup, "火星");
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("未找对对应的地名"));
		assertNull(Util.getPreferences(app, "url"));
		assertTrue(!setup.isFinishing());
	}
}
