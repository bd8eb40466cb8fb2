/*
 * Launches MainAct in Robolectric against the stub server. It waits for the shown list to get its
 * adapter, lays the list out, then prints the text of each text view in the window.
 */
package com.syvovan.alarm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start: launches MainAct in Robolectric, with the server stand-in, and prints its screen. */
public class Start extends AppTestCase {

	@Test
	public void start() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		ListView list = (ListView) shown(main, R.id.stationList);
		waitFor(() -> list.getAdapter() != null);
		layout(list);
		System.out.println("== MainAct ==");
		print(main.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first. Any TextView, including Button and EditText subclasses,
	 * prints its class name and text. Other leaves print nothing.
	 */
	static void print(View v) {
		if (v instanceof TextView) {
			System.out.println(v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
