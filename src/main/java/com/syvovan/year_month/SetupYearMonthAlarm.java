/*
 * Android screen that sets up a yearly or monthly reminder from a 24-hour time picker, a date
 * dialog, a title list, a music list with live preview, a vibrate checkbox and a memo. Saving
 * joins these values with "~`" separators into one string, stores it in preferences under the tag
 * passed in the launching intent, logs the value read back, and then asks Util to schedule the
 * alarm for that tag. The music choice is held in a static field, so it outlives this activity.
 * Previews play through one MediaPlayer field, which the music dialog's buttons, its cancel
 * listener and onDestroy release.
 */
package com.syvovan.year_month;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.syvovan.alarm.R;
import com.syvovan.alarm.tools.MyLog;
import com.syvovan.alarm.tools.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SetupYearMonthAlarm extends Activity {
	/**
	 * Index of the chosen entry in R.array.musicFlag, kept as a string; save writes it as is, and
	 * the next music dialog preselects it.
	 */
	public static String musicFlag="0";
	
	EditText alarm_title_edit_text;
	EditText alarm_memo_edit_text;
	EditText alarm_music_edit_text;
	EditText alarm_date_edit_text;
	CheckBox vibrateOnOff;
	/**
	 * Used only to split myDate into year, month and day for the date dialog's initial selection.
	 */
	Calendar dateAndTime=Calendar.getInstance(Locale.CHINA);
	RadioGroup m_RadioGroup;
	private RadioButton year_rb,month_rb;
	/**
	 * Starts at the current moment and is replaced in onDateSet, so reopening the picker shows the
	 * last date chosen.
	 */
	Date myDate=new Date();
	
	/**
	 * Pending music index while the dialog is open; it reaches musicFlag only when OK is pressed.
	 */
	String musicFlagTemp="0";
	/**
	 * Preview player; null until the first item is tapped in the music dialog.
	 */
	MediaPlayer mp=null;
	/**
	 * Pending title, copied into the title field only when OK is pressed in the title dialog.
	 */
	String titleFlagTemp="";
	
	TimePicker timePicker=null;
	
	Button back_btn=null;
	Button save_btn=null;
	Button choose_title_btn=null;
	/**
	 * 1 means yearly and 2 means monthly; save appends it after the date, as in "date,1".
	 */
	int alarmFrequency=1;//每年提醒
	
	/**
	 * Key for both the stored string and the scheduled alarm; it stays empty when the intent
	 * carries no extras.
	 */
	String newTag="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.year_month_setup);
        titleFlagTemp=getResources().getStringArray(R.array.titleArray)[0];
        
        Intent intent=getIntent();
	    Bundle bundle=intent.getExtras();
	    if(bundle!=null)
	    {
	    	newTag=bundle.getString("newTag");
	    }
        
        vibrateOnOff=(CheckBox)findViewById(R.id.vibrateOnOff);
        alarm_title_edit_text=(EditText)findViewById(R.id.alarm_title_edit_text);
        alarm_memo_edit_text=(EditText)findViewById(R.id.alarm_memo_edit_text);
        alarm_music_edit_text=(EditText)findViewById(R.id.alarm_music_edit_text);
        // TYPE_NULL keeps the soft keyboard from opening, so this field is filled only through
        // chooseMusic.
        alarm_music_edit_text.setInputType(InputType.TYPE_NULL);

        alarm_date_edit_text=(EditText)findViewById(R.id.alarm_date_edit_text);
        
        year_rb=(RadioButton)findViewById(R.id.year_rb);
        month_rb=(RadioButton)findViewById(R.id.month_rb);
        m_RadioGroup=(RadioGroup)findViewById(R.id.rdGroup);
        // Maps the checked radio id to alarmFrequency; any other id leaves the previous value.
        m_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==year_rb.getId())
				{
					alarmFrequency=1;
				}
				else
				if(checkedId==month_rb.getId())
				{
					alarmFrequency=2;
				}
			}
        });
       
        
        timePicker=(TimePicker)findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(9);
        timePicker.setCurrentMinute(30);
        
        // On an unfocused field, the first tap only gives focus, so the focus listener below
        // covers that tap and this click listener covers later ones.
        alarm_music_edit_text.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				chooseMusic();   				
			}
        });
        
        alarm_music_edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					chooseMusic();   				
				}
			}
        });
        
        choose_title_btn=(Button)findViewById(R.id.choose_title_btn);
        choose_title_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(SetupYearMonthAlarm.this);
        	    builder.setIcon(R.drawable.icon);
        	    builder.setTitle("选择闹钟标题");
				// which is the tapped index in titleArray.
				DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If OK is pressed without tapping an item, the first entry is used.
						titleFlagTemp=getResources().getStringArray(R.array.titleArray)[which];
					}
				};
		    	// Each opening starts from the preselected first title.
		    	titleFlagTemp = getResources().getStringArray(R.array.titleArray)[0];
		    	builder.setSingleChoiceItems(R.array.titleArray, 0, onclick);
		    	
        	    DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener(){
        	    @Override
        	    public void onClick(DialogInterface dialog, int which) {  
       		      	alarm_title_edit_text.setText(titleFlagTemp);
        	    }};

        	    builder.setPositiveButton("确定", lis);

        	    //取消按钮响应事件
        	    lis = new DialogInterface.OnClickListener(){
        	    @Override
        	    public void onClick(DialogInterface dialog, int which) {     
        	    }};
        	    builder.setNegativeButton("取消", lis);
        	    Dialog dialog = builder.create();
        	    dialog.show();
			}
        });
        
        back_btn=(Button)findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
                
        save_btn=(Button)findViewById(R.id.save_btn);
        save_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Because of the 24-hour view, hour is 0 to 23; hour and minute are stored
				// unpadded, for example 9 and 5.
				int hour=timePicker.getCurrentHour();
				int minute=timePicker.getCurrentMinute();
				String music=musicFlag;
				String vibrateOnOffValue="0";
				if(vibrateOnOff.isChecked())
				{
					vibrateOnOffValue="1";
				}
				else
				{
					vibrateOnOffValue="0";
				}
				String title=alarm_title_edit_text.getText().toString();
				if(title==null)
					title="";
				String memo=alarm_memo_edit_text.getText().toString();
				if(memo==null)
					memo="";
				String date=alarm_date_edit_text.getText().toString();
				// An empty date falls back to today in yyyy-MM-dd, the same format onDateSet
				// writes.
				if(date==null||date.length()==0)
					date=Util.GetCurDatetime("yyyy-MM-dd");
				
				String tag=newTag;
				// Field order is tag, hour, minute, date with frequency, vibrate, music, title,
				// memo. For example, tag t at 9:30, yearly, vibrate on, music 2, title T and an
				// empty memo give t~`9~`30~`<date>,1~`1~`2~`T~`.
				String result=tag;
				
				result+="~`";
				result+=hour;
				result+="~`";
				result+=minute;
				result+="~`";
				result+=date+","+alarmFrequency;
				result+="~`";
				result+=vibrateOnOffValue;
				result+="~`";
				result+=music;	
				result+="~`";
				result+=title;
				result+="~`";
				result+=memo;
				
				// The string is written first and then read back only for logging; scheduling
				// comes after the write so that it sees the new value.
				Util.setPreferences(SetupYearMonthAlarm.this,tag,result);
        		String  ok=Util.getPreferences(SetupYearMonthAlarm.this,tag);
        		MyLog.d(ok);
        		
				Util.setAlarmTimeYearMonth(SetupYearMonthAlarm.this,tag,true,true);
				
			}
        });
        
        
        alarm_date_edit_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets the calendar from myDate on each opening, so the dialog starts at the
				// last picked date or at the current day.
				dateAndTime.setTime(myDate);
				// Calendar.MONTH is zero-based, which is the form the DatePickerDialog constructor
				// takes.
				DatePickerDialog  dlg = new DatePickerDialog(SetupYearMonthAlarm.this, dateSetListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DATE));
				dlg.show();  
				
			}
		});   
		 alarm_date_edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					dateAndTime.setTime(myDate);
					DatePickerDialog  dlg = new DatePickerDialog(SetupYearMonthAlarm.this, dateSetListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DATE));
					dlg.show();  
					
				}
			}
		});
		 // Sets TYPE_NULL while passing the touch to the EditText, so the touch still focuses or
		 // clicks the field but shows no keyboard. It then restores the input type and moves the
		 // cursor to the end; returning true stops default handling from running a second time.
		 alarm_date_edit_text.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int inType = alarm_date_edit_text.getInputType();
					alarm_date_edit_text.setInputType(InputType.TYPE_NULL);
					alarm_date_edit_text.onTouchEvent(event);
					alarm_date_edit_text.setInputType(inType);
					alarm_date_edit_text.setSelection(alarm_date_edit_text.getText().length());
					return true;
				}
			});	
		
		
    }
    
    
    
    DatePickerDialog.OnDateSetListener dateSetListener = new  DatePickerDialog.OnDateSetListener() {
    	@Override
    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    		String yearStr = year + "";
			// monthOfYear is zero-based, so 1 is added. Two digits come from prefixing "0" and
			// keeping the last two characters: 3 gives "03", and 12 gives "012", which becomes
			// "12".
			String monthStr = "0" + (monthOfYear + 1);
			monthStr = monthStr.substring(monthStr.length() - 2);
			String dayStr = "0" + dayOfMonth;
			dayStr = dayStr.substring(dayStr.length() - 2);
			
			alarm_date_edit_text.setText(yearStr+"-"+monthStr+"-"+dayStr);
			// Parses the compact form yyyyMMdd; if parsing fails, myDate keeps its previous value.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
			 try {
				 myDate =sdf.parse(yearStr+monthStr+dayStr);
			} catch (Exception e) {
				e.printStackTrace();
	    	}
		}    		
		
	};
    
    
    public void chooseMusic()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(SetupYearMonthAlarm.this);
	    builder.setIcon(R.drawable.icon);//设置对话框的图标
	    builder.setTitle("设置背景音乐");//设置标题
	    
	    // Turns the current static choice into the index to preselect; if parsing fails, for
	    // example on null, oldValueInt stays 0 and the exception is only logged.
	    String oldValue=musicFlag;
		int oldValueInt=0;
		
		try
		{
			if(oldValue==null)
			{
				Log.d("myself", "oldValue is null");
			}
			oldValueInt = new Integer(oldValue);
		}
		catch(Exception ex)
		{
			Log.d("myself", ""+ex);
		}
		
		DialogInterface.OnClickListener onclick=new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped index, which Util.transMusicId turns into a playable
				// resource id.
				musicFlagTemp=""+which;
				int musicId=Util.transMusicId(musicFlagTemp);
				
		        // The previous preview is stopped and released before a new one is created, so
		        // only one plays at a time.
		        if(mp!=null)
		        {
					try
					{
						mp.stop();
			            mp.reset();
			            mp.release();
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}
		        }

		        mp=MediaPlayer.create(SetupYearMonthAlarm.this, musicId);
		        mp.start();
				MyLog.d("choose:"+musicFlagTemp+" musicId:"+musicId);
			}	
		};
		
    	// start from the preselected item so confirming without a new choice keeps it
    	musicFlagTemp = String.valueOf(oldValueInt);
    	builder.setSingleChoiceItems(R.array.musicFlag, oldValueInt, onclick);

	    DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener(){
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	       	// Commits the pending index and shows the matching name from R.array.musicFlag in the
	       	// field.
	       	musicFlag=musicFlagTemp;
	       	alarm_music_edit_text.setText(getResources().getStringArray(R.array.musicFlag)[new Integer(musicFlag)]);
	       	if(mp!=null)
	       	{
				try
				{
					mp.stop();
		            mp.reset();
		            mp.release();
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
	       	}
	    }};

	    builder.setPositiveButton("确定", lis);

	    //取消按钮响应事件
	    lis = new DialogInterface.OnClickListener(){
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	       	// Cancel drops musicFlagTemp and keeps the earlier musicFlag; it only stops the
	       	// preview.
	       	if(mp!=null)
	       	{
				try
				{
					mp.stop();
		            mp.reset();
		            mp.release();
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
	       	}
	    }};

	    builder.setNegativeButton("取消", lis);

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
