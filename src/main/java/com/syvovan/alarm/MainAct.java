/*
 * Hosts four alarm and weather screens as embedded child activities in one container, switching
 * them by tab buttons or by broadcasts to an in-process receiver, and offers a popup menu for
 * weather alarm timing, area setup, ring count and ring music. onCreate loads the server prefix
 * from preferences, then hands mHandler with codes 100 (version check) and 6 (IP city lookup, only
 * when no area is stored) to SendDataThread2; mHandler's branches for those codes parse replies
 * into the static fields city, cityByIp, ad_flag, isLast and pref. A background thread fills the
 * static areas map from a raw resource, and each launch bumps a per-version run counter in
 * preferences.
 */
package com.syvovan.alarm;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.syvovan.alarm.tools.MyLog;
import com.syvovan.alarm.tools.PlaySoundThread;
import com.syvovan.alarm.tools.Util;
import com.syvovan.alarm.weather.Day7Activity;
import com.syvovan.alarm.weather.SetupArea;
import com.syvovan.alarm.weather.SetupWeatherAlarm;
import com.syvovan.bed.BedActivity;
import com.syvovan.count.CountActivity;
import com.syvovan.year_month.YearMonthActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class MainAct extends ActivityGroup {
	/**
	 * Last intent and window that displayFrame started for each page.
	 */
	Intent i1, i2, i3, i4, i5;
	Window window1, window2, window3, window4, window5;
	MainActReceiver mainActReceiver;
	/**
	 * Static; seeded by checkSetupArea from the stored "city" and overwritten by mHandler code 6.
	 */
	public static String cityByIp = "";
	public static String city = "";
	/**
	 * Set by checkSetupArea to the stored "url" preference when it is at least three characters
	 * long.
	 */
	public static String areacode = "";
	/**
	 * Filled by LoadDataThread, mapping each line's first field to its second.
	 */
	public static HashMap<String, String> areas = new HashMap<String, String>();
	/**
	 * Server prefix; replaced in onCreate by getPref and later by the third line of a version
	 * reply.
	 */
	public static String pref = "http://203.0.113.1/";
	/**
	 * 0 when the version reply's second line is "0", otherwise 1; also saved as "ad_flag".
	 */
	public static int ad_flag = 1;
	/**
	 * Set to 0 when the server's version number is greater than the installed one.
	 */
	public static int isLast = 1;
	/**
	 * Index of the chosen ring music as a string, stored under "ringMusic".
	 */
	public static String musicFlag = "0";
	EditText play_music_count_edittext;
	LinearLayout myView;
	PopupWindow popupWindow;
	TextView topTip;

	MediaPlayer mp = null;
	/**
	 * Choice pending in the music dialog until the positive button copies it to musicFlag.
	 */
	String musicFlagTemp = "0";
	/**
	 * Installed version name, set by judgeVersion and shown in the upgrade toast.
	 */
	String versionNowName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		myView = (LinearLayout) getLayoutInflater().inflate(R.layout.popview,
				null);
		popupWindow = new PopupWindow(myView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Focusable, outside-touchable and a non-null background together let a tap outside the
		// popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.update();
		Button mybutton_play_time = (Button) myView
				.findViewById(R.id.mybutton_play_time);
		Button mybutton_setup_area = (Button) myView
				.findViewById(R.id.mybutton_setup_area);
		Button mybutton_return = (Button) myView
				.findViewById(R.id.mybutton_return);
		Button mybutton_play_count = (Button) myView
				.findViewById(R.id.mybutton_play_count);
		Button mybutton_play_music = (Button) myView
				.findViewById(R.id.mybutton_play_music);

		mybutton_play_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainAct.this, SetupWeatherAlarm.class);
				String weatherTag = MainAct.this
						.getString(R.string.weather_alarm_tag);
				// Passes the weather alarm tag so SetupWeatherAlarm knows which alarm it edits.
				i.putExtra("newTag", weatherTag);
				Bundle bundle = new Bundle();
				i.putExtras(bundle);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				popupWindow.dismiss();
			}
		});

		mybutton_setup_area.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainAct.this, SetupArea.class);
				Bundle bundle = new Bundle();
				i.putExtras(bundle);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				popupWindow.dismiss();
			}
		});

		mybutton_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		mybutton_play_count.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				LayoutInflater inflater = LayoutInflater.from(MainAct.this);
				final View v1 = inflater.inflate(
						R.layout.input_alarm_count_dialog, null);
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						MainAct.this);
				dialog.setTitle("设置闹钟音乐播放次数");
				dialog.setView(v1);
				play_music_count_edittext = (EditText) v1
						.findViewById(R.id.play_music_count_edittext);
				// Prefills the field with the stored count when one exists; the count is saved as
				// typed under "ringCount".
				String oldRadius = Util.getPreferences(MainAct.this, "ringCount");
				if (oldRadius != null) {
					play_music_count_edittext.setText(oldRadius);
				}
				dialog.setPositiveButton("设 置",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String radiusNum = play_music_count_edittext
										.getText().toString();
								if (radiusNum != null) {
									Util.setPreferences(MainAct.this,
											"ringCount", radiusNum);
								}

							}
						});

				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		});

		mybutton_play_music.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseMusic();
				popupWindow.dismiss();
			}
		});

		// pref must be loaded first because judgeVersion and getCityByIp build their URLs from it.
		pref = getPref();
		judgeVersion();

		checkSetupArea();
		new LoadDataThread().start();

		// Defaults to page 1; a "firstPage" extra of "i4" opens the weather page with an empty
		// param and a title built from city, which checkSetupArea has just set.
		String title = "起床类的闹钟";
		String param = null;
		int indexFirstPage = 1;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String from_activity = bundle.getString("from_activity");
			String firstPage = bundle.getString("firstPage");
			MyLog.d("Day7Activity param:" + from_activity);
			if (firstPage != null && firstPage.equals("i4")) {
				indexFirstPage = 4;
				param = "";
				title = "显示" + city + "天气预报";
			}
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// container and topTip can only be looked up after the layout is set, and displayFrame
		// needs both.
		setContentView(R.layout.main_act);

		topTip = (TextView) findViewById(R.id.tip_text_view);
		container = (LinearLayout) findViewById(R.id.containerBody);
		displayFrame(indexFirstPage, title, param);

		Button btnSetting = (Button) findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anchors the menu to the settings button's window at the top right, 40 pixels
				// down.
				popupWindow.showAtLocation((View) findViewById(R.id.btnSetting),
						Gravity.TOP | Gravity.RIGHT, 0, 40);
			}
		});

		Button btnSlient = (Button) findViewById(R.id.btnSlient);
		btnSlient.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Broadcasts action "0" to the TTS receiver and raises PlaySoundThread.stopFlag,
				// both to stop ringing sound.
				Intent intentInfo = new Intent(
						"android.intent.action.TTSActReceiver");
				intentInfo.putExtra("action", "0");
				sendBroadcast(intentInfo);
				PlaySoundThread.stopFlag = true;
				Toast.makeText(MainAct.this,
						"如要停止正在播放的闹铃音,请按此按钮.",
						Toast.LENGTH_SHORT).show();
			}
		});

		Button btnModule1 = (Button) findViewById(R.id.btnModule1);
		btnModule1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayFrame(1, "起床类的闹钟", null);
			}
		});

		Button btnModule2 = (Button) findViewById(R.id.btnModule2);
		btnModule2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayFrame(2, "如泡面等一次性的闹钟", null);
			}
		});

		Button btnModule3 = (Button) findViewById(R.id.btnModule3);
		btnModule3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayFrame(3, "一年月一次:如生日,月还款", null);
			}
		});

		Button btnModule4 = (Button) findViewById(R.id.btnModule4);
		btnModule4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayFrame(4, "定时语音报" + MainAct.city + "天气\n点击最右边设置按钮", null);
			}
		});

		container.postInvalidate();

		// When started by MyReceiver, the home screen is launched right after setup so this
		// activity goes to the background.
		if (bundle != null) {
			String from_activity = bundle.getString("from_activity");
			if (from_activity.equals("MyReceiver")) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				MyLog.d("from_activity  " + "MyReceiver");
				startActivity(i);
			}
		}

		// Lets other components switch the shown page by broadcasting this action with "action"
		// and "param" extras; unregistered in onDestroy.
		mainActReceiver = new MainActReceiver();// 接收定时信息
		IntentFilter mAlarmIntentFilter = new IntentFilter();
		mAlarmIntentFilter.addAction("android.intent.action.MainActReceiver");
		registerReceiver(mainActReceiver, mAlarmIntentFilter);
		
		
		// Launch counter keyed by version, so it restarts per version: the third launch of version
		// 2.1 stores "3" under "runCount2.1"; if the lookup fails the key is just "runCount".
		SharedPreferences sp = getSharedPreferences("preferences",Context.MODE_PRIVATE);
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String varName = "runCount"+versionName;
		String runCount = sp.getString(varName,"0");
		if (runCount == null) {
			runCount = "0";
		}
		long runCountInt = new Long(runCount).longValue() + 1;
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(varName, runCountInt+"");
		editor.commit();
		Log.d("myself22","[varName]"+varName+" [runCountInt]"+runCountInt);
	}

	/**
	 * Starts a child activity under a fixed id for pages 1 to 4, then swaps its decor view into
	 * container and shows the title. With CLEAR_TOP, LocalActivityManager finishes a running child
	 * under the same id and starts it afresh, so a new param takes effect.
	 */
	private void displayFrame(int page, String title, String param) {
		Window window = null;
		switch (page) {
		case 1:
			i1 = new Intent(this, BedActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (param != null) {
				i1.putExtra("param", param);
			}
			window1 = getLocalActivityManager().startActivity(
					"LocalSongAct1", i1);
			window = window1;
			break;
		case 2:
			i2 = new Intent(this, CountActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (param != null) {
				i2.putExtra("param", param);
			}
			window2 = getLocalActivityManager().startActivity(
					"PlayingSongAct2", i2);
			window = window2;
			break;
		case 3:
			i3 = new Intent(this, YearMonthActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (param != null) {
				i3.putExtra("param", param);
			}
			window3 = getLocalActivityManager().startActivity(
					"PlayingSongAct3", i3);
			window = window3;
			break;
		case 4:
			i4 = new Intent(this, Day7Activity.class);
			i4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			if (param != null) {
				i4.putExtra("param", param);
			}
			window4 = getLocalActivityManager().startActivity(
					"PlayingSongAct4", i4);
			window = window4;
			break;
		default:
			break;
		}
		// Only one child view is shown at a time, and focus is dispatched so the embedded window
		// acts as focused.
		container.removeAllViews();
		View view = window.getDecorView();
		view.dispatchWindowFocusChanged(true);
		container.addView(view);
		topTip.setText(title);
	}

	/**
	 * Assigned in onCreate before the first displayFrame call.
	 */
	private LinearLayout container = null;

	/**
	 * Created while the activity is constructed on the main thread, so replies it handles can
	 * touch views.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Pulls the city out of the address text. Municipalities take the first two characters
			// ("北京市" gives "北京"); autonomous regions skip the region name up to "市" ("内蒙古包头市"
			// gives "包头"); others take the text between "省" and "市" ("广东省广州市" gives "广州", and
			// "深圳市" with no "省" gives "深圳").
			case 6:
				String contentAddr = (String) msg.obj;
				Util.debug("ok ok " + contentAddr);
				try {
					if (contentAddr.indexOf("上海") >= 0
							|| contentAddr.indexOf("北京") >= 0
							|| contentAddr.indexOf("重庆") >= 0
							|| contentAddr.indexOf("天津") >= 0) {
						cityByIp = contentAddr.substring(0, 2);
					} else if (contentAddr.indexOf("西藏") >= 0
							|| contentAddr.indexOf("宁夏") >= 0
							|| contentAddr.indexOf("内蒙古") >= 0
							|| contentAddr.indexOf("广西") >= 0
							|| contentAddr.indexOf("新疆") >= 0) {
						int iStart = 2;
						if (contentAddr.indexOf("内蒙古") >= 0) {
							iStart = 3;
						}
						int endCityIndex = contentAddr.indexOf("市");
						cityByIp = contentAddr.substring(iStart, endCityIndex);
					} else {
						int endProvinceIndex = contentAddr.indexOf("省");
						int endCityIndex = contentAddr.indexOf("市");
						cityByIp = contentAddr.substring(endProvinceIndex+1, endCityIndex);
					}
					city = cityByIp;
				} catch (Exception e) {
					cityByIp = "";
					Util.debug(e + " " + contentAddr);
				}
				break;
			// A reply other than "-100" has lines "flag,version", an ad flag and a new server
			// prefix; a reply with fewer lines throws and stops the later steps silently, keeping
			// those already done.
			case 100:
				try {
					String responseVersionPref = (String) msg.obj;
					Log.d("myself", "responseVersionPref:"
							+ responseVersionPref);
					if (!responseVersionPref.equals("-100")) {
						String[] data = responseVersionPref.split("\n");
						String[] dataVersion = data[0].split(",");
						// Flag "1" in the first field shows a toast and starts downloading the new
						// package.
						if (dataVersion[0].equals("1")) {
							Toast.makeText(
									MainAct.this,
									"您的版本是:" + versionNowName + ",有新版本是:"
											+ dataVersion[1] + ",现在正在升级.",
									Toast.LENGTH_LONG).show();
							// Built from the current pref, before the reply's third line replaces
							// it.
							String downUrlStr = pref+"/alarm/VoiceClock.apk";
							String fileName = "VoiceClock.apk";
							UpdateManager updateManager = new UpdateManager(
									MainAct.this, "mydownload", fileName,
									downUrlStr);
							updateManager.showDownloadDialog("下载中,请稍候...");
						}
						try {
							// Versions compare as numbers; a non-numeric version leaves isLast
							// unchanged.
							double versionNowNameDouble = new Double(
									versionNowName);
							double lastVersionDouble = new Double(dataVersion[1]);
							if (versionNowNameDouble < lastVersionDouble) {
								isLast = 0;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 插入广告
						SharedPreferences.Editor editor = getSharedPreferences(
								"preferences", MODE_PRIVATE).edit();
						ad_flag = 1;
						if (data[1].equals("0")) {
							ad_flag = 0;
						}
						editor.putString("ad_flag", ad_flag + "");
						editor.commit();
						// 服务器地址转换
						pref = data[2];
						editor.putString("alarm_pref", pref);
						editor.commit();
					}
				} catch (Exception e) {
				}
				break;
			}

		}
	};

	/**
	 * Reads the raw area resource as GBK text, one "key,value" pair per line; lines with fewer
	 * than two fields are skipped and a repeated key keeps its last value. Posts message 10 with
	 * an empty string to mHandler when done.
	 */
	public class LoadDataThread extends Thread {
		@Override
		public void run() {
			String line = null;
			try {
				InputStream bis = MainAct.this.getResources().openRawResource(R.raw.area);
				InputStreamReader inputStreamReader = new InputStreamReader(bis, "gbk");
				BufferedReader reader = new BufferedReader(inputStreamReader);
				try {
					while ((line = reader.readLine()) != null) {
						String[] lineArray = line.split(",");
						if (lineArray.length >= 2) {
							areas.put(lineArray[0], lineArray[1]);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				bis.close();
				Message message = new Message();
				message.what = 10;
				message.obj = "";
				mHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws when the receiver is not registered, so the error is only
			// logged.
			unregisterReceiver(mainActReceiver);
		} catch (Exception e) {
			MyLog.d("onDestroy" + e);
		}
	}

	/**
	 * Confirm kills this process outright; cancel just closes the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int pid = android.os.Process.myPid();
						android.os.Process.killProcess(pid);
						System.exit(0);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 判断ip的区域
	public String getCityByIp() {
		// Returns "" at once; the city arrives later through mHandler code 6.
		try {
			String url = pref + "/weather/getCity.jsp";
			SendDataThread2 sendDataThread = new SendDataThread2(url, "GET",
					null, mHandler, 6);
			sendDataThread.start();
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * A stored "url" of three or more characters is taken as the area code; a missing or shorter
	 * one triggers the IP lookup instead.
	 */
	public void checkSetupArea() {
		boolean needSetup = false;
		String addrGet = Util.getPreferences(this, "url");
		MyLog.d("addrGet:"+addrGet);
		city = Util.getPreferences(this, "city");
		if (city == null) {
			city = "";
		} else {
			cityByIp = city;
		}
		if (addrGet == null) {
			needSetup = true;
		} else if (addrGet.length() < 3) {
			needSetup = true;
		}
		if (needSetup) {
			getCityByIp();
		} else {
			areacode = addrGet;
		}
	}

	public String judgeVersion() {
		try {
			// Reads the version of this package name; any failure skips the check silently.
			PackageInfo pInfo = getPackageManager().getPackageInfo("com.syvovan.alarm", 0);
			versionNowName = pInfo.versionName;
			String url =pref + "/alarm/params/ver.jsp";
			String postData = "versionName=" + versionNowName;
			SendDataThread2 sendDataThread = new SendDataThread2(url, "GET",
					postData, mHandler, 100);
			sendDataThread.start();
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Falls back to a built-in prefix until mHandler has saved "alarm_pref" from a version reply.
	 */
	private String getPref() {
		String result = "http://203.0.113.1";
		SharedPreferences sp = getSharedPreferences("preferences", MODE_PRIVATE);
		return sp.getString("alarm_pref", result);
	}

	/**
	 * Maps actions "i1" to "i4" onto pages 1 to 4, forwarding "param"; other or missing actions
	 * are ignored.
	 */
	public class MainActReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String action = bundle.getString("action");
			MyLog.d("action:"+action);
			String param = bundle.getString("param");
			if (action != null) {
				if (action.equals("i1")) {
					displayFrame(1, "操作成功", param);
				} else if (action.equals("i2")) {
					displayFrame(2, "操作成功", param);
				} else if (action.equals("i3")) {
					displayFrame(3, "操作成功", param);
				} else if (action.equals("i4")) {
					displayFrame(4, "定时语音报 " + MainAct.city + " 天气\n点击最右边设置按钮", param);
				}
			}

		}

	}

	/**
	 * Shows the music list preselected at the stored index. Each tap releases any previous preview
	 * player and plays the tapped sound; confirm saves the choice, and cancel or back stops the
	 * preview. A non-numeric stored value falls back to index 0, so stored "2" preselects item 2.
	 */
	public void chooseMusic() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("设置背景音乐");
		musicFlag = Util.getPreferences(this, "ringMusic");
		if (musicFlag == null) {
			musicFlag = "0";
		}
		String oldValue = musicFlag;
		int oldValueInt = 0;
		try {
			if (oldValue == null) {
				Log.d("myself", "oldValue is null");
			}
			oldValueInt = new Integer(oldValue).intValue();
		} catch (Exception e) {
			Log.d("myself", e + "");
		}
		// start from the preselected item so confirming without a new choice keeps it
		musicFlagTemp = String.valueOf(oldValueInt);
		builder.setSingleChoiceItems(R.array.musicFlag, oldValueInt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						musicFlagTemp = which + "";
						// Util.transMusicId turns the list index string into the sound resource
						// that MediaPlayer.create plays.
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
						mp = MediaPlayer.create(MainAct.this, musicId);
						mp.start();
						MyLog.d("choose:"+musicFlagTemp+" musicId:"+musicId);
					}
				});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Only a confirmed choice is persisted; previews alone never change
						// "ringMusic".
						musicFlag = musicFlagTemp;
						Util.setPreferences(MainAct.this, "ringMusic", musicFlag);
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
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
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
		Dialog dialog = builder.create();
		dialog.show();
	}
	

}
