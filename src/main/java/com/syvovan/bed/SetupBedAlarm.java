/*
 * Shows a form for one bed alarm and saves it as a single delimited string under the tag passed in
 * the launching intent. Time, weekday and vibrate inputs are read only when Save is pressed. Title
 * and music are filled through single-choice dialogs that hold a pending value until confirmed.
 * The music dialog previews each choice through one shared MediaPlayer. Save writes the record to
 * preferences, reads it back for logging and then asks Util to schedule the alarm for that tag.
 */
package com.syvovan.bed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import com.syvovan.alarm.R;
import com.syvovan.alarm.tools.MyLog;
import com.syvovan.alarm.tools.Util;

public class SetupBedAlarm extends Activity {

	/**
	 * Confirmed music index as a decimal string; it is static, so it carries over between openings
	 * of this screen in the same process, and Save reads it rather than the pending choice.
	 */
	public static String musicFlag = "0";

	EditText alarm_title_edit_text = null;
	EditText alarm_memo_edit_text = null;
	EditText alarm_music_edit_text = null;

	CheckBox monOnOff = null;
	CheckBox tuesOnOff = null;
	CheckBox wedOnOff = null;
	CheckBox thurOnOff = null;
	CheckBox friOnOff = null;
	CheckBox satOnOff = null;
	CheckBox sunOnOff = null;
	CheckBox vibrateOnOff = null;

	/**
	 * Music choice made inside the open dialog, copied to musicFlag only on confirm.
	 */
	String musicFlagTemp = "0";

	/**
	 * Preview player; each new pick releases the previous one first, so at most one preview plays.
	 */
	MediaPlayer mp = null;

	TimePicker timePicker = null;
	Button back_btn = null;
	Button save_btn = null;
	Button choose_title_btn = null;

	/**
	 * Title picked in the open dialog, written to the title field only on confirm.
	 */
	String titleFlagTemp = "";

	/**
	 * Preferences key for this alarm; it stays empty when the intent carries no extras.
	 */
	String newTag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bed_setup);
		{
			this.titleFlagTemp = this.getResources().getStringArray(R.array.titleArray)[0];

		}
		{
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				newTag = bundle.getString("newTag");
			}
		}
		{
			monOnOff = (CheckBox) findViewById(R.id.monOnOff);
			tuesOnOff = (CheckBox) findViewById(R.id.tuesOnOff);
			wedOnOff = (CheckBox) findViewById(R.id.wedOnOff);
			thurOnOff = (CheckBox) findViewById(R.id.thurOnOff);
			friOnOff = (CheckBox) findViewById(R.id.friOnOff);
			satOnOff = (CheckBox) findViewById(R.id.satOnOff);
			sunOnOff = (CheckBox) findViewById(R.id.sunOnOff);
			vibrateOnOff = (CheckBox) findViewById(R.id.vibrateOnOff);
			alarm_title_edit_text = (EditText) findViewById(R.id.alarm_title_edit_text);
			alarm_memo_edit_text = (EditText) findViewById(R.id.alarm_memo_edit_text);
			alarm_music_edit_text = (EditText) findViewById(R.id.alarm_music_edit_text);
			// No input type means no keyboard, so the music field is filled only through
			// chooseMusic.
			alarm_music_edit_text.setInputType(InputType.TYPE_NULL);
		}

		timePicker = (TimePicker) findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		// The form opens at 07:30 in 24-hour view.
		timePicker.setCurrentHour(7);
		timePicker.setCurrentMinute(30);
		{
			alarm_music_edit_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseMusic();
				}
			});
			// The focus listener opens the chooser on the tap that focuses the field, and the
			// click listener covers later taps while it already has focus.
			alarm_music_edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						chooseMusic();
					}
				}
			});
		}
		{
			choose_title_btn = (Button) findViewById(R.id.choose_title_btn);
			choose_title_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(SetupBedAlarm.this);
					builder.setIcon(R.drawable.icon);
					builder.setTitle("选择闹钟标题");
					// Each opening starts from the preselected first title.
					titleFlagTemp = getResources().getStringArray(R.array.titleArray)[0];
					builder.setSingleChoiceItems(R.array.titleArray, 0, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// The index comes from the same array that supplies the list items, so
							// it always stays in range.
							titleFlagTemp = getResources().getStringArray(R.array.titleArray)[which];
						}
					});
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							alarm_title_edit_text.setText(titleFlagTemp);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});

					Dialog dlg = builder.create();
					dlg.show();

				}
			});
		}
		{
			back_btn = (Button) findViewById(R.id.back_btn);
			back_btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});
		}
		{
			save_btn = (Button) findViewById(R.id.save_btn);
			save_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String result = "";

					// Time and checkboxes are read here, not tracked as they change, so the saved
					// values are whatever the form shows at the moment of the tap.
					int hour = timePicker.getCurrentHour();
					int minute = timePicker.getCurrentMinute();
					String music = musicFlag;
					String vibrateOnOff = "0";
					// The local strings shadow the checkbox fields, so the fields need the
					// SetupBedAlarm.this prefix.
					if (SetupBedAlarm.this.vibrateOnOff.isChecked()) {
						vibrateOnOff = "1";
					}

					String monOnOff = "0";
					String tuesOnOff = "0";
					String wedOnOff = "0";
					String thurOnOff = "0";
					String friOnOff = "0";
					String satOnOff = "0";
					String sunOnOff = "0";
					if (SetupBedAlarm.this.monOnOff.isChecked()) {
						monOnOff = "1";
					}
					if (SetupBedAlarm.this.tuesOnOff.isChecked()) {
						tuesOnOff = "1";
					}
					if (SetupBedAlarm.this.wedOnOff.isChecked()) {
						wedOnOff = "1";
					}
					if (SetupBedAlarm.this.thurOnOff.isChecked()) {
						thurOnOff = "1";
					}
					if (SetupBedAlarm.this.friOnOff.isChecked()) {
						friOnOff = "1";
					}
					if (SetupBedAlarm.this.satOnOff.isChecked()) {
						satOnOff = "1";
					}
					if (SetupBedAlarm.this.sunOnOff.isChecked()) {
						sunOnOff = "1";
					}
					String title = alarm_title_edit_text.getText().toString();
					if (title == null) {
						title = "";
					}
					String memo = alarm_memo_edit_text.getText().toString();
					if (memo == null) {
						memo = "";
					}
					// Fields are joined by the two-character separator in this order: tag, hour,
					// minute, seven weekday flags Monday to Sunday, vibrate, music, title, memo.
					// For tag t1 at 7:05 with Monday and Friday checked, vibrate on, music 2,
					// title Wake and an empty memo, the result is
					// t1~`7~`5~`1,0,0,0,1,0,0~`1~`2~`Wake~`. Hour and minute are not zero-padded.
					String alarmTag = newTag;

					result += alarmTag;
					result += "~`";
					result += hour;
					result += "~`";
					result += minute;
					result += "~`";
					result += monOnOff + "," + tuesOnOff + "," + wedOnOff + "," + thurOnOff + "," + friOnOff + "," + satOnOff + "," + sunOnOff;
					result += "~`";
					result += vibrateOnOff;
					result += "~`";
					result += music;
					result += "~`";
					result += title;
					result += "~`";
					result += memo;

					// Saving a second time overwrites the same key, and the screen stays open
					// afterward.
					Util.setPreferences(SetupBedAlarm.this, alarmTag, result);
					String alarm = Util.getPreferences(SetupBedAlarm.this, alarmTag);
					MyLog.d(alarm);
					Util.setAlarmTime(SetupBedAlarm.this, alarmTag, true, true);
				}
			});
		}
	}

	public void chooseMusic() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("设置背景音乐");

		String oldValue = musicFlag;
		int oldValueInt = 0;
		try {
			if (oldValue == null) {
				Log.d("myself", "oldValue is null");
			}
			// If musicFlag does not parse, the error is logged and the dialog preselects item 0.
			oldValueInt = new Integer(oldValue);
		} catch (Exception e) {
			Log.d("myself", "" + e);
		}
		// start from the preselected item so confirming without a new choice keeps it
		musicFlagTemp = String.valueOf(oldValueInt);
		builder.setSingleChoiceItems(R.array.musicFlag, oldValueInt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				musicFlagTemp = whichButton + "";

				// The pending index string is mapped by Util to a raw resource id for
				// MediaPlayer.create.
				int musicId = Util.transMusicId(musicFlagTemp);
				if (mp != null) {
					try {
						mp.stop();
						mp.reset();
						mp.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mp = MediaPlayer.create(SetupBedAlarm.this, musicId);

				mp.start();
				MyLog.d("choose:" + musicFlagTemp + " musicId:" + musicId);
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Only confirmation commits the pending choice; Cancel leaves musicFlag as it was.
				musicFlag = musicFlagTemp;
				// musicFlag was set from a list position in the same array, so indexing it shows
				// the matching label.
				alarm_music_edit_text.setText(SetupBedAlarm.this.getResources().getStringArray(R.array.musicFlag)[new Integer(musicFlag)]);
				if (mp != null) {
					try {
						mp.stop();
						mp.reset();
						mp.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (mp != null) {
					try {
						mp.stop();
						mp.reset();
						mp.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Back or a tap outside stops the preview as Cancel does.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (mp != null) {
					mp.release();
				}
			}
		});
		Dialog dlg = builder.create();
		dlg.show();
	}

	// Leaving the screen stops any preview still playing.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mp != null) {
			mp.release();
		}
	}
}
