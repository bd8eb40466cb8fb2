/*
 * Lets the user pick the city used for weather and stores its area code. When Query is tapped, the
 * trimmed name is first looked up in MainAct.areas. On a hit, the code is saved to preferences and
 * MainAct is relaunched at once. On a miss, the name is URL-encoded into a search path and a
 * SendDataThread is started, whose reply comes back to mHandler. mHandler retries on error
 * replies, or cuts the code out of the reply, appends ".shtml", saves it with the city and closes
 * the screen with result 1.
 */
package com.syvovan.alarm.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syvovan.alarm.MainAct;
import com.syvovan.alarm.R;
import com.syvovan.alarm.tools.MyLog;
import com.syvovan.alarm.tools.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SetupArea extends Activity {

	Button btQuery = null;
	Button btBack = null;
	String resultUrl = "";
	String city = "";
	/**
	 * Search path built on each network query; kept in a field so retries can reuse it without the
	 * text box.
	 */
	public String addrGet = "";
	Intent intent;
	String host = "toy.weather.com.cn";
	int port = 80;
	/**
	 * Static, so the count outlives any one screen; it is set back to 0 each time a new network
	 * query starts.
	 */
	public static int retryCount = 0;
	ProgressBar progressBar;

	/**
	 * Built in a field initializer, so it runs on the thread that creates the activity. Replies
	 * arrive as what == 1 with a String in obj. Any exception, such as a non-String obj, is
	 * swallowed by the outer catch.
	 */
	private Handler mHandler = new Handler() {
		EditText autheditAuth = null;

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					// A reply containing "错误" counts as a failure. Retries continue while
					// retryCount is at most 10, so there are 11 retries after the first request
					// before giving up. Each retry starts one second later, without blocking the
					// handler's thread.
					if (((String) msg.obj).indexOf("错误") >= 0) {
						if (retryCount > 10) {
							Toast.makeText(SetupArea.this,
									"网络错误，请检查网络，或者重试一遍。", Toast.LENGTH_LONG).show();
							progressBar.setVisibility(View.GONE);
						} else {
							// Each retry needs a new thread object, because a Thread can only be
							// started once.
							final SendDataThread getDataThread = new SendDataThread(
									host, port, addrGet, mHandler);
							mHandler.postDelayed(new Runnable() {
								public void run() {
									getDataThread.start();
								}
							}, 1000);
							progressBar.setVisibility(View.VISIBLE);
							Util.debug("retryCount:" + retryCount);
						}
						// 自动重试
						retryCount++;
						break;
					}
					String data = (String) msg.obj;

					// A reply of 20 characters or fewer skips parsing; the screen still closes
					// below without setting a result.
					if (data.length() > 20) {
						try {
							int start = data.indexOf("\"i\":[{\"n\"");
							// content[0] is taken as the area code found after the first "i":[{"n"
							// match.
							String content[] = Util.getMiddleContent(data,
									start, "\"i\":\"", "\",\"t\"");
							resultUrl = content[0] + ".shtml";
							// ".shtml" alone is 6 characters, so an empty code gives 6 and a
							// one-character code gives 7; both are refused and the screen stays
							// open.
							if (resultUrl.length() < 8) {
								Toast.makeText(SetupArea.this,
										"未找对对应的地名，输入的地区名后面不需要带市或县!", Toast.LENGTH_LONG).show();
								progressBar.setVisibility(View.GONE);
								break;
							}
							System.out.println("result:" + resultUrl);
							Util.setPreferences(SetupArea.this, "url", resultUrl);
							Util.setPreferences(SetupArea.this, "city", city);
							MainAct.areacode = resultUrl;
							MainAct.city = city;
							intent.putExtra("setupOkFlag", "1");
							// Result code 1 plus setupOkFlag "1" reports success to the caller;
							// the screen finishes at the end of this case.
							setResult(1, intent);
							Toast.makeText(SetupArea.this, "成功设置地区为：" + city + " ",
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							// On a parse failure the flag becomes "0" and resultUrl is cleared,
							// and the screen still closes.
							intent.putExtra("setupOkFlag", "0");
							resultUrl = "";
						}
					}
					progressBar.setVisibility(View.GONE);
					SetupArea.this.finish();
					break;
				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Returns null when the city is not a key in MainAct.areas, which sends the click handler to
	 * the network search.
	 */
	public String getAreaCode(String city) {
		String value = MainAct.areas.get(city);
		return value;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_area);
		intent = getIntent();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		// Prefills the last saved city, or else the city guessed from the IP address.
		String oldCity = Util.getPreferences(this, "city");
		if (oldCity != null) {
			EditText et = (EditText) findViewById(R.id.start_edit_text);
			et.setText(oldCity);
		} else {
			EditText et = (EditText) findViewById(R.id.start_edit_text);
			et.setText(MainAct.cityByIp);
		}
		btBack = (Button) findViewById(R.id.back_to_last);
		btBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetupArea.this.finish();
			}
		});
		btQuery = (Button) findViewById(R.id.query_btn);
		btQuery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				EditText et = (EditText) findViewById(R.id.start_edit_text);
				String tempAdds = et.getText().toString();
				if (tempAdds == null) {
					Toast.makeText(SetupArea.this, "请输入所在城市名或县名!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (tempAdds != null) {
					// Length is checked after trimming, so spaces alone are refused.
					if (tempAdds.trim().length() <= 1) {
						Toast.makeText(SetupArea.this, "请输入所在城市名或县名!",
								Toast.LENGTH_SHORT).show();
						return;
					}
					city = tempAdds.trim();
					tempAdds = tempAdds.trim();
					SetupArea.this.setProgressBarIndeterminateVisibility(true);
					// A local table hit avoids any network request.
					resultUrl = getAreaCode(city);

					if (resultUrl != null) {// 直接取到就找到了
						// This path sets MainAct.cityByIp rather than MainAct.city. It relaunches
						// MainAct with CLEAR_TOP, which removes any activities above an existing
						// MainAct in the task.
						intent.putExtra("setupOkFlag", "1");
						Util.setPreferences(SetupArea.this, "url", resultUrl);
						Util.setPreferences(SetupArea.this, "city", city);
						setResult(1, intent);

						Toast.makeText(SetupArea.this, "成功设置地区为：" + city + " ",
								Toast.LENGTH_LONG).show();
						MyLog.d("resultUrl:" + resultUrl);
						MainAct.areacode = resultUrl;
						MainAct.cityByIp = city;
						Intent intent1 = new Intent(SetupArea.this, MainAct.class);
						intent1.putExtra("from_activity", "alarm");
						intent1.putExtra("firstPage", "i4");
						intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);

						startActivity(intent1);

						finish();
					} else {
						try {
							// The name is encoded as UTF-8 so that Chinese characters fit in the
							// query string. If encoding throws, the raw trimmed text is used.
							tempAdds = URLEncoder.encode(tempAdds, "utf-8");
							System.out.println("add:" + tempAdds);
						} catch (UnsupportedEncodingException e) {
						}
						addrGet = "/SearchBox/searchBox?callback=jsonp1324522047439&_=1324522093578&language=zh&keyword="
								+ tempAdds;
						Log.d("myself22", "addrGet:" + addrGet);
						SendDataThread getDataThread = new SendDataThread(
								host, port, addrGet, mHandler);
						getDataThread.start();
						progressBar.setVisibility(View.VISIBLE);
						// Resetting after start is still in time, because the reply is handled on
						// this same thread only after this click handler returns.
						retryCount = 0;
					}

				}
			}
		});

	}

}
