/*
 * Shows a seven-day weather list and, when started with a "param" extra, reads the forecast aloud
 * through a SynthesizerPlayer and then plays alarm sounds. onCreate starts GetWeatherByAreaCode
 * with mHandler. A message with what 0 carries the raw forecast text, which getWeather parses into
 * Weather entries keyed "1" to "7" in weatherMap; that map feeds both Day7Adapter and
 * getPlay12Content. The handler, the speech callbacks and onDestroy all set the static
 * PlaySoundThread.stopFlag, and they branch on the playFlag and playFlagMorning fields set in
 * onCreate. initPlayer must run before any speech, and it also raises the music volume, which
 * onDestroy restores.
 */
package com.syvovan.alarm.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.syvovan.alarm.MainAct;
import com.syvovan.alarm.R;
import com.syvovan.alarm.UpdateManager;
import com.syvovan.alarm.tools.MyGifView;
import com.syvovan.alarm.tools.MyLog;
import com.syvovan.alarm.tools.PlaySoundThread;
import com.syvovan.alarm.tools.Util;

import java.util.HashMap;
import java.util.Random;

/**
 * Implements SynthesizerPlayerListener because this activity is passed as the listener to every
 * playText call, so onPlayBegin and onEnd receive that speech's progress.
 */
public class Day7Activity extends Activity implements SynthesizerPlayerListener{
	Day7Adapter weatherListAdapter; 
	ListView weatherListView;
	TextView shift_name_text_view;
	TextView shift_info_text_view;
	
	ProgressBar progressBar; 
	
	private AudioManager mAudioManager;
	/**
	 * Music stream volume captured by initPlayer and written back by onDestroy; the default 3 is
	 * used only if initPlayer never ran.
	 */
	private int oldVolume = 3;
	
	private static final int SHARE_MENU = 0;
	private static final int FILTER_MENU = 1;
	private static final int CLIPBOARD_MENU = 2;
	
	/**
	 * Maximum music stream volume, overwritten by initPlayer; onDestroy repeats the same
	 * maxVolume/2+3 test with it.
	 */
	int maxVolume=5;
	
	public String shiftInfo;
	
	/**
	 * Static handler assigned outside this class; each row click sends it a what 2 message
	 * carrying a day summary, and while it is null the click is only logged.
	 */
	public static Handler fromHandle;
	
	/**
	 * Keys are the strings "1" to "7", one Weather per forecast day in order; the row click
	 * handler maps list position p to key p+1.
	 */
	HashMap weatherMap=new HashMap();
	
	
	/**
	 * playFlag is true only when the activity is launched with a "param" extra, and it gates the
	 * opening sound, the volume restore and the player cleanup. playFlagMorning marks launches
	 * whose param contains "weather2"; only then does onEnd queue ring music.
	 */
	public boolean playFlag=false;
	public boolean playFlagMorning=false;

	/**
	 * Created only by initPlayer, so it stays null when no param extra arrived.
	 */
	private SynthesizerPlayer ttsplayer = null;
	
	/**
	 * Handles only what 0, whose obj must be the forecast String; other message codes are ignored.
	 */
	private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message response)
    	{
            int what     = response.what;
            
            String content="";
            String addrGet="";
            switch (what)
            {
            	case 0:
            	try{	
            		// Raises the shared stop flag first, then, for param launches, starts a fresh
            		// PlaySoundThread with the chosen ring music; a missing "ringMusic" preference
            		// falls back to "1".
            		PlaySoundThread.stopFlag=true;
            		MyLog.d("mHandler 0 PlaySoundThread.stopFlag=true");  
                	if(playFlag){
    					PlaySoundThread myPlay=new PlaySoundThread(Day7Activity.this, null);
    					String musicFlag=Util.getPreferences(Day7Activity.this, "ringMusic"); 
    					if(musicFlag==null){ musicFlag="1"; }
    					int musicId=Util.transMusicId(musicFlag);
    					// Queues the sound under index -1, whereas DelayDoAlarm numbers its
    					// entries from 0.
    					myPlay.addData(-1, musicId);
    					myPlay.start();
                	}
                	
                	addrGet=Util.getPreferences(Day7Activity.this, "url");
                	MyLog.d("addrGet:"+addrGet);
                	String city=Util.getPreferences(Day7Activity.this, "city");
                	// A missing city preference becomes empty, so the spoken text then starts with
                	// a bare comma.
                	if(city==null){ city=""; }

            		// getWeather always returns a Weather object, even for a record it can't
            		// parse, so after these seven calls the map always holds seven entries.
            		content=(String)response.obj;
					weatherMap.put("1", getWeather(content,0));
					weatherMap.put("2", getWeather(content,1));
					weatherMap.put("3", getWeather(content,2));
					weatherMap.put("4", getWeather(content,3));
					weatherMap.put("5", getWeather(content,4));
					weatherMap.put("6", getWeather(content,5));
					weatherMap.put("7", getWeather(content,6));

					MyLog.d("weatherMap.size():"+weatherMap.size());	
					
					// A new adapter is built for each message and replaces any earlier one; the
					// progress bar is hidden only after the list is filled.
					weatherListView=(ListView)findViewById(R.id.stationList); 
	    			weatherListAdapter=new Day7Adapter(Day7Activity.this,weatherMap);
	    			weatherListView.setAdapter(weatherListAdapter);  
					progressBar.setVisibility(View.GONE);
					
					// Order matters: getPlay12Content reads entries "1" to "3" of weatherMap, so
					// the map must be filled before this call.
					String playContent=city+","+getPlay12Content(content);
					ttsplayer.playText(playContent, null, Day7Activity.this);
            	}catch(RuntimeException e){
            		// Any runtime failure in parsing, display or speech is printed, and the
            		// remaining steps of this case are skipped.
            		e.printStackTrace();
            	}
            	
            	break;
            }
    	}
	};
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.week_weather);
        
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		String param=null;
		// The flags must be set here, before the network check below reads param. Example: a param
		// of "x_weather2" finds "weather2" at index 2, so it counts as a morning launch, while
		// "weather2" on its own is found at index 0 and leaves playFlagMorning false.
		if(bundle!=null){
			param=bundle.getString("param");
			MyLog.d("Day7Activity param:"+param);
			if(param!=null){
				playFlag=true;
				if(param.indexOf("weather2")>0){
					playFlagMorning=true;
				}
				initPlayer();
			}
		}
        progressBar=(ProgressBar)findViewById(R.id.progressBar); 
        
		// Marks the clicked row as selected and builds a one-line summary of that day for
		// fromHandle.
		AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position,
		        long id) {
		      	weatherListAdapter.setSelectItem(position);
		        weatherListAdapter.notifyDataSetInvalidated();
		        Weather weather=(Weather)(weatherMap.get(""+(position+1)));
		        if(weather!=null){
			        String resultToday="";
			        resultToday=resultToday+weather.date;
			        resultToday=resultToday+","+weather.chinaDate+",";
			        // Each half, day or night, appears only when its weather text is 1 to 29
			        // characters long, so an empty or overlong field drops the whole half.
			        if(weather.dayWeather.length()>0&&weather.dayWeather.length()<30){	
			        	resultToday=resultToday+" 白天："+weather.dayWeather;
			        	resultToday=resultToday+"，温度："+weather.dayTemperature;
			        	resultToday=resultToday+"，风向："+weather.dayWindOrient;
			        	resultToday=resultToday+"，风力："+weather.dayWindStrong;
			        }
			        if(weather.nightWeather.length()>0&&weather.nightWeather.length()<30){	
			        	resultToday=resultToday+"，夜间："+weather.nightWeather;
			        	resultToday=resultToday+"，温度："+weather.nightTemperature;
			        	resultToday=resultToday+"，风向："+weather.nightWindOrient; 
			        	resultToday=resultToday+"，风力："+weather.nightWindStrong;
			        }  
			        
			        Message message=new Message();
					message.what=2;
					message.obj=resultToday;  
					if(fromHandle!=null) {
						fromHandle.sendMessage(message);    //在这个handler中可以借助activity更新ui
					}else{
						MyLog.d("fromHandle is  null");
					}
		        }
		    }
		};
		
		weatherListView=(ListView)findViewById(R.id.stationList); 
		weatherListView.setOnItemClickListener(mLeftListOnItemClick);

        // Cleared before the fetch thread starts, so the map can only hold entries from the coming
        // message.
        weatherMap.clear();
        progressBar.setVisibility(View.VISIBLE);
        // Without a param the value is 1. With a param it is 1 when an active, available network
        // exists, and 40 otherwise, including when the connectivity lookup throws;
        // GetWeatherByAreaCode receives it as its second argument.
        int sleepSecond=1;
        if(param!=null){
        	boolean netStatus=false;
    		try{
    			ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    			if (connectivityManager.getActiveNetworkInfo() != null) {
    				netStatus=connectivityManager.getActiveNetworkInfo().isAvailable();
    	        } 
    		}catch(RuntimeException e){}
    		if(netStatus) sleepSecond=1;
    		else sleepSecond=40;
        }
        GetWeatherByAreaCode gw=new GetWeatherByAreaCode(mHandler, sleepSecond);
	 	gw.start();

	 	// The weather alarm is set up at most once. Any in-use alarm title that begins with the
	 	// weather tag forces firstRun to "not"; otherwise setup runs only while the "firstRun"
	 	// preference is absent, after which that preference is stored as "ok". Example: titles
	 	// "w1,abc" with tag "w" skip the setup.
	 	String firstRun=Util.getPreferences(this, "firstRun");
		String weatherAlarmTag=getString(R.string.weather_alarm_tag);
		// The weather_alarm_count resource must be an integer string, or this parse throws.
		int weatherMax=new Integer(getString(R.string.weather_alarm_count));
		String weatherTags=Util.getUsingAlarmTitle(this, weatherAlarmTag, weatherMax);
		MyLog.d("weatherTags:"+weatherTags);
		String []  weatherTagsArr=weatherTags.split(",");
		for(int k=0;k<weatherTagsArr.length;k++){
			if(weatherTagsArr[k].startsWith(weatherAlarmTag)) firstRun="not";
		}
		
		if(firstRun==null){     
			SetWeatherAlarm();
			Util.setPreferences(this, "firstRun", "ok"); 
		}
		 
		// Registered here and unregistered in onDestroy; the action string must match what senders
		// broadcast.
		ttsActReceiver=new TTSActReceiver();
		IntentFilter mAlarmIntentFilter=new IntentFilter();
		mAlarmIntentFilter.addAction("android.intent.action.TTSActReceiver");
    	registerReceiver(ttsActReceiver,mAlarmIntentFilter);
    	
    	MyGifView my_ad=(MyGifView)findViewById(R.id.my_ad); 
    	Button more_btn=(Button)findViewById(R.id.more_btn);
    	// Exactly one of the two promo views is shown, chosen by the Util.isAvailable result. Each
    	// view opens an UpdateManager download dialog for a different file under MainAct.pref.
    	if(Util.isAvailable(this, "com.uu")){
    		my_ad.setVisibility(View.GONE);
    		more_btn.setVisibility(View.VISIBLE);
    		more_btn.setOnClickListener(
    			    new View.OnClickListener() {
    			        public void onClick(View v) {
    			        	String fileNameUrl=MainAct.pref+"/uu/other_game.apk";
    			        	String fileName="other_game.apk";
    						UpdateManager updateManager=new UpdateManager(Day7Activity.this,"mydownload",fileName,fileNameUrl);
    						updateManager.showDownloadDialog("下载中,请稍候...");    						
    			        }
    			    }
    			); 
    	}else{     
    		my_ad.setVisibility(View.VISIBLE);
    		my_ad.setOnClickListener(
    			    new View.OnClickListener() {
    			        public void onClick(View v) {
			    			String fileNameUrl=MainAct.pref+"/uu/uuwldh_2784.apk";
				        	String fileName="uu.apk";
							UpdateManager updateManager=new UpdateManager(Day7Activity.this,"mydownload",fileName,fileNameUrl);
							updateManager.showDownloadDialog("下载中,请稍候...");
    			        }
    			    }
    			);
    		more_btn.setVisibility(View.GONE);
    	}
    	
    	// The checks below can hide both views regardless of the choice above. They hide them when
    	// fewer than 4 runs are recorded under "runCount" plus the version name, or when "ad_flag"
    	// is "0". If the version lookup fails, the key is just "runCount".
    	SharedPreferences sp = this.getSharedPreferences("preferences", Activity.MODE_PRIVATE);
    	String versionName="";  
        try {
        	versionName=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
        String varName="runCount"+versionName;
        String runCount=sp.getString(varName, "0");
        if(runCount==null) runCount="0";
        if(new Long(runCount)<4){
	 		more_btn.setVisibility(View.GONE);
	 		my_ad.setVisibility(View.GONE);
	 	}
        
        try{
	        String ad_flag=sp.getString("ad_flag", "1");
	        if(ad_flag==null) ad_flag="1";
	        if(ad_flag.equals("0")){
	        	more_btn.setVisibility(View.GONE);
	        	my_ad.setVisibility(View.GONE);
	        }
        }catch(RuntimeException e){
        	e.printStackTrace();
        }
    }   
    
    
	TTSActReceiver ttsActReceiver;
	/**
	 * Controls speech from broadcasts: action "0" pauses, and "1" pauses and then speaks the
	 * "param" extra; any other or missing action does nothing.
	 */
	public class TTSActReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context ctx, Intent intent) {
			Bundle bundle=intent.getExtras();
			String action=bundle.getString("action");
			MyLog.d("action:"+action);
	    	if(action!=null){
	    		if(action.equals("0")) {//暂停
	    			// The caught exceptions include the case where ttsplayer was never created.
	    			try{
	    				ttsplayer.pause();
	    			}catch(Exception e){
	    				e.printStackTrace();
	    			}
	    		}else if(action.equals("1")) {//启动
	    			String param=bundle.getString("param");
	    			try{
	    				ttsplayer.pause();
						ttsplayer.playText(param, null, Day7Activity.this);
	    			}catch(Exception e){
	    				e.printStackTrace();
	    			}
	    		}
	    	}
		}
	}	

	
	/**
	 * Stores a weather alarm record under the tag plus "1" and schedules it through
	 * Util.setAlarmTimeWeather. The hour is fixed at 08 and the minute is random from 0 to 58,
	 * zero-padded, so 7 becomes "07".
	 */
	public void SetWeatherAlarm(){    
		String weather_Tag=getString(R.string.weather_alarm_tag);
		String hour1="08";
		String minute1=""+(new Random()).nextInt(59);
		if(minute1.length()==1) minute1="0"+minute1;
		String alarmTag=weather_Tag+"1";
		// Joins eight fields with "~`": the tag, the time, X, the seven-flag day pattern and four
		// X placeholders. With tag "w" the record is w1~`08:07~`X~`1,1,1,1,1,0,0~`X~`X~`X~`X.
		String result=alarmTag;   
		result=result+"~`"+hour1+":"+minute1;
		result=result+"~`"+"X";    
		result=result+"~`"+"1,1,1,1,1,0,0";
		result=result+"~`"+"X";   
		result=result+"~`"+"X";  
		result=result+"~`"+"X";
		result=result+"~`"+"X";
	    Util.setPreferences(this, alarmTag, result);
	    MyLog.d(result);   
	    Util.setAlarmTimeWeather(this, alarmTag,true,false); 
	    
	    String msg="已经自动为您设置星期1-5的"+hour1+":"+minute1+"自动为您语音报天气,若要调整请点击右上角的设置";
	    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }  

    @Override
    public void onResume() { 
        super.onResume();
    }   
    
    /**
     * Builds the spoken two-day forecast from weatherMap; the content argument is not read. Entry
     * "1" counts as today only when its date begins with the current day of month followed by 日;
     * otherwise entries "2" and "3" are used. Example: on the 5th, a date of "15日..." has "5日" at
     * index 1, not 0, so the text shifts to entry "2".
     */
    private String getPlay12Content(String content){
        Weather weather=(Weather)weatherMap.get("1");
        String day=""+Util.GetCurDatetime("d")+"日";
        boolean notToday=false;
        if(weather.date.indexOf(day)!=0){
        	weather=(Weather)weatherMap.get("2");
        	notToday=true;
        }

        // Days are separated by blank lines, and each half follows the same 1 to 29 character rule
        // as the click summary.
        String resultToday="\n\n";   
        resultToday=resultToday+weather.date;
        resultToday=resultToday+" "+weather.chinaDate;
        if(weather.dayWeather.length()>0&&weather.dayWeather.length()<30){	
        	resultToday=resultToday+"\n白天："+weather.dayWeather;
        	resultToday=resultToday+"，温度："+weather.dayTemperature;
        	resultToday=resultToday+"，风向："+weather.dayWindOrient;
        	resultToday=resultToday+"，风力："+weather.dayWindStrong;
        }
        if(weather.nightWeather.length()>0&&weather.nightWeather.length()<30){	
        	resultToday=resultToday+"\n夜间："+weather.nightWeather;
        	resultToday=resultToday+"，温度："+weather.nightTemperature;
        	resultToday=resultToday+"，风向："+weather.nightWindOrient;
        	resultToday=resultToday+"，风力："+weather.nightWindStrong;
        }  
        resultToday=resultToday+"\n\n";
        
        // The second day is the entry right after whichever entry served as today.
        weather=(Weather)weatherMap.get("2");
        if(notToday) weather=(Weather)weatherMap.get("3");
        resultToday=resultToday+weather.date;
        resultToday=resultToday+"  "+weather.chinaDate;
        if(weather.dayWeather.length()>0&&weather.dayWeather.length()<30){	
        	resultToday=resultToday+"\n白天："+weather.dayWeather;
        	resultToday=resultToday+"，温度："+weather.dayTemperature;
        	resultToday=resultToday+"，风向："+weather.dayWindOrient;
        	resultToday=resultToday+"，风力："+weather.dayWindStrong;
        }
        if(weather.nightWeather.length()>0&&weather.nightWeather.length()<30){	
        	resultToday=resultToday+"\n夜间："+weather.nightWeather;
        	resultToday=resultToday+"，温度："+weather.nightTemperature;
        	resultToday=resultToday+"，风向："+weather.nightWindOrient; 
        	resultToday=resultToday+"，风力："+weather.nightWindStrong;
        }  

        return resultToday;     
    }  
    
    
    /**
     * Parses one day from the raw forecast. The text must split on "!\r\n" into at least two
     * parts. The first part is split on "p\r\n" into day records, and record number days is split
     * on "~~"; fields 1 to 10 are copied and field 0 is ignored. A failure, such as too few
     * records or fields, is printed, and the Weather is returned with only the fields set before
     * the failure.
     */
    private Weather getWeather(String content,int days){
    	Weather weather=new Weather(); 
    	try{
			String []  weatherIndexArr=content.split("!\r\n");
			if(weatherIndexArr!=null&&weatherIndexArr.length>=2){
				String []  day7WeatherArr=weatherIndexArr[0].split("p\r\n");
				if(day7WeatherArr!=null){
					String []  weatherArr=day7WeatherArr[days].split("~~");
					if(weatherArr!=null){
						weather.date=weatherArr[1];
						weather.chinaDate=weatherArr[2];
						weather.dayWeather=weatherArr[3]; 
						weather.dayTemperature=weatherArr[4];
						weather.dayWindOrient=weatherArr[5];
						weather.dayWindStrong=weatherArr[6];
						weather.nightWeather=weatherArr[7];
						weather.nightTemperature=weatherArr[8];
						weather.nightWindOrient=weatherArr[9];
						weather.nightWindStrong=weatherArr[10];
					}
				}
			}   
    	}catch(Exception e){
    		e.printStackTrace();
    	}	
    	
    	return weather;   
    } 
    
    
    /**
     * Parses like getWeather but returns one comma-joined line: date, day and night weather, the
     * two temperatures, then the winds. Day fields are skipped when empty, while night fields are
     * always written; on failure the text built so far is returned.
     */
    private String getWeatherText(String content,int days){
    	String result="";
    	try{
			
			String []  weatherIndexArr=content.split("!\r\n");
			if(weatherIndexArr!=null&&weatherIndexArr.length>=2){
				String []  day7WeatherArr=weatherIndexArr[0].split("p\r\n");
				if(day7WeatherArr!=null){
					String []  weatherArr=day7WeatherArr[days].split("~~");
					if(weatherArr!=null){
						result=result+""+weatherArr[1]+",";
						if(weatherArr[3].length()>=1) result=result+"白天:"+weatherArr[3]+",";
						result=result+"夜间:"+weatherArr[7]+",";
						if(weatherArr[4].length()>=1) result=result+""+weatherArr[4]+",";
						result=result+""+weatherArr[8]+",";
	    				if(weatherArr[5].length()>=1) result=result+"白天风向:"+weatherArr[5]+",";
	    				if(weatherArr[6].length()>=1) result=result+"白天风力:"+weatherArr[6]+",";
	    				result=result+"夜间风向:"+weatherArr[9]+",";
	    				result=result+"夜间风力:"+weatherArr[10];
					}
				}
			}   
    	}catch(Exception e){
    		e.printStackTrace();
    	}	
    	
    	return result;   
    } 
    
    public void playWeather(String content){
		// Needs initPlayer to have run, since ttsplayer is null before that.
		ttsplayer.playText(content, null, Day7Activity.this);
    }   
 
	public void initPlayer() {
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);  
		oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
		maxVolume= mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  	
	 	// Raises music volume to at least maxVolume/2+3; for example, a maximum of 15 gives 10.
	 	// FLAG_SHOW_UI shows the system volume UI.
	 	if(oldVolume<maxVolume/2+3) mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume/2+3, AudioManager.FLAG_SHOW_UI); 
		
    	// Destroys any existing player first, so at most one player is held at a time.
    	if(ttsplayer!=null){
    		ttsplayer.destory();
    		ttsplayer=null;
    	}
    	
		if (this.ttsplayer == null) { 
			// The app id is chosen once, at random, from the app_ids array and then saved, so
			// later runs reuse it. Example: with 4 ids, n = 57 picks index 57 % 4 = 1.
			String[]apps=this.getResources().getStringArray(R.array.app_ids);   
			String appid=Util.getPreferences(this,"appid");
			if(appid==null){  
				int n=Math.abs((new Random()).nextInt(100));
				int index=n%apps.length;
				appid=apps[index];
				Util.setPreferences(this,"appid", appid);  
			}
			this.ttsplayer = SynthesizerPlayer.createSynthesizerPlayer(this,  
					"appid="+appid);
		}    
	}

	// /////////////////////////以下播放回调函数//////////////////////////////////////////////////////////
	
	public void onBufferPercent(int percent, int beginPos, int endPos) {
		
	}

	
	public void onPlayBegin() {
		Util.debug("onPlayBegin.....");
		MyLog.d("onPlayBegin  PlaySoundThread.stopFlag=true");
		// Raises the shared stop flag as soon as speech starts, as the handler does before
		// speaking.
		PlaySoundThread.stopFlag=true; 
	}

	
	public void onPlayPaused() {
		
	}

	
	public void onPlayPercent(int percent, int beginPos, int endPos) {
		
	}

	
	public void onPlayResumed() {
		
	}

	
	/**
	 * After speech ends, only morning launches queue ring music, in a DelayDoAlarm started with a
	 * 350 ms delay. The "ringCount" preference defaults to 8 when absent or unparsable. Values
	 * above 20 become 20 and negative values become 1, while 0 is kept and gives an empty queue.
	 */
	public void onEnd(SpeechError error) {
		PlaySoundThread.stopFlag=true;
		
		int ringCount=8;
		String ringCountStr=Util.getPreferences(this, "ringCount");
		if(ringCountStr!=null){
			try{
				ringCount=new Integer(ringCountStr);
			}catch(Exception e){}
		}
		if(ringCount>20) ringCount=20;
		if(ringCount<0) ringCount=1;   
		
		String musicFlag=Util.getPreferences(this, "ringMusic"); 
		if(musicFlag==null){ musicFlag="1"; }
		int musicId=Util.transMusicId(musicFlag);
		// On a speech error the queue starts with R.raw.notreadynet, followed by ringCount music
		// entries; a ringCount of 8 gives 9 ids.
		if (error != null) {  //报错
	    	int[]arrMusicIds=new int[ringCount+1];
	    	arrMusicIds[0]=R.raw.notreadynet;
			if(playFlagMorning){
				for(int k=0;k<ringCount;k++) arrMusicIds[k+1]=musicId;
				DelayDoAlarm out=new DelayDoAlarm(350,arrMusicIds);
				out.start();
			}
		} else {
			if(playFlagMorning){ 
				int[]arrMusicIds=new int[ringCount];
				for(int k=0;k<ringCount;k++) arrMusicIds[k]=musicId;
				DelayDoAlarm out=new DelayDoAlarm(350,arrMusicIds);
				out.start();
			}
		}
	}

	/**
	 * Undoes initPlayer only when playFlag is set, restoring the volume only if initPlayer raised
	 * it, by the same maxVolume/2+3 test. The receiver is unregistered in every case, in its own
	 * try, so a failure above doesn't skip it.
	 */
	public void onDestroy() {
		try{   
	    	super.onDestroy();
	    	if(playFlag){
		    	if(oldVolume<maxVolume/2+3) mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, AudioManager.FLAG_SHOW_UI);  
		    	PlaySoundThread.stopFlag=true;
		    	MyLog.d("onDestroy PlaySoundThread.stopFlag=true");
		    	try{
		    		ttsplayer.destory();
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
	    	}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
		try{
        	unregisterReceiver(ttsActReceiver);
		}catch(RuntimeException e){    		
			e.printStackTrace();
		}
	}

	public void onPause() {
		super.onPause();
		try{
			// ttsplayer is null unless initPlayer ran, and this catch absorbs the resulting
			// exception.
			ttsplayer.pause();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Back opens a confirm dialog whose positive button kills the process; false is returned for
	 * every key, including back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认退出吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int pid = android.os.Process.myPid();  
							android.os.Process.killProcess(pid);   
							System.exit(0);    
						} 
					});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show(); 
		}
		return false;
	}
	/**
	 * Sleeps for delay milliseconds, then hands each id to one new PlaySoundThread, indexed from 0
	 * in array order.
	 */
	public class DelayDoAlarm extends Thread{
    	int delay=1;
    	int[]arrMusicIds;   
    	public DelayDoAlarm(int delay,int[]arrMusicIds){
    		this.delay=delay;
    		this.arrMusicIds=arrMusicIds;
    	}
    	public void run(){
    		try {
    			Thread.sleep(delay);
				PlaySoundThread myPlay2=new PlaySoundThread(Day7Activity.this, null);    
				for(int k=0;k<arrMusicIds.length;k++)myPlay2.addData(k, arrMusicIds[k]);
				myPlay2.start();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    } 
}
