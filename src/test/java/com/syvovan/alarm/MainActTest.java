package com.syvovan.alarm;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActTest extends AppTestCase {

	@Test
	public void startShowsWakeUpListWithAddRow() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		assertEquals("起床类的闹钟", ((TextView) main.findViewById(R.id.tip_text_view)).getText().toString());
		ListView list = (ListView) shown(main, R.id.stationList);
		waitFor(() -> list.getAdapter() != null);
		layout(list);
		assertEquals(1, list.getAdapter().getCount());
		TextView row0 = (TextView) list.getChildAt(0).findViewById(R.id.textviewStationName);
		assertEquals("添加起床类闹钟,点击右边+号", row0.getText().toString());
		waitFor(() -> MainAct.areas.containsKey("北京") && "深圳".equals(MainAct.cityByIp));
	}
}
