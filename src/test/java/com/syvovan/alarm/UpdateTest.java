/*
 * Tests the download-and-install paths: MainAct's startup version check, the promotion banner on
 * Day7Activity, and a failed UpdateManager download. The stub server's latestVersion and adFlag
 * fields set what each test sees. A successful download is confirmed by waiting for the install
 * intent, then comparing the saved file byte for byte with the one the stub serves.
 */
package com.syvovan.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.syvovan.alarm.weather.Day7Activity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTestCase {

	/** Waits for the install request of a finished download and checks the file against the served one. */
	void assertInstalled(String fileName, String served) throws Exception {
		waitFor(() -> {
			// Peeks without taking, so the install intent stays queued for getNextStartedActivity
			// below.
			Intent next = shadowOf(app).peekNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The same path UpdateManager.apkFile builds for folder "mydownload".
		File apk = new File(new File(Environment.getExternalStorageDirectory(), "mydownload"), fileName);
		assertEquals(apk.getPath(), install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files" + served).toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void newerVersionOnTheServerIsDownloadedAndInstalled() throws Exception {
		// A version above the installed 1.0, which the toast below names, triggers the download.
		server.latestVersion = "2.0";
		Robolectric.buildActivity(MainAct.class).setup();
		assertInstalled("VoiceClock.apk", "/alarm/VoiceClock.apk");
		assertTrue(ShadowToast.showedToast("您的版本是:1.0,有新版本是:2.0,现在正在升级."));
		// The stored server address must still be the stub's after the update check.
		assertEquals("http://127.0.0.1:" + server.port(),
				app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("alarm_pref", null));
	}

	@Test
	public void sameVersionDownloadsNothing() throws Exception {
		Robolectric.buildActivity(MainAct.class).setup();
		// ad_flag being written marks the end of the startup check. The sleep and idle then give
		// any download time to begin, and the asserts require no intent and no toast.
		waitFor(() -> app.getSharedPreferences("preferences", Context.MODE_PRIVATE).contains("ad_flag"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void bannerDownloadsThePromotedApkUnlessTheServerHidesIt() throws Exception {
		// Seeds the version 1.0 run count with 10 before opening Day7Activity, where the banner is
		// then expected to be visible.
		app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("runCount1.0", "10").commit();
		Day7Activity page = Robolectric.buildActivity(Day7Activity.class).setup().get();
		View banner = page.findViewById(R.id.my_ad);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		assertInstalled("uu.apk", "/uu/uuwldh_2784.apk");

		// A new MainAct stores the served "0" as ad_flag, after which a fresh Day7Activity hides
		// the banner.
		server.adFlag = "0";
		Robolectric.buildActivity(MainAct.class).setup();
		waitFor(() -> "0".equals(app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("ad_flag", null)));
		assertEquals(View.GONE, Robolectric.buildActivity(Day7Activity.class).setup().get().findViewById(R.id.my_ad).getVisibility());
	}

	@Test
	public void failedDownloadInstallsNothing() throws Exception {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		// The stub is not expected to serve this file, so the download thread posts a failure.
		new UpdateManager(main, "mydownload", "gone.apk", MainAct.pref + "/alarm/gone.apk").showDownloadDialog("下载中,请稍候...");
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
		// length() is 0 for a file that does not exist, so this passes whether nothing was created
		// or the file is empty.
		assertFalse(new File(new File(Environment.getExternalStorageDirectory(), "mydownload"), "gone.apk").length() > 0);
	}
}
