/*
 * Schedules a one-off countdown alarm from a screen where the user picks a date in a date dialog,
 * a time on a 24-hour picker, a title and a sound from single-choice lists, a vibrate checkbox and
 * a memo. Saving joins these fields into one "~`"-separated record, stores it in preferences under
 * the tag from the launching intent, then passes that tag to Util.setAlarmTimeCount. The chosen
 * date is kept both as text in the date field and as myDate, which the date dialog reopens on. The
 * confirmed sound index lives in the static musicFlag, shared by every instance, and previews play
 * through the single MediaPlayer field mp.
 */
package com.syvovan.count;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.syvovan.alarm.R;
import com.syvovan.alarm.tools.MyLog;
import com.syvovan.alarm.tools.PlaySoundThread;
import com.syvovan.alarm.tools.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SetupCountAlarm extends Activity {
	/**
	 * Index of the confirmed sound within R.array.musicFlag, as a string; being static, it carries
	 * into later openings of this screen, and save writes it as is.
	 */
	public static String musicFlag = "0";
	EditText alarm_date_edit_text;
	CheckBox vibrateOnOff;
	EditText alarm_title_edit_text;
	EditText alarm_memo_edit_text;
	EditText alarm_music_edit_text;
	PlaySoundThread myPlay;
	MediaPlayer mp = null;

	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	/**
	 * Date the date dialog opens on; starts as now and is replaced by each date the user sets.
	 */
	Date myDate = new Date();
	/**
	 * Sound picked in the open dialog but not yet confirmed; only the OK button copies it into
	 * musicFlag.
	 */
	String musicFlagTemp = "0";
	TimePicker timePicker = null;
	Button back_btn = null;
	Button save_btn = null;
	Button choose_title_btn = null;
	String titleFlagTemp = "";
	/**
	 * Preferences key for this alarm, read from the "newTag" extra; stays empty when the intent
	 * carries no extras.
	 */
	String newTag = "";

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {

			String yearStr = year + "";
			// DatePicker months run 0 to 11, so one is added, then padded by prefixing "0" and
			// keeping the last two characters: month 2 gives "03", month 11 gives "012" and then
			// "12".
			String monthStr = "0" + (month + 1);
			monthStr = monthStr.substring(monthStr.length() - 2);
			String dayStr = "0" + day;
			dayStr = dayStr.substring(dayStr.length() - 2);

			alarm_date_edit_text.setText(yearStr + "-" + monthStr + "-" + dayStr);
			// Parsing the compact yyyyMMdd form keeps myDate in step with the text; if parsing
			// fails, myDate keeps its previous value while the text has already changed.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			try {
				myDate = sdf.parse(yearStr + monthStr + dayStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.count_setup);

		titleFlagTemp = this.getResources().getStringArray(R.array.titleArray)[0];

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			newTag = bundle.getString("newTag");
		}

		alarm_date_edit_text = (EditText) findViewById(R.id.alarm_date_edit_text);
		vibrateOnOff = (CheckBox) findViewById(R.id.vibrateOnOff);
		alarm_title_edit_text = (EditText) findViewById(R.id.alarm_title_edit_text);
		alarm_memo_edit_text = (EditText) findViewById(R.id.alarm_memo_edit_text);
		alarm_music_edit_text = (EditText) findViewById(R.id.alarm_music_edit_text);
		// TYPE_NULL keeps the soft keyboard away, so the field only serves to open the sound
		// dialog.
		alarm_music_edit_text.setInputType(InputType.TYPE_NULL);
		timePicker = (TimePicker) findViewById(R.id.timePicker);

		String nowHourStr = Util.GetCurDatetime("HH", 300000);
		String nowMinuteStr = Util.GetCurDatetime("mm", 300000);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(new Integer(nowHourStr));
		timePicker.setCurrentMinute(new Integer(nowMinuteStr));

		alarm_music_edit_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseMusic();

			}
		});

		// Opening on focus as well as on click means reaching the field either way shows the
		// dialog.
		alarm_music_edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					chooseMusic();
				}
			}
		});

		choose_title_btn = (Button) findViewById(R.id.choose_title_btn);
		choose_title_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder titleBuilder = new AlertDialog.Builder(SetupCountAlarm.this);
				// 设置图标，这里用的一个本地的资源
				titleBuilder.setIcon(R.drawable.icon);
				// 设置标题
				titleBuilder.setTitle("选择闹钟标题");
				// Each opening starts from the preselected first title.
				titleFlagTemp = getResources().getStringArray(R.array.titleArray)[0];
				// 设置初始选项
				titleBuilder.setSingleChoiceItems(R.array.titleArray, 0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						titleFlagTemp = getResources().getStringArray(R.array.titleArray)[which];

					}
				});
				// 设置确定按钮
				titleBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alarm_title_edit_text.setText(titleFlagTemp);

					}
				});
				titleBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				Dialog titleDialog = titleBuilder.create();
				titleDialog.show();
			}
		});

		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Save path: gather all fields, resolve the date, reject past times, then store
				// and schedule.
				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();
				String music = musicFlag;
				String vibrateOnOffValue;
				if (vibrateOnOff.isChecked()) {
					vibrateOnOffValue = "1";
				} else {
					vibrateOnOffValue = "0";

				}
				String title = alarm_title_edit_text.getText().toString();
				if (title == null) {
					title = "";
				}
				String memo = alarm_memo_edit_text.getText().toString();
				if (memo == null) {
					memo = "";
				}

				String date = alarm_date_edit_text.getText().toString();
				// An untouched date field means today, formatted to match the yyyy-MM-dd part of
				// the parse pattern below.
				if (date == null || date.length() == 0) {
					date = Util.GetCurDatetime("yyyy-MM-dd");
				}

				// Hour and minute go in unpadded, which the single-letter H:m:s pattern accepts:
				// hour 9 and minute 5 give "9:5:0".
				Date nowDate = Util.getDatetimeFromStr(date + " " + hour + ":" + minute + ":" + "0", "yyyy-MM-dd H:m:s");
				// A null result means the text could not be parsed, so nothing is stored.
				if (nowDate == null) {
					Toast.makeText(SetupCountAlarm.this, "日期格式错误", Toast.LENGTH_LONG).show();

				} else {
					long alarmTimeMills = nowDate.getTime();
					long now = new Date().getTime();
					// Only a moment strictly after now passes; a time equal to now is rejected as
					// well.
					if (alarmTimeMills <= now) {
						Toast.makeText(SetupCountAlarm.this, "不能小于现在的时间", Toast.LENGTH_LONG).show();

					} else {
						String alarmTag = newTag; // 定义闹钟key
						// Record layout in order: tag, hour, minute, date, vibrate flag "1" or
						// "0", sound index, title, memo.
						String result = alarmTag;

						result += "~`";
						result += hour;
						result += "~`";
						result += minute;
						result += "~`";
						result += date;
						result += "~`";
						result += vibrateOnOffValue;
						result += "~`";
						result += music;
						result += "~`";
						result += title;
						result += "~`";
						result += memo;
						Util.setPreferences(SetupCountAlarm.this, alarmTag, result);

						// The record is read back only to log what was stored.
						String ok = Util.getPreferences(SetupCountAlarm.this, alarmTag);
						MyLog.d(ok);
						// Scheduling runs only after the record is stored, and receives just the
						// tag.
						Util.setAlarmTimeCount(SetupCountAlarm.this, alarmTag, true);

					}

				}

			}
		});

		alarm_date_edit_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Seeding from myDate makes the dialog reopen on the last chosen date, or on today
				// before any choice.
				dateAndTime.setTime(myDate);
				DatePickerDialog dlg = new DatePickerDialog(SetupCountAlarm.this, dateSetListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
						dateAndTime.get(Calendar.DAY_OF_MONTH));

				dlg.show();

			}
		});

		alarm_date_edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dateAndTime.setTime(myDate);
					DatePickerDialog dlg = new DatePickerDialog(SetupCountAlarm.this, dateSetListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
							dateAndTime.get(Calendar.DAY_OF_MONTH));

					dlg.show();
				}
			}
		});

		alarm_date_edit_text.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The input type is cleared only while the touch is handled, so the field's own
				// touch handling still moves focus and fires the click without raising the
				// keyboard; the type is then restored, the cursor put at the end, and returning
				// true consumes the event.
				int inType = alarm_date_edit_text.getInputType();
				alarm_date_edit_text.setInputType(InputType.TYPE_NULL);
				alarm_date_edit_text.onTouchEvent(event);
				alarm_date_edit_text.setInputType(inType);
				alarm_date_edit_text.setSelection(alarm_date_edit_text.getText().length());

				return true;
			}
		});

	}

	/**
	 * Shows the sound list preselected on the current musicFlag, plays a preview on each tap, and
	 * on OK commits the pick and shows its label; every exit tries to release the preview player.
	 */
	public void chooseMusic() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SetupCountAlarm.this);

		// 设置图标，这里用的一个本地的资源
		builder.setIcon(R.drawable.icon);
		// 设置标题
		builder.setTitle("设置背景音乐");
		String oldValue = musicFlag;
		int oldValueInt = 0;
		try {
			if (oldValue == null) {
				Log.d("myself", "oldValue is null");
			}
			// A null or non-numeric musicFlag is logged and falls back to index 0.
			oldValueInt = new Integer(oldValue);
		} catch (Exception e) {
			Log.d("myself", e + "");
		}
		// start from the preselected item so confirming without a new choice keeps it
		musicFlagTemp = String.valueOf(oldValueInt);

		// 设置初始选项
		builder.setSingleChoiceItems(R.array.musicFlag, oldValueInt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				musicFlagTemp = which + "";

				// Util.transMusicId turns the list index into the resource id passed to
				// MediaPlayer.create.
				int musicId = Util.transMusicId(musicFlagTemp);
				// Each new tap tears down the previous preview, so only one sound plays at a time.
				if (mp != null) {
					try {
						mp.stop();
						mp.reset();
						mp.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mp = MediaPlayer.create(SetupCountAlarm.this, musicId);
				mp.start();
				MyLog.d("choose:" + musicFlagTemp + " musicId:" + musicId);
			}
		});

		// 设置确定按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				musicFlag = musicFlagTemp;
				// The field shows the label at the same index in R.array.musicFlag that the dialog
				// listed.
				alarm_music_edit_text.setText(getResources().getStringArray(R.array.musicFlag)[new Integer(musicFlag)]);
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
			public void onClick(DialogInterface dialog, int which) {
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
		Dialog dialog = builder.create();
		dialog.show();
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
