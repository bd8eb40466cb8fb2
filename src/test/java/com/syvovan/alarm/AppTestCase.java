package com.syvovan.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovan.alarm.tools.Util;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Host set-up shared by the tests: the server stand-in on this machine and Robolectric's gaps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer server;
	protected Application app;
	/** How many times a ring was loaded into a MediaPlayer. */
	protected final AtomicInteger ringsLoaded = new AtomicInteger();

	@Before
	public void setUpHost() throws Exception {
		// MainAct embeds its screens with LocalActivityManager, which fails on SDK 35 under Robolectric
		// while this flag is on (its ActivityThread has no system context).
		final FeatureFlags real = new FeatureFlagsImpl();
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS",
				Proxy.newProxyInstance(FeatureFlags.class.getClassLoader(), new Class<?>[] { FeatureFlags.class },
						(proxy, method, args) -> method.getName().equals("sandboxActivitySdkBasedContext") ? false
								: method.invoke(real, args)));
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ringsLoaded.incrementAndGet();
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
		server = new StubServer(new File("stubs/server"), 0);
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
				.putString("alarm_pref", "http://127.0.0.1:" + server.port()).commit();
		MainAct.pref = "http://127.0.0.1:" + server.port();
		MainAct.areacode = "";
		MainAct.cityByIp = "";
	}

	@After
	public void tearDownHost() throws Exception {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for work that background threads post. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Builds the activity that the app asked to start last, with the intent that it gave. */
	protected <T extends Activity> T launchNext(Class<T> type) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The list that MainAct's container shows, with its rows laid out once loaded. */
	protected static ListView shownList(MainAct main) {
		ListView list = (ListView) shown(main, R.id.stationList);
		waitFor(() -> list.getAdapter() != null);
		layout(list);
		return list;
	}

	protected ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Whether AlarmManager holds a live (not cancelled) broadcast for this action. */
	protected boolean willFire(String action) {
		return liveAlarm(action) != null;
	}

	/** The live (not cancelled) alarm that AlarmManager holds for this action, or null. */
	protected ShadowAlarmManager.ScheduledAlarm liveAlarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())
					&& !shadowOf(alarm.operation).isCanceled()) {
				return alarm;
			}
		}
		return null;
	}

	/** Presses a button of the dialog shown last. */
	protected static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Deletes row 1 of a shown alarm list through its confirm dialog; checks the record, its alarm and the main screen. */
	protected void deleteRow1(MainAct main, ListView list, String tag) {
		assertTrue(willFire(tag));
		list.getChildAt(1).findViewById(R.id.rightDeleteImageButton).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNull(Util.getPreferences(app, tag));
		assertFalse(willFire(tag));
		waitFor(() -> "操作成功".equals(topText(main)));
	}

	/** Opens the settings popup from the main screen and presses one of its buttons. */
	protected static void clickPopup(MainAct main, int id) {
		main.findViewById(R.id.btnSetting).performClick();
		assertTrue(main.popupWindow.isShowing());
		main.myView.findViewById(id).performClick();
		assertFalse(main.popupWindow.isShowing());
	}

	/** The tip that MainAct shows above its container. */
	protected static String topText(MainAct main) {
		return ((TextView) main.findViewById(R.id.tip_text_view)).getText().toString();
	}

	/** A view of the screen that MainAct shows in its container. */
	protected static View shown(MainAct main, int id) {
		return ((ViewGroup) main.findViewById(R.id.containerBody)).getChildAt(0).findViewById(id);
	}

	/**
	 * Uses a screen's music chooser three times: previews item 2 and confirms, previews item 3 and
	 * leaves with Back, then confirms without a tap. Item 2 stays chosen, and Back stops its preview.
	 */
	protected static void chooseMusicThrice(Activity screen, Runnable open, Supplier<String> chosen) {
		open.run();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog.getListView()).performItemClick(2);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		String first = chosen.get();
		open.run();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog.getListView()).performItemClick(3);
		MediaPlayer preview = ReflectionHelpers.getField(screen, "mp");
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.END, shadowOf(preview).getState());
		open.run();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(first, chosen.get());
	}

	/** Uses the music chooser of the add screen (row 0 of an alarm list) and of the edit screen (row 1) three times each. */
	protected void chooseMusicOnAddAndEdit(ListView list, Class<? extends Activity> add, Class<? extends Activity> edit) {
		for (Class<? extends Activity> type : Arrays.asList(add, edit)) {
			list.getChildAt(type == add ? 0 : 1).findViewById(R.id.rightImageButton).performClick();
			Activity screen = launchNext(type);
			TextView field = (TextView) screen.findViewById(R.id.alarm_music_edit_text);
			chooseMusicThrice(screen, field::performClick, () -> field.getText().toString());
		}
	}

	/** Lays out a list so that its rows exist as views. */
	protected static void layout(ListView list) {
		list.measure(1000, 4000);
		list.layout(0, 0, 1000, 4000);
	}
}
