/*
 * Edits one stored countdown alarm, found by the tag in the launching intent's "alarmTag" extra.
 * onCreate wires the views and listeners, reads the record with Util.getPreferences, parses it
 * with CountBean.getCountFromString and fills the date, vibrate box, title, memo, time picker and
 * music label from it. The date field opens a picker seeded from myDate, the music field opens
 * chooseMusic, which previews tracks through the shared MediaPlayer mp, and the title button picks
 * from a string array. Save checks the chosen moment, joins the fields with "~`" into one string,
 * writes it back under the record's tag and passes the tag to Util.setAlarmTimeCount.
 */
package com.syvovan.count;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.syvovan.alarm.R;
import com.syvovan.alarm.tools.MyLog;
import com.syvovan.alarm.tools.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SetupCountAlarmUpdate extends Activity {
    /**
     * Static, but reset to "0" in onCreate before the record loads. The save button reads it
     * directly.
     */
    public static String musicFlag = "0";
    /**
     * Holds the music index picked in the dialog until its positive button copies it into
     * musicFlag, so Cancel leaves musicFlag as it was.
     */
    String musicFlagTemp = "0";
    /**
     * Preview player shared by chooseMusic's listeners and onDestroy; each new selection releases
     * the previous player before creating the next one.
     */
    MediaPlayer mp = null;
    /**
     * Scratch calendar used only to split myDate into year, month and day for the date picker.
     */
    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
    /**
     * Day the date picker opens on; replaced by the record's day in onCreate and by each day the
     * user sets.
     */
    Date myDate = new Date();
    TimePicker timePicker = null;
    Button back_btn = null;
    Button save_btn = null;
    Button choose_title_btn = null;
    CheckBox vibrateOnOff;
    EditText alarm_date_edit_text;
    EditText alarm_title_edit_text;
    EditText alarm_memo_edit_text;
    EditText alarm_music_edit_text;
    CountBean countBean = null;
    /**
     * True only when the stored string for alarmTag parsed into a CountBean; the save button
     * refuses to run otherwise.
     */
    boolean getValueOK = false;
    /**
     * Comes from the intent extra and becomes the first field of the saved string, while the
     * preference key itself comes from countBean.alarmTag.
     */
    String alarmTag = "";
    /**
     * Pending title choice, copied into the title field only when the dialog's positive button is
     * pressed.
     */
    String titleFlagTemp = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.count_setup);
        // An alarm whose music fails to load saves the first track, not an earlier alarm's.
        musicFlag = "0";

        // First entry of titleArray, matching index 0, which the title dialog preselects.
        titleFlagTemp = this.getResources().getStringArray(R.array.titleArray)[0];

        vibrateOnOff = (CheckBox) findViewById(R.id.vibrateOnOff);
        alarm_date_edit_text = (EditText) findViewById(R.id.alarm_date_edit_text);
        alarm_title_edit_text = (EditText) findViewById(R.id.alarm_title_edit_text);
        alarm_memo_edit_text = (EditText) findViewById(R.id.alarm_memo_edit_text);
        alarm_music_edit_text = (EditText) findViewById(R.id.alarm_music_edit_text);

        // TYPE_NULL keeps the soft keyboard from opening, so the field acts as a trigger for the
        // music dialog rather than taking typed text.
        alarm_music_edit_text.setInputType(InputType.TYPE_NULL);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        // 点击之后选择音乐
        alarm_music_edit_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMusic();
            }
        });
        // Focus opens the chooser as well as a click, so reaching the field by focus also shows
        // it.
        alarm_music_edit_text.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    chooseMusic();
                }
            }
        });
        choose_title_btn = (Button) findViewById(R.id.choose_title_btn);
        choose_title_btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new Builder(SetupCountAlarmUpdate.this);
                builder.setIcon(R.drawable.icon);
                builder.setTitle("选择闹钟标题");
                // Each opening starts from the preselected first title.
                titleFlagTemp = getResources().getStringArray(R.array.titleArray)[0];
                // Preselects index 0 and stores the tapped entry's text, not its index, since the
                // title is saved as text.
                builder.setSingleChoiceItems(R.array.titleArray, 0,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                titleFlagTemp = getResources().getStringArray(R.array.titleArray)[whichButton];
                            }
                        });
                builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alarm_title_edit_text.setText(titleFlagTemp);
                    }

                });
                builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                Dialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        // 返回按钮
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // 保存按钮
        save_btn = (Button) findViewById(R.id.save_btn);
        save_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Save needs the record loaded in onCreate, whose tag it writes under.
                if (!getValueOK) {
                    Toast.makeText(SetupCountAlarmUpdate.this, "参数错误.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The picker reports hour 0-23 and minute 0-59; both go into the record unpadded.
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
                if (date == null) {
                    date = Util.GetCurDatetime("yyyy-MM-dd");
                }

                // Unpadded values suit the "H:m:s" part of the pattern: hour 9 and minute 5 give
                // "<date> 9:5:0".
                Date nowDate = Util.getDatetimeFromStr(date + " " + hour + ":" + minute + ":" + "0", "yyyy-MM-dd H:m:s");
                // A null parse result stops the save with a format-error toast, so nothing is
                // written.
                if (nowDate == null) {
                    Toast.makeText(SetupCountAlarmUpdate.this, "日期格式错误", Toast.LENGTH_LONG).show();
                    return;
                }
                long alarmTimeMills = nowDate.getTime();
                long now = new Date().getTime();
                // A moment equal to now is rejected as well as one in the past.
                if (alarmTimeMills <= now) {
                    Toast.makeText(SetupCountAlarmUpdate.this, "不能小于现在的时间", Toast.LENGTH_LONG).show();
                    return;
                }

                // Record layout is tag, hour, minute, date, vibrate flag, music index, title,
                // memo, eight fields joined by "~`": tag "a1", 9:05, vibrate on, music "2", title
                // "Meet" and empty memo give "a1~`9~`5~`<date>~`1~`2~`Meet~`".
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
                MyLog.d("save result:" + result);

                // The write uses the key from countBean, so saving relies on a record having
                // loaded in onCreate.
                Util.setPreferences(SetupCountAlarmUpdate.this, countBean.alarmTag, result);
                // 测试读出放入的值
                String ok = Util.getPreferences(SetupCountAlarmUpdate.this, countBean.alarmTag);
                MyLog.d(ok);

                // Passes true with the tag; the activity stays open afterwards, since finish is
                // not called here.
                Util.setAlarmTimeCount(SetupCountAlarmUpdate.this, countBean.alarmTag, true);
            }
        });

        // 参数
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras nothing loads, getValueOK stays false and save shows the parameter-error
        // toast.
        if (bundle != null) {
            alarmTag = bundle.getString("alarmTag");
            MyLog.d("alarmTag:" + alarmTag);

            String params = Util.getPreferences(this, alarmTag);
            countBean = CountBean.getCountFromString(params);
            if (countBean != null) {
                getValueOK = true;
                // 恢复存入的值
                try {
                    alarm_date_edit_text.setText(countBean.alarmDay);
                    // The fixed time only fills out the string for the date-time pattern; myDate
                    // is used only for its year, month and day. A null result falls back to the
                    // current moment so the picker still has a date.
                    myDate = Util.getDatetimeFromStr(countBean.alarmDay + "  12:34:56", "yyyy-MM-dd HH:mm:ss");
                    if (myDate == null) {
                        MyLog.d("myDate is null");
                        myDate = new Date();
                    } else
                        MyLog.d("myDate:" + myDate);
                    // Only "1" checks the box; any other stored value leaves it unchecked.
                    if (countBean.alarmVibrate.equals("1")) {
                        vibrateOnOff.setChecked(true);
                    } else {
                        vibrateOnOff.setChecked(false);
                    }

                    alarm_title_edit_text.setText(countBean.alarmTitle);
                    alarm_memo_edit_text.setText(countBean.alarmMemo);
                    alarm_music_edit_text = (EditText) findViewById(R.id.alarm_music_edit_text);

                    MyLog.d("new Integer(CountBean.alarmHour).intValue():" + new Integer(countBean.alarmHour).intValue());
                    // A non-numeric hour or minute throws NumberFormatException into the catch
                    // below, leaving the later fields, including the music label, unset.
                    timePicker.setCurrentHour(new Integer(countBean.alarmHour).intValue());
                    timePicker.setCurrentMinute(new Integer(countBean.alarmMinute).intValue());
                    // A non-numeric or out-of-range index throws, and the catch blocks below take
                    // it. Fields already set stay filled, and musicFlag keeps the "0" set in
                    // onCreate because it is assigned only after the label lookup succeeds.
                    int alarmMusicIndex = new Integer(countBean.alarmMusic);
                    String[] musicFlagArr = this.getResources().getStringArray(R.array.musicFlag);
                    // The record stores the music as an index into the musicFlag array, which
                    // supplies the label shown here.
                    alarm_music_edit_text.setText(musicFlagArr[alarmMusicIndex]);
                    musicFlag = countBean.alarmMusic;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                getValueOK = false;
        }

        // 选择日期
        alarm_date_edit_text.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Resets the calendar from myDate on each open so the picker starts on the last
                // day set or loaded.
                dateAndTime.setTime(myDate);
                DatePickerDialog dlg = new DatePickerDialog(SetupCountAlarmUpdate.this, dateSetListener, dateAndTime.get(Calendar.YEAR),
                        dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
                dlg.show();
            }
        });
        // Focus opens the same picker as a click, seeded the same way.
        alarm_date_edit_text.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dateAndTime.setTime(myDate);
                    DatePickerDialog dlg = new DatePickerDialog(SetupCountAlarmUpdate.this, dateSetListener, dateAndTime
                            .get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
                    dlg.show();
                }
            }
        });
    }

    /**
     * The picker's month is zero-based, so 1 is added. Each part is padded by prefixing "0" and
     * keeping the last two characters: month index 2 becomes "03" and day 12 becomes "012" and
     * then "12". The field gets the "yyyy-MM-dd" text that save parses, and myDate gets the same
     * day parsed from the compact form.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String yearStr = year + "";
            String monthStr = "0" + (month + 1);
            monthStr = monthStr.substring(monthStr.length() - 2);
            String dayStr = "0" + day;
            dayStr = dayStr.substring(dayStr.length() - 2);

            alarm_date_edit_text.setText(yearStr + "-" + monthStr + "-" + dayStr);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            try {
                // If parsing fails, myDate keeps its previous value while the field already shows
                // the new text.
                myDate = sdf.parse(yearStr + monthStr + dayStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens a single-choice dialog over the musicFlag array with the current musicFlag index
     * preselected. Each tap plays a preview through mp, the positive button commits the pending
     * index into musicFlag and the label, and Cancel, Back or an outside tap only stop the
     * preview.
     */
    public void chooseMusic() {
        android.content.DialogInterface.OnClickListener listener;
        Dialog alertDialog;
        AlertDialog.Builder builder = new Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle("设置背景音乐");
        String oldValue = musicFlag;
        int oldValueInt = 0;
        try {
            if (oldValue == null) {
                Log.d("myself", "oldValue is null");
            }
            // A null or non-numeric musicFlag throws and is logged, leaving index 0 preselected.
            oldValueInt = new Integer(oldValue);
        } catch (Exception e) {
            Log.d("myself", "" + e);
        }
        // start from the preselected item so confirming without a new choice keeps it
        musicFlagTemp = String.valueOf(oldValueInt);
        builder.setSingleChoiceItems(R.array.musicFlag, oldValueInt, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // Kept as a string so it matches the stored record format.
                musicFlagTemp = whichButton + "";
                // Util.transMusicId turns the index string into the sound resource that the
                // preview plays.
                int musicId = Util.transMusicId(musicFlagTemp);
                // Stops and frees the previous preview before creating a new one, so only one
                // track plays at a time.
                if (mp != null) {
                    try {
                        mp.stop();
                        mp.reset();
                        mp.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mp = MediaPlayer.create(SetupCountAlarmUpdate.this, musicId);
                mp.start();
                MyLog.d("choose:" + musicFlagTemp + " musicId:" + musicId);
            }
        });
        listener = new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Commits the pending index and shows its label from the same array the dialog
                // listed.
                musicFlag = musicFlagTemp;
                alarm_music_edit_text.setText(getResources().getStringArray(R.array.musicFlag)[new Integer(musicFlag).intValue()]);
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
        };
        builder.setPositiveButton("确定", listener);
        // The variable is reused for the Cancel handler, which only stops the preview and leaves
        // musicFlag unchanged.
        listener = new android.content.DialogInterface.OnClickListener() {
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
        };
        builder.setNegativeButton("取消", listener);
        // Back or a tap outside stops the preview as Cancel does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (mp != null) {
                    mp.release();
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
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
