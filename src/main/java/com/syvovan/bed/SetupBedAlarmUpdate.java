/*
 * Edits one stored alarm. onCreate reads the "alarmTag" extra, loads the preference string under
 * that key, parses it with BedBean.getBedFromString and fills the day and vibrate checkboxes, time
 * picker, title, memo and music field from it. The title and music dialogs write their confirmed
 * choice into the text fields, and the music dialog previews each pick through the shared player
 * mp, which is released on confirm, cancel, dismissal and destroy. Save refuses unless loading
 * succeeded, then joins the screen's values with "~`" separators, stores the string under the
 * bean's tag and passes that tag to Util.setAlarmTime.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.syvovan.alarm.R;
import com.syvovan.alarm.tools.MyLog;
import com.syvovan.alarm.tools.Util;

// update alarm
public class SetupBedAlarmUpdate extends Activity{
	/**
	 * This is static, so it outlives the activity and is shared by every instance. Each screen
	 * resets it to "0" on creation; save writes the last confirmed pick or the loaded alarm's music.
	 */
	public static String musicFlag="0";
	/**
	 * Holds the music index picked in the open dialog; only the dialog's confirm button copies it
	 * into musicFlag.
	 */
	String musicFlagTemp="0";
	/**
	 * Preview player; each new pick stops and releases the previous one before creating the next,
	 * so at most one preview plays.
	 */
	MediaPlayer mp = null;//background music
	TimePicker timePicker= null;
	CheckBox monOnOff, tuesOnOff, wedOnOff, thurOnOff, friOnOff,
	satOnOff, sunOnOff, vibrateOnOff;
	Button back_btn = null;
	Button save_btn = null;
	Button choose_title_btn = null;
	EditText alarm_title_edit_text, alarm_memo_edit_text,
	alarm_music_edit_text;
	/**
	 * Stays null when the intent has no extras; save uses its alarmTag as the preference key.
	 */
	BedBean bedBean = null;
	/**
	 * Becomes true only when the stored string parses into a bean; a missing bundle or a failed
	 * parse leaves it false.
	 */
	boolean getValueOK=false;
	/**
	 * Written as the first field of the saved string, while the preference key comes from
	 * bedBean.alarmTag.
	 */
	String alarmTag="";
	/**
	 * Holds the title highlighted in the open title dialog until confirm copies it into the title
	 * field.
	 */
	String titleFlagTemp="";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           setContentView(R.layout.bed_setup);
           // An alarm whose music fails to load saves the first entry, not an earlier alarm's.
           musicFlag="0";
           
           titleFlagTemp = getResources().getStringArray(R.array.titleArray)[0];
           this.monOnOff = (CheckBox)findViewById(R.id.monOnOff);
           this.tuesOnOff = (CheckBox)findViewById(R.id.tuesOnOff);
           this.wedOnOff = (CheckBox)findViewById(R.id.wedOnOff);
           this.thurOnOff = (CheckBox)findViewById(R.id.thurOnOff);
           this.friOnOff = (CheckBox)findViewById(R.id.friOnOff);
           this.satOnOff = (CheckBox)findViewById(R.id.satOnOff);
           this.sunOnOff = (CheckBox)findViewById(R.id.sunOnOff);
           this.vibrateOnOff = (CheckBox)findViewById(R.id.vibrateOnOff);
           
           alarm_title_edit_text = (EditText)findViewById(R.id.alarm_title_edit_text);
           alarm_memo_edit_text = (EditText)findViewById(R.id.alarm_memo_edit_text);
           alarm_music_edit_text=(EditText)findViewById(R.id.alarm_music_edit_text);
           // With no input type the field opens no keyboard, so its text changes only through the
           // music dialog.
           alarm_music_edit_text.setInputType(InputType.TYPE_NULL);
           
           timePicker = (TimePicker)findViewById(R.id.timePicker);
           timePicker.setIs24HourView(true);
           
           alarm_music_edit_text.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					SetupBedAlarmUpdate.this.chooseMusic();
				}
            });
           
           alarm_music_edit_text.setOnFocusChangeListener(new OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					if(hasFocus){
						SetupBedAlarmUpdate.this.chooseMusic();
					}
				}
           });
           
           
           choose_title_btn = (Button)findViewById(R.id.choose_title_btn);
           choose_title_btn.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
	    		  AlertDialog.Builder builder = new AlertDialog.Builder(SetupBedAlarmUpdate.this);
	    		  builder.setIcon(R.drawable.icon);  
	    		  builder.setTitle("选择闹钟标题");
	    		  // Each opening starts from the preselected first title.
	    		  titleFlagTemp = getResources().getStringArray(R.array.titleArray)[0];
	    		  // Checked index 0 matches the title preset into titleFlagTemp just above, so
	    		  // confirming without a tap uses the first title.
	    		  builder.setSingleChoiceItems(R.array.titleArray, 0, new DialogInterface.OnClickListener(){
	    			  @Override
	    			  public void onClick(DialogInterface dialog, int which) {
	    				  titleFlagTemp = getResources().getStringArray(R.array.titleArray)[which];
	    			  }
	    		});
	    		  builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    					// Only confirm writes the field; cancel leaves the earlier title in
	    					// place.
	    					alarm_title_edit_text.setText(titleFlagTemp);
              }
	    		  });
	    		  builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
	    			@Override
					public void onClick(DialogInterface dialog, int which) {
					}
	    		  });
	    		  // create and show the alert dialog
	    		  Dialog dialog = builder.create();
	    		  dialog.show();
				}
           });
           
           
           back_btn = (Button)findViewById(R.id.back_btn);
           back_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					SetupBedAlarmUpdate.this.finish();
				}
        	   
           });
           
           save_btn = (Button)findViewById(R.id.save_btn);
           save_btn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Save needs the record loaded in onCreate, whose tag it writes under.
					if (!getValueOK) {
						Toast.makeText(SetupBedAlarmUpdate.this, "参数错误.", Toast.LENGTH_LONG).show();
						return;
					}

			    	// With the 24-hour view set in onCreate, the hour is 0 to 23.
			    	int hour = timePicker.getCurrentHour();
			    	int minute = timePicker.getCurrentMinute();
			    	
			    	// Reads the shared flag, which holds the loaded alarm's music, the last
			    	// confirmed pick, or "0" when neither was set.
			    	String music = SetupBedAlarmUpdate.musicFlag;
			    	String vibrateOnOffValue="";
			    	
			    	if(vibrateOnOff.isChecked()){
			    		vibrateOnOffValue="1";
			    	}
			    	else{
			    		vibrateOnOffValue="0";
			    	}
			    	
			    	String monOnOffValue="0";
			    	if(monOnOff.isChecked()){
			    		monOnOffValue="1";
			    	}
			    	
			    	String tuesOnOffValue="0";
			    	if(tuesOnOff.isChecked()){
			    		tuesOnOffValue="1";
			    	}
			    	
			    	String wedOnOffValue="0";
			    	if(wedOnOff.isChecked()){
			    		wedOnOffValue="1";
			    	}
			    	
			    	String thurOnOffValue="0";
			    	if(thurOnOff.isChecked()){
			    		thurOnOffValue="1";
			    	}
			    	
			    	String friOnOffValue="0";
			    	if(friOnOff.isChecked()){
			    		friOnOffValue="1";
			    	}
			    	
			    	String satOnOffValue="0";
			    	if(satOnOff.isChecked()){
			    		satOnOffValue="1";
			    	}
			    	
			    	String sunOnOffValue="0";
			    	if(sunOnOff.isChecked()){
			    		sunOnOffValue="1";
			    	}
			    	
			    	String title = alarm_title_edit_text.getText().toString();
			    	if(title==null){
			    		title="";
			    	}
			    	String memo = alarm_memo_edit_text.getText().toString();
			    	if(memo==null){
			    		memo="";
			    	}
			    	
			    	// Field order is tag, hour, minute, seven day flags from Monday to Sunday,
			    	// vibrate, music index, title, memo. For tag "a1", 7:30, Monday and Friday on,
			    	// vibrate on, music 2, title "Wake" and empty memo, the result is
			    	// "a1~`7~`30~`1,0,0,0,1,0,0~`1~`2~`Wake~`".
			    	String result="";
			    	result=alarmTag;
			    	result+="~`";
			    	result+=hour;
			    	result+="~`";
			    	result+=minute;
			    	result+="~`";
			    	result+=(monOnOffValue+","+tuesOnOffValue+","+wedOnOffValue+","+thurOnOffValue+","+friOnOffValue+","+satOnOffValue+","+sunOnOffValue);
			    	result+="~`";
			    	result+=vibrateOnOffValue;
			    	result+="~`";
			    	result+=music;
			    	result+="~`";
			    	result+=title;
			    	result+="~`";
			    	result+=memo;
			    	
			    	MyLog.d("save result:"+result);
			    	Util.setPreferences(SetupBedAlarmUpdate.this, bedBean.alarmTag, result);
			    	// The value is read back only to log what was stored.
			    	String ok = Util.getPreferences(SetupBedAlarmUpdate.this, bedBean.alarmTag);
			    	MyLog.d(ok);
			    	
			    	Util.setAlarmTime(SetupBedAlarmUpdate.this, bedBean.alarmTag, true, true);
				}
        	   
           });
           
           
           Intent intent_setup = this.getIntent();
           Bundle bundle = intent_setup.getExtras();
           // Without extras nothing is loaded, the form keeps its layout defaults and save shows
           // the error toast.
           if(bundle!=null){
        	   alarmTag = bundle.getString("alarmTag");
        	   MyLog.d("alarmTag:"+alarmTag);
        	   String params = Util.getPreferences(SetupBedAlarmUpdate.this, alarmTag);
        	   // A null bean means the stored string could not be parsed, so save stays disabled.
        	   bedBean = BedBean.getBedFromString(params);
        	   if(bedBean!=null){
        		   this.getValueOK=true;
            	   // Every step sits in one try, so the first failure skips all later steps. A
            	   // short day list or a non-numeric hour leaves the picker, the music and
            	   // musicFlag at their defaults.
            	   try{//if have exceptions,can't send value to timepicker
   					// Indexes 0 to 6 are Monday to Sunday, the same order save writes; only "1"
   					// checks a box, any other value clears it.
   					String[] arrays = bedBean.alarmDay.split(",");
   					if(arrays[0].equals("1"))
   						monOnOff.setChecked(true);
   					else
   						monOnOff.setChecked(false);
   					if(arrays[1].equals("1"))
   						tuesOnOff.setChecked(true);
   					else
   						tuesOnOff.setChecked(false);
   					if(arrays[2].equals("1"))
   						wedOnOff.setChecked(true);
   					else
   						wedOnOff.setChecked(false);
   					if(arrays[3].equals("1"))
   						thurOnOff.setChecked(true);
   					else
   						thurOnOff.setChecked(false);
   					if(arrays[4].equals("1"))
   						friOnOff.setChecked(true);
   					else
   						friOnOff.setChecked(false);
   					if(arrays[5].equals("1"))
   						satOnOff.setChecked(true);
   					else
   						satOnOff.setChecked(false);
   					if(arrays[6].equals("1"))
   						sunOnOff.setChecked(true);
   					else
   						sunOnOff.setChecked(false);
   					if(bedBean.alarmVibrate.equals("1"))
   						vibrateOnOff.setChecked(true);
   					else
   						vibrateOnOff.setChecked(false);
   					alarm_title_edit_text.setText(bedBean.alarmTitle);
   					alarm_memo_edit_text.setText(bedBean.alarmMemo);
   					alarm_music_edit_text = (EditText)findViewById(R.id.alarm_music_edit_text);
   					MyLog.d("new Integer(bedBean.alarmHour).intValue():"+new Integer(bedBean.alarmHour).intValue());
   					// A non-numeric hour or minute throws NumberFormatException here, skipping the
   					// music lines below.
   					timePicker.setCurrentHour(new Integer(bedBean.alarmHour).intValue());
   					timePicker.setCurrentMinute(new Integer(bedBean.alarmMinute).intValue());
   					String[] flags = getResources().getStringArray(R.array.musicFlag);
   					// The stored music value is an index into the musicFlag array; for "3" the
   					// field shows entry 3 and musicFlag becomes "3". An index past the array's end
   					// throws before musicFlag is set, so it stays "0".
   					alarm_music_edit_text.setText(flags[new Integer(bedBean.alarmMusic).intValue()]);
   					SetupBedAlarmUpdate.musicFlag=bedBean.alarmMusic;
           	   }
           	  catch(NumberFormatException e){
    						e.printStackTrace();
           	  }
           	  catch(Exception e){
           		  e.printStackTrace();
           	  }
        	   }
        	   else{
        		   getValueOK=false;
        	   }
           }
    }
	
	
	public void chooseMusic(){
		AlertDialog.Builder builder = new AlertDialog.Builder(SetupBedAlarmUpdate.this);
		builder.setIcon(R.drawable.icon);  
		  builder.setTitle("设置背景音乐");
		  // A null or non-numeric flag makes the Integer constructor throw, caught below, leaving
		  // the preselection at index 0.
		  String oldValue = SetupBedAlarmUpdate.musicFlag;//get old music flag
		  int oldValueInt = 0;
		  try{
			  if(oldValue==null){
				  Log.d("myself","oldValue is null");
			  }
			  oldValueInt = new Integer(oldValue);
		  }
		  catch(Exception e){
			  //no old value
			  Log.d("myself",""+e);
		  }
		  // start from the preselected item so confirming without a new choice keeps it
		  musicFlagTemp = String.valueOf(oldValueInt);
		  
		  // Each tap stores the index as a string, maps it to a sound resource with
		  // Util.transMusicId, releases the previous preview and starts a new player on that
		  // resource.
		  builder.setSingleChoiceItems(R.array.musicFlag, oldValueInt, new DialogInterface.OnClickListener(){
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  musicFlagTemp = which+"";
				  int musicId = Util.transMusicId(musicFlagTemp);
				  if(mp!=null){
					  try {
						 mp.stop();
						 mp.reset();
						 mp.release();
					  } catch (Exception e) {
						 e.printStackTrace();
					  }
				  }
				  mp = MediaPlayer.create(SetupBedAlarmUpdate.this, musicId);
				  mp.start();
				  MyLog.d("choose:"+musicFlagTemp+" musicId:"+musicId);
			  }
		});
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
					// Copying into the static flag is what makes save use this pick; the field
					// shows the array entry at that index.
					musicFlag=musicFlagTemp;
					alarm_music_edit_text.setText(getResources().getStringArray(R.array.musicFlag)[new Integer(musicFlag).intValue()]);
				  // Confirm stops the preview after recording the choice.
				  if(mp!=null){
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
		  // Cancel only stops the preview; musicFlag and the field keep their earlier values.
		  builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				  if(mp!=null){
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
		  	// Releasing without stop also ends playback.
		  	public void onCancel(DialogInterface dialog) {
		  		if (mp != null) {
		  			mp.release();
		  		}
		  	}
		  });
		  // create and show the alert dialog
		  Dialog dialog = builder.create();
		  dialog.show();
	}

	// Leaving the screen stops any preview still playing.
	@Override
	protected void onDestroy() {
		// The base class runs first, then any remaining preview player is released.
		super.onDestroy();
		if (mp != null) {
			mp.release();
		}
	}
}
