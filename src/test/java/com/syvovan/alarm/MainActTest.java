/*
 * Drives MainAct under Robolectric against the stub server from AppTestCase. The tests cover the
 * start screen, the four module buttons, the settings popup's ring-count and ring-music dialogs,
 * and the silence button. Checks go through the top tip text, the shown list, stored preferences,
 * the ringsLoaded counter and the text-to-speech and toast shadows.
 */
package com.syvovan.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovan.alarm.tools.PlaySoundThread;
import com.syvovan.alarm.tools.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class MainActTest extends AppTestCase {

	String addRowText(MainAct main) {
		ListView list = shownList(main);
		// Row 0 of each alarm list is the add row, and this reads its label.
		return ((TextView) list.getChildAt(0).findViewById(R.id.textviewStationName)).getText().toString();
	}

	@Test
	public void startShowsWakeUpListWithAddRow() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		assertEquals("起床类的闹钟", topText(main));
		assertEquals(1, shownList(main).getAdapter().getCount());
		assertEquals("添加起床类闹钟,点击右边+号", addRowText(main));
		// The start also runs background lookups. This waits until MainAct.areas and cityByIp,
		// which setUpHost cleared, are filled in.
		waitFor(() -> MainAct.areas.containsKey("北京") && "深圳".equals(MainAct.cityByIp));
	}

	@Test
	public void moduleButtonsShowTheirScreens() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(R.id.btnModule2).performClick();
		assertEquals("如泡面等一次性的闹钟", topText(main));
		assertEquals("添加倒计时闹钟,点击右边+号", addRowText(main));
		main.findViewById(R.id.btnModule3).performClick();
		assertEquals("一年月一次:如生日,月还款", topText(main));
		assertEquals("添加每年月类闹钟,点击右边+号", addRowText(main));
		main.findViewById(R.id.btnModule4).performClick();
		assertTrue(topText(main).startsWith("定时语音报"));
		// The weather screen lists seven rows and has no add row.
		assertEquals(7, shownList(main).getAdapter().getCount());
		main.findViewById(R.id.btnModule1).performClick();
		assertEquals("起床类的闹钟", topText(main));
		assertEquals("添加起床类闹钟,点击右边+号", addRowText(main));
	}

	@Test
	public void ringCountDialogStoresTheCount() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		clickPopup(main, R.id.mybutton_play_count);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.play_music_count_edittext)).setText("3");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The count is stored as the text typed, "3".
		assertEquals("3", Util.getPreferences(app, "ringCount"));
	}

	void chooseRing(MainAct main, int ring, int button) {
		clickPopup(main, R.id.mybutton_play_music);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		int before = ringsLoaded.get();
		// Tapping an item previews it, which loads exactly one ring before any button is pressed.
		// The button alone decides whether the choice is stored.
		shadowOf(dialog.getListView()).performItemClick(ring);
		assertEquals(before + 1, ringsLoaded.get());
		clickDialog(button);
	}

	@Test
	public void ringMusicIsStoredOnOkOnly() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		chooseRing(main, 4, DialogInterface.BUTTON_POSITIVE);
		// The positive button stores the tapped index as text.
		assertEquals("4", Util.getPreferences(app, "ringMusic"));
		chooseRing(main, 2, DialogInterface.BUTTON_NEGATIVE);
		// The negative button leaves the earlier choice of "4" in place, even though ring 2 was
		// previewed.
		assertEquals("4", Util.getPreferences(app, "ringMusic"));
	}

	@Test
	public void ringChooserKeepsTheChoiceAndStopsItsPreview() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		// The chooser's result is read back from the ringMusic preference.
		chooseMusicThrice(main, () -> clickPopup(main, R.id.mybutton_play_music), () -> Util.getPreferences(app, "ringMusic"));
	}

	@Test
	public void silenceStopsRingAndWeatherSpeech() {
		// Mimics the page opened by a weather alarm. firstPage "i4" selects the weather screen.
		Intent fromAlarm = new Intent(app, MainAct.class).putExtra("from_activity", "alarm,com.syvovan.alarm.weather1")
				.putExtra("firstPage", "i4");
		MainAct main = Robolectric.buildActivity(MainAct.class, fromAlarm).setup().get();
		// Waits until the weather list has loaded before speech and silence.
		shownList(main);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// A PlaySoundThread is constructed before the press, so its static stopFlag can be checked
		// afterwards.
		new PlaySoundThread(main, null);
		main.findViewById(R.id.btnSlient).performClick();
		// Idling runs whatever the click posted to the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PlaySoundThread.stopFlag);
		assertTrue(shadowOf(tts).isStopped());
		assertEquals("如要停止正在播放的闹铃音,请按此按钮.", ShadowToast.getTextOfLatestToast());
	}
}
