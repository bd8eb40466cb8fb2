/*
 * Edits one stored yearly or monthly alarm. onCreate wires the widgets. It then reads the
 * preference key passed as the "alarmTag" extra, parses that key's value with
 * YearMonthBean.getYearMonthFromString and fills the form; getValueOK records whether a bean came
 * back. Tones are picked through chooseMusic, which previews them on the shared MediaPlayer mp and
 * keeps the chosen index in musicFlag. The date comes from a DatePickerDialog whose listener
 * updates both the date field and myDate. Save joins the form values with "~`" separators, writes
 * them under the bean's key and passes that key to Util.setAlarmTimeYearMonth.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TimePicker;
import android.widget.Toast;

import com.syvovan.alarm.R;
import com.syvovan.alarm.tools.MyLog;
import com.syvovan.alarm.tools.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SetupYearMonthAlarmUpdate extends Activity{
	
	/**
	 * Static, so its value is shared by every instance of this screen. It holds the chosen tone
	 * index as a decimal string and is written into the saved record.
	 */
	public static String musicFlag = "0";
	EditText alarm_music_edit_text, alarm_date_edit_text, alarm_title_edit_text, alarm_memo_edit_text;
	CheckBox vibrateOnOff;
	/**
	 * Scratch calendar, loaded from myDate before each date dialog so the picker opens on that
	 * day.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	/**
	 * Day the date dialog opens on: the loaded record's day, the last picked day, or the current
	 * time if neither parsed.
	 */
	Date myDate = new Date();
	/**
	 * Tone index picked in the open tone dialog; it reaches musicFlag only when the dialog is
	 * confirmed.
	 */
	String musicFlagTemp = "0";
	MediaPlayer mp  = null;
	TimePicker timePicker = null;
    Button back_btn = null, save_btn=null, choose_title_btn=null;
    /**
     * Title picked in the open title dialog; it reaches the title field only on confirm.
     */
    String titleFlagTemp = "";
    YearMonthBean yearMonthBean = null;
    /**
     * True only after onCreate parsed a bean from preferences; the save handler refuses to write
     * otherwise.
     */
    boolean getValueOK = false;
    /**
     * Preference key taken from the intent extras; the saved string begins with it.
     */
    String alarmTag = "";
    /**
     * 1 for yearly (year_rb), 2 for monthly (month_rb); stored after the comma that follows the
     * date in the saved string.
     */
    int alarmFrequency = 1;
	private RadioButton year_rb, month_rb;
	RadioGroup m_RadioGroup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.year_month_setup);
        // An alarm whose tone fails to load saves the first entry, not an earlier alarm's.
        musicFlag = "0";
        titleFlagTemp = this.getResources().getStringArray(R.array.titleArray)[0];
        vibrateOnOff = (CheckBox)findViewById(R.id.vibrateOnOff);
        alarm_title_edit_text = (EditText)findViewById(R.id.alarm_title_edit_text);
        alarm_memo_edit_text = (EditText)findViewById(R.id.alarm_memo_edit_text);
        alarm_music_edit_text = (EditText)findViewById(R.id.alarm_music_edit_text);
        // TYPE_NULL keeps the soft keyboard from opening, so the field works only as a trigger for
        // the tone dialog.
        alarm_music_edit_text.setInputType(InputType.TYPE_NULL);
        alarm_date_edit_text = (EditText)findViewById(R.id.alarm_date_edit_text);
        
        timePicker = (TimePicker)findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        
        year_rb = (RadioButton)findViewById(R.id.year_rb);
		month_rb = (RadioButton)findViewById(R.id.month_rb);
		
		m_RadioGroup = (RadioGroup)findViewById(R.id.rdGroup);
		m_RadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group,int checkedId)
			{

				// Radio ids map to the same codes as the stored frequency: 1 for yearly, 2 for
				// monthly.
				if (checkedId == year_rb.getId())
					alarmFrequency = 1;
				else if (checkedId == month_rb.getId())
					alarmFrequency = 2;
			}
		});
        
        alarm_music_edit_text.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				chooseMusic();
			}
        	
        });
        
        // Focus opens the tone dialog too, so the list shows even when the field gains focus
        // without a click.
        alarm_music_edit_text.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					chooseMusic();
				}
			}
        	
        });

	     choose_title_btn = (Button)findViewById(R.id.choose_title_btn); 
	     choose_title_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(SetupYearMonthAlarmUpdate.this);
					builder.setIcon(R.drawable.icon);
					builder.setTitle("选择闹钟标题");
					
					
					// Each opening starts from the preselected first title.
					titleFlagTemp = getResources().getStringArray(R.array.titleArray)[0];
					// Item 0 is checked on open, which matches the titleFlagTemp reset just above.
					builder.setSingleChoiceItems(R.array.titleArray, 0,
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) {
			                    	titleFlagTemp = getResources().getStringArray(R.array.titleArray)[which];
			                        }
			                    }
			            );
			            // Confirm copies the picked title into the editable title field. Cancel
			            // leaves the field as it was.
			            builder.setPositiveButton("确定",
			                    new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int whichButton) {
			                        	alarm_title_edit_text.setText(titleFlagTemp);
			                        }
			                    }
			            );
			            builder.setNegativeButton("取消",
			                    new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int whichButton) {

			                        }
			                    }
			            );
			            Dialog d = builder.create();
			            d.show();
				}
				
				
			}); 	     
	        
	        back_btn = (Button)findViewById(R.id.back_btn); 
	        //增加点击事件
	        back_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SetupYearMonthAlarmUpdate.this.finish();
				}});
	     
	        save_btn = (Button)findViewById(R.id.save_btn); 
	        //增加点击事件
	        save_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Save needs the record loaded in onCreate, whose tag it writes under.
					if (!getValueOK) {
						Toast.makeText(SetupYearMonthAlarmUpdate.this, "参数错误.", Toast.LENGTH_LONG).show();
						return;
					}
					// TimePicker reports the hour as 0–23 whatever the display mode.
					int hour = timePicker.getCurrentHour(); 
					int minute = timePicker.getCurrentMinute();
					String music = musicFlag;
					String vibrateOnOffValue = "0";
					 if(vibrateOnOff.isChecked()){
						 vibrateOnOffValue = "1";
					 }else{
						 vibrateOnOffValue = "0";
					 }
					String title = alarm_title_edit_text.getText().toString();
					if (title == null)
						title = "";
					String memo = alarm_memo_edit_text.getText().toString();
					if(memo==null)
						memo = "";
					String date = alarm_date_edit_text.getText().toString();
					if(date==null)
						date = Util.GetCurDatetime("yyyy-MM-dd");
					String result = alarmTag;
					// Field order: key, hour, minute, "date,frequency", vibrate, music, title,
					// memo. With hour 7, minute 5, date text D, monthly, vibrate on, tone 3, title
					// T and memo M, the result is key~`7~`5~`D,2~`1~`3~`T~`M.
					result += "~`"+hour+"~`"+minute + "~`" + date+","+alarmFrequency+"~`" + vibrateOnOffValue + "~`" + music+"~`"+title+"~`"+memo;
					MyLog.d("save result:"+result);
					// Stored under the key held by the loaded bean, replacing that alarm's earlier
					// value.
					Util.setPreferences(SetupYearMonthAlarmUpdate.this, yearMonthBean.alarmTag, result);
					
					// Reads back the value just written, only to log it.
					String test = Util.getPreferences(SetupYearMonthAlarmUpdate.this, yearMonthBean.alarmTag);
					MyLog.d(test);
					
					// Passes the same key on, with two true flags, so the alarm is scheduled from
					// the record just saved.
					Util.setAlarmTimeYearMonth(SetupYearMonthAlarmUpdate.this, yearMonthBean.alarmTag, true,true);
					
				}});  	
			
			
			
			// Without extras nothing is loaded and getValueOK stays false, so Save only shows the
			// error toast.
			Intent intent = getIntent();
	        Bundle bundle = intent.getExtras();
	        if(bundle!=null){
	        	alarmTag = bundle.getString("alarmTag"); 
	        	MyLog.d("alarmTag:"+alarmTag);
	        	  String params = Util.getPreferences(this, alarmTag);
	           	  // A null bean leaves the form at its defaults and blocks saving.
	           	  yearMonthBean = YearMonthBean.getYearMonthFromString(params);
	            	if(yearMonthBean!=null){
	            		getValueOK = true;
	            		
	            		//update ui
	            		try{
	      			      alarm_date_edit_text.setText(yearMonthBean.alarmDay);
	      			      // A fixed time is appended so the day string matches the full date-time
	      			      // pattern. Only the date part is used, to open the picker.
	      			      myDate = Util.getDatetimeFromStr(yearMonthBean.alarmDay+"  12:34:56", "yyyy-MM-dd HH:mm:ss");
	      		            if (myDate == null) {
	      		                MyLog.d("myDate is null");
	      		                myDate = new Date();
	      		            }else{
	      		            	MyLog.d("myDate:"+myDate);
	      		            }
	      		            // Any value other than "1" or "2" leaves the radio buttons untouched
	      		            // and alarmFrequency at its default of 1.
	      		            if(yearMonthBean.alarmFrequency.equals("1")){
	      		            	year_rb.setChecked(true);
	      		            	alarmFrequency = 1;
	      		            }else if(yearMonthBean.alarmFrequency.equals("2")){
	      		            	month_rb.setChecked(true);
	      		            	alarmFrequency = 2;
	      		            }
	      		            
	      		            // Any value other than "1" leaves vibration unchecked.
	      		            if(yearMonthBean.alarmVibrate.equals("1")){
								vibrateOnOff.setChecked(true);
							}else{
								vibrateOnOff.setChecked(false);
							}
	      		            
	      		            
	      		            alarm_title_edit_text.setText(yearMonthBean.alarmTitle);
	      		            alarm_memo_edit_text.setText(yearMonthBean.alarmMemo);
	      		          alarm_music_edit_text = (EditText)findViewById(R.id.alarm_music_edit_text);
	      		          MyLog.d("new Integer(yearMonthBean.alarmHour).intValue():"+new Integer(yearMonthBean.alarmHour).intValue());
	      		          // new Integer throws NumberFormatException on a non-numeric hour. The
	      		          // catch below then skips the minute and tone steps, leaving the picker
	      		          // and musicFlag at their defaults.
	      		          timePicker.setCurrentHour(new Integer(yearMonthBean.alarmHour).intValue()); 
	      		          timePicker.setCurrentMinute(new Integer(yearMonthBean.alarmMinute).intValue());
	      	 
	      		          // Stored music index selects the display name. An index outside the
	      		          // array throws, is caught below, and leaves musicFlag at "0".
	      		          int alarmMusicIndex = new Integer(yearMonthBean.alarmMusic);
	      				  String [] musicFlagArr = this.getResources().getStringArray(R.array.musicFlag);
	      				  alarm_music_edit_text.setText(musicFlagArr[alarmMusicIndex]);
	      				  musicFlag = yearMonthBean.alarmMusic;
	      				  
	      	          }catch(java.lang.NumberFormatException e){
	      	        	  e.printStackTrace();
	      	          }catch(Exception e){
	      	        	  e.printStackTrace();
	      	          }
	            	}else{
	            		getValueOK = false;
	            	}         
	            	
	            	
			}
			
			
			
	        
	        // Each click reopens the picker on myDate, so it shows the last chosen or loaded day.
	        alarm_date_edit_text.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					dateAndTime.setTime(myDate);
					DatePickerDialog dlg = new DatePickerDialog(SetupYearMonthAlarmUpdate.this,dateSetListener,
				                dateAndTime.get(Calendar.YEAR),
				                dateAndTime.get(Calendar.MONTH),
				                dateAndTime.get(Calendar.DAY_OF_MONTH));								
					dlg.show();		
				}
	        });
	        
	        // Gaining focus opens the same picker, so the dialog also appears when the field is
	        // reached without a click.
	        alarm_date_edit_text.setOnFocusChangeListener(new OnFocusChangeListener(){

				@Override
				public void onFocusChange(View v, boolean ok) {
					if(ok){
						dateAndTime.setTime(myDate);
						DatePickerDialog dlg = new DatePickerDialog(SetupYearMonthAlarmUpdate.this,dateSetListener,
					                dateAndTime.get(Calendar.YEAR),
					                dateAndTime.get(Calendar.MONTH),
					                dateAndTime.get(Calendar.DAY_OF_MONTH));		
				   		
						dlg.show();
					}
				}
	        });
	        
	        // The input type is set to TYPE_NULL only while the touch is forwarded. The field
	        // still takes focus and clicks, but no keyboard opens. The old type is then restored
	        // and the cursor moved to the end. Returning true stops the default EditText handling
	        // from running a second time.
	        alarm_date_edit_text.setOnTouchListener(new OnTouchListener(){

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
	
	/**
	 * Shows the tone list with the current musicFlag preselected. Each tap plays a preview on mp,
	 * replacing any earlier preview. Confirm stores the index and shows the tone's name; Cancel
	 * stops the preview.
	 */
	public void chooseMusic(){
		AlertDialog.Builder builder = new AlertDialog.Builder(SetupYearMonthAlarmUpdate.this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle("设置背景音乐");
        String oldValue = musicFlag;
        int oldValueInt = 0;
        try{
        	if(oldValue==null){Log.d("myself","oldValue is null");}
        	// A null or non-numeric musicFlag throws; the catch leaves the preselection at index
        	// 0.
        	oldValueInt = new Integer(oldValue);
        }catch(Exception e){
        	Log.d("myself",e+"");
        }
        
        
        // start from the preselected item so confirming without a new choice keeps it
        musicFlagTemp = String.valueOf(oldValueInt);
        builder.setSingleChoiceItems(R.array.musicFlag, oldValueInt,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
	                    	// which is the row position, the same index used for the display-name
	                    	// array and for Util.transMusicId.
	                    	musicFlagTemp = which+"";
	                    	int musicId = Util.transMusicId(musicFlagTemp);
	                    	// The previous preview is stopped and released before a new player is
	                    	// created, so at most one tone plays.
	                    	if(mp!=null){
	                    		try{
		             	    		mp.stop();
		             	    		mp.reset();
		             	    		mp.release();
	                    		}catch(Exception e){
	                    			e.printStackTrace();
	                    		}
	                    	}
	                	    // MediaPlayer.create builds and prepares a player for the resource id
	                	    // that Util.transMusicId returned.
	                	    mp = MediaPlayer.create(SetupYearMonthAlarmUpdate.this, musicId); 
	                	    mp.start();
                            MyLog.d("choose:"+musicFlagTemp+" musicId:"+musicId);
                        }
                    }
            );
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	// musicFlagTemp holds the preselected tone if no item was tapped in this
                        	// dialog.
                        	musicFlag = musicFlagTemp;
                        	// The stored index selects the display name from the same musicFlag
                        	// string array the list showed.
                        	alarm_music_edit_text.setText(getResources().getStringArray(R.array.musicFlag)[new Integer(musicFlag)]);
                        	if(mp!=null){
                        		try{
	                        		mp.stop();
	                        		mp.reset();
	                        		mp.release();    
                        		}catch(Exception e){
                        			e.printStackTrace();
                        		}
                        	}
                        }
                    }
            );
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	if(mp!=null){
                        		try{
	                        		mp.stop();
	                        		mp.reset();
	                        		mp.release();
                        		}catch(Exception e){
                        			e.printStackTrace();
                        		}
                        	}
                        }
                    }
            );
            // Back or a tap outside stops the preview as Cancel does.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            	public void onCancel(DialogInterface dialog) {
            		if (mp != null) {
            			mp.release();
            		}
            	}
            });
            Dialog d = builder.create();
            d.show();
	}

	// Leaving the screen stops any preview still playing.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mp != null) {
			mp.release();
		}
	}
	
	/**
	 * Builds zero-padded yyyy-MM-dd text. monthOfYear is zero-based, so March (2) becomes "03".
	 * Padding then keeping the last two characters turns day 8 into "08" and day 12, via "012",
	 * into "12". The compact yyyyMMdd form is parsed into myDate so the next dialog opens on this
	 * day. If the parse fails, myDate keeps its old value.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = 

	        new DatePickerDialog.OnDateSetListener() {

	            @Override

	            public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {

	                String yearStr = ""+year;
	            	String monthStr = "0"+(monthOfYear+1);
	                monthStr = monthStr.substring(monthStr.length()-2);
	                String dayStr = "0"+dayOfMonth;
	                dayStr = dayStr.substring(dayStr.length()-2);
	            	 
	            	alarm_date_edit_text.setText(yearStr+"-" + monthStr + "-" + dayStr);
	            	
	            	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	            	try {  
	            		 
	            		 myDate = sdf.parse(yearStr+monthStr+dayStr);
                    } catch (Exception e) {  
                            e.printStackTrace();  
                    }  
	            	
	                
	            }

	        };
}
