/*
 * Shows a fired alarm. onCreate parses the alarm fields from the "params" extra and rejects a
 * launch whose time is not within a minute of now. It then fills the title and memo views, may
 * vibrate, raises a low media volume, plays a background tone through PlaySoundThread and speaks a
 * summary with the speech synthesizer. Speech start and end raise the static
 * PlaySoundThread.stopFlag, and on end a DelayDoAlarm thread replays the tone a configurable
 * number of times. The buttons, the back key and onDestroy stop the sound, and onDestroy restores
 * the earlier volume.
 */
package com.syvovan.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.syvovan.alarm.tools.MyGifView;
import com.syvovan.alarm.tools.MyLog;
import com.syvovan.alarm.tools.PlaySoundThread;
import com.syvovan.alarm.tools.Util;

import java.util.Date;
import java.util.Random;

//显示闹钟页面
public class ShowAlarmPage extends Activity implements SynthesizerPlayerListener {
	
	private Vibrator vibrator = null;
	
	 private AudioManager mAudioManager;
	 /**
	  * Holds the volume from before initPlayer raised it; onDestroy restores it only under the
	  * same low-volume test, so a volume that was never raised is left alone.
	  */
	 private int oldVolume = 3;
	 int maxVolume = 5;
	
	/**
	 * Set in onCreate and reused by DelayDoAlarm, so the repeated rings play the same tone.
	 */
	int musicId ;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_alarm_page);
        
        //获取数据
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			String fromWhere =  bundle.getString("from_activity");	
			String params = bundle.getString("params");
			MyLog.d("fromWhere:"+fromWhere);
			MyLog.d("params:"+params);
			// Returning here, like the length check below, leaves the buttons and download views
			// unconfigured.
			if(params == null ){
				return ;
			}
			MyLog.d(params);
			
			// The limit of 8 keeps any "~`" inside the memo as part of it, and fewer than 8 pieces
			// aborts; indices 1, 2, 4, 5, 6 and 7 are read as hour, minute, vibrate flag, music,
			// title and memo.
			String [] paramsArr = params.split("~`", 8);
			if(paramsArr.length != 8){
				return ;
			}
			
			String hour = paramsArr[1]; 
			String minute = paramsArr[2];
			String vibrate  = paramsArr[4];
		    String music = paramsArr[5];
			String title = paramsArr[6];
			String memo = paramsArr[7];
			
			// A time more than a minute away from now closes the page and kills the whole process.
			if(! this.isValidTime(hour, minute)){
				finish();
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
				System.exit(0);
				return ;
			}
			
			
			TextView title_tv = (TextView) findViewById(R.id.alarm_title_show);
			// Pads single digits, so "7" and "5" display as 07:05.
			if(hour.length() == 1){
				hour = "0"+hour;
			}
			if(minute.length() == 1){
				minute = "0"+minute;
			}
			String hourMinuteStr = hour+":"+minute;
			title_tv.setText(hourMinuteStr+"    "+title);			
			EditText memo_et = (EditText) findViewById(R.id.alarm_memo_show_edit_text);
			memo_et.setText(memo);
			
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			
			if(vibrate.equals("1")){
				// Durations in ms alternate off and on, starting with an 80 ms pause; -1 plays the
				// pattern once without repeating.
				long[] pattern = {80, 500,40,300,80,500};   // 停止 开启 停止 开启
				vibrator.vibrate(pattern,-1);  
			}			
			
			//闹钟内容文本
			String content = "现在是"+hourMinuteStr+",您有一个待办事宜";
			// Title and memo are added to the spoken text only when they contain non-whitespace
			// characters.
			if(title != null && title.trim().length()>=1){
				content = content+",标题为:"+title+",";
			}
			if(memo != null && memo.trim().length()>=1){
				content = content+",内容是:"+memo;
			}
			
			initPlayer();
			//{后台音乐}			
			 musicId = Util.transMusicId(music);			 
			// Plays the chosen tone once, queued at index -1, before speech starts.
			PlaySoundThread myPlay = new PlaySoundThread(this,null);
			myPlay.addData(-1, musicId );
			myPlay.start();
			
			//文本转声音
			ttsplayer.playText(content, null, this);
		}
		
		Button stop_voice_btn = (Button) findViewById(R.id.stop_voice_btn);
		stop_voice_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Stops sound and vibration but keeps the page open; the back button below does
				// the same, then closes the page and returns to MainAct.
				PlaySoundThread.stopFlag = true;
				if(ttsplayer != null){
					ttsplayer.pause();
				}
				if(vibrator != null){
					vibrator.cancel();
				}
			}
		});
		
		Button back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				PlaySoundThread.stopFlag = true;
				if(ttsplayer != null){
					ttsplayer.pause();
				}
				if(vibrator != null){
					vibrator.cancel();
				}
				finish();	
				Intent i = new Intent(ShowAlarmPage.this, MainAct.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ShowAlarmPage.this.startActivity(i);
			}
		});		
		
		final MyGifView my_ad = (MyGifView) findViewById(R.id.my_ad);
		
		final   Button   more_btn = (Button) findViewById(R.id.more_btn);
	   	  // When the "com.uu" check passes, the gif is hidden and the more button offers
	   	  // other_game.apk; otherwise the gif offers uu.apk. The preference checks below can still
	   	  // hide both.
	   	  if (Util.isAvailable(this,  "com.uu")){
	   		my_ad.setVisibility(View.GONE);
	   		more_btn.setVisibility(View.VISIBLE);
	   		more_btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public  void onClick(View v) {						
						//安装其他游戏
						String fileNameUrl = MainAct.pref+"/uu/other_game.apk";
						String fileName = "other_game.apk";						
						UpdateManager mUpdateManager = new UpdateManager(ShowAlarmPage.this, "mydownload", fileName, fileNameUrl);
        	    		mUpdateManager.showDownloadDialog("下载中,请稍候...");						
					}
				});
	   	 
	   	 }else{
	   		 my_ad.setVisibility(View.VISIBLE);
	   		 my_ad.setOnClickListener(new View.OnClickListener(){
					@Override
					public  void onClick(View v) {						
						//安装uu游戏
						String fileNameUrl = MainAct.pref+"/uu/uuwldh_2784.apk";
						String fileName = "uu.apk";						
						UpdateManager mUpdateManager = new UpdateManager(ShowAlarmPage.this, "mydownload", fileName, fileNameUrl);
						mUpdateManager.showDownloadDialog("下载中,请稍候...");						
					}
				});
	   		 more_btn.setVisibility(View.GONE);
	   	 }    
	   	  
	   	  
	   	SharedPreferences sp = getSharedPreferences("preferences", Activity.MODE_PRIVATE);
		String versionName = "";
		try{
			versionName = ShowAlarmPage.this.getPackageManager().getPackageInfo(ShowAlarmPage.this.getPackageName(), 0).versionName;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}		
		// The run count is stored per app version; if the version lookup fails, the key is just
		// "runCount".
		String varName = "runCount"+versionName;
		String runCount = sp.getString(varName, "0");
		if(runCount == null){
			runCount = "0";
		}
		// Both download entries stay hidden until the stored count reaches 10; e.g. "9" hides
		// them, while "10" keeps the choice made above.
		if (new Long(runCount) <10){
			more_btn.setVisibility(View.GONE);
			my_ad.setVisibility(View.GONE);
		}
		String ad_flag = sp.getString("ad_flag", "1");
		if(ad_flag == null){
			ad_flag = "1";
		}
		// An ad_flag of "0" hides both entries regardless of the run count, while any other value
		// or a missing key leaves them as set.
		if(ad_flag.equals("0")){
			more_btn.setVisibility(View.GONE);
			my_ad.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds today's date at hour:minute:30 and accepts it when now is within 60 s of that moment.
	 * E.g. for 07:05 the target is 07:05:30, so 07:04:45 gives +45000 ms and passes, while
	 * 07:06:45 gives -75000 ms and fails. A parse error leaves the result true.
	 */
	boolean isValidTime(String hour , String minute){	
	    boolean isValid = true;
	    try{
	      if(hour.length()<2){
	        hour = "0"+hour;
	      }
	      if(minute.length()<2){
	        minute = "0"+minute;
	      }
	      
	      Date date = Util.getDatetimeFromStr(Util.GetCurDatetime("yyyy-MM-dd ")+hour+":"+minute+":30","yyyy-MM-dd HH:mm:ss");
	      long interval = date.getTime() - System.currentTimeMillis(); 
	      //上下1分钟
	      if(Math.abs(interval) >  1*60*1000){
	        isValid = false;
	      }
	    }catch(Exception e){
	      e.printStackTrace();
	    }
	    return isValid;
	  }
	
	  /**
	   * playText registers this activity as the listener, so the callbacks below drive the
	   * ringing.
	   */
	  private SynthesizerPlayer ttsplayer = null;

	  
	  /**
	   * 初始化语音合成对象
	   */
	  public void initPlayer()
	  {
		  
		  // 初始化通话管理类获取对象
		  mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		   // 获取目前媒体音量
		   oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		   maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		   // 音量过低时调高
		   if(oldVolume <  maxVolume/2 + 3 ){
			   mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume/2 + 3,
		
		                       AudioManager.FLAG_SHOW_UI);
		   }
	  
	    // Any earlier player is destroyed first, so only one exists after each call.
	    if (ttsplayer != null)
	    {
	    	ttsplayer.destory();
	    	ttsplayer = null;
	    }
	   
	    if (ttsplayer == null)
	    {
	    	String[] apps = getResources().getStringArray(R.array.app_ids);
	    	
			String appid = Util.getPreferences(ShowAlarmPage.this, "appid");
			// On first use, picks a random entry from app_ids and saves it so later runs reuse the
			// same id; n is 0-99, so with 4 ids, n = 57 picks index 1.
			if(appid == null){
				Random ran = new Random();
				int n= Math.abs(ran.nextInt(100));
				int index = n % apps.length;
				appid = apps[index];
				Util.setPreferences(ShowAlarmPage.this, "appid", appid);					
			}			
			
	    
	    	String initParam = "appid=" + appid;	    	
	        ttsplayer = SynthesizerPlayer.createSynthesizerPlayer(this, initParam);
	    }
	  }
	  
	  
	  @Override
	  public void onBufferPercent(int percent, int beginPos, int endPos) {
		  
	  }
	  @Override
	  public void onPlayBegin() {
		  Util.debug("onPlayBegin.....");
		  // Raises the stop flag for the tone started in onCreate as soon as speech begins.
		  PlaySoundThread.stopFlag = true;
	  }
	  @Override
	  public void onPlayPaused() {
		  
	  }
	  @Override
	  public void onPlayPercent(int percent, int beginPos, int endPos) {
	  }
	  @Override
	  public void onPlayResumed() {	  
	  }
	  @Override
	  public void onEnd(SpeechError error) {
	      // Both outcomes stop the current sound and start the ringing thread; only the delay
	      // differs, 330 ms after an error and 350 ms after normal completion.
	      if (error != null)
	      {	    	  
	    	  PlaySoundThread.stopFlag = true;  
	    	  DelayDoAlarm delayDoAlarm = new DelayDoAlarm(330);
	    	  delayDoAlarm.start();
	      }else{
	    	  PlaySoundThread.stopFlag = true;
	    	  DelayDoAlarm delayDoAlarm = new DelayDoAlarm(350);
	    	  delayDoAlarm.start();
	      }
	  }
	  
	  /**
	   * Waits delay ms, then queues ringCount copies of musicId on a new PlaySoundThread and
	   * starts it, all off the UI thread.
	   */
	  public class DelayDoAlarm extends Thread {
		  
		  int delay = 1;
		  
			  public DelayDoAlarm(int delay){
				 this.delay = delay;
			  }
			  
			  public void run(){
				  try {
						Thread.sleep(delay);
						PlaySoundThread myPlay2 = new PlaySoundThread(ShowAlarmPage.this,null);
						//多放几次铃声
						int ringCount = 8 ;
						String ringCountStr = Util.getPreferences(ShowAlarmPage.this, "ringCount");						
						if(ringCountStr!=null){
							try{
								ringCount = new Integer(ringCountStr);
							}catch(Exception e){
							}
						}
						// The stored count is clamped: above 50 becomes 50 and a negative value
						// becomes 1, while 0 stays 0 and queues nothing; an unparsable value keeps
						// the default of 8.
						if(ringCount >50){
							ringCount = 50 ;
						}
						if(ringCount <0 ){
							ringCount = 1 ;
						}
						for(int k = 0; k<ringCount ; k++){
							myPlay2.addData(k, musicId );
						}
						myPlay2.start();
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					 
			 }
	  }
	  
	  
	  @Override
		public void onDestroy(){
	    super.onDestroy();
	    
	    //恢复人家的音量
	    if(mAudioManager != null && oldVolume <  maxVolume/2 + 3){
	    	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume,
		
	    			AudioManager.FLAG_SHOW_UI);
	    }
	    
	    PlaySoundThread.stopFlag = true;
	    // The page is gone, so speech ends here and its end callback starts no ringing.
	    if(ttsplayer != null){
	    	ttsplayer.destory();
	    }
	  }
	  
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {	        	
	        	PlaySoundThread.stopFlag = true;
				finish();
	        }	       
	        // Returns false for every key, so none is reported as handled here; the back key still
	        // stops the sound and closes the page first.
	        return false;
	  }
}
