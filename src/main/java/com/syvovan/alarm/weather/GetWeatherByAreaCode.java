/*
 * Fetches weather text from the server at MainAct.pref after a delay and hands it to a Handler as
 * a Message with what 0. When MainAct.areacode is longer than five characters, it POSTs to the
 * area-code page and tries once more after another delay if the reply is empty. Otherwise it
 * requests the page that needs no code. Both fetch methods return the reply decoded from a buffer
 * of at most 10240 bytes, or an empty string on any failure, so the Handler receives "" when
 * nothing arrived.
 */
package com.syvovan.alarm.weather;

import android.os.Handler;
import android.os.Message;

import com.syvovan.alarm.MainAct;
import com.syvovan.alarm.tools.MyLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetWeatherByAreaCode extends Thread{
	Handler mHandler;
	int sleepSecond = 1;

	public GetWeatherByAreaCode(Handler mHandler,int sleepSecond) {
		this.mHandler = mHandler;
		this.sleepSecond = sleepSecond;
	}

	@Override
	public void run() {
		
		String data = "";
		try {
			// sleepSecond delays both the first request and the single retry; for example, 3 gives
			// a wait of 3 s before each.
			Thread.sleep(1000*sleepSecond);
			if (MainAct.areacode.length() > 5) {
				String url = MainAct.pref + "/weather/getWeather.jsp"
						+ "?addrGet=" + MainAct.areacode;
				data = getDataFromServer(
						url, MainAct.areacode);
				if (data.length() == 0) {
					Thread.sleep(1000*sleepSecond);
					data = getDataFromServer(
							url, MainAct.areacode);
				}
			} else {
				String url = MainAct.pref + "/weather/getWeatherNoCode.jsp";
				data = getDataFromServer(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message message = new Message();
		message.what = 0;
		message.obj = data;
		mHandler.sendMessage(message);
	}
	private String getWeatherCity(String data) {
		String result = "";
		MyLog.d("data:" + data);
		try {
			// Returns the third section of the reply split on "!\r\n", with line breaks removed; a
			// reply with fewer sections throws inside the try and leaves "".
			String[] weatherIndexArr = data.split("!\r\n");
			if (weatherIndexArr != null) {
				result = weatherIndexArr[2];
				result = result.replace("\r", "");
				result = result.replace("\n", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String getDataFromServer(String url) {
		String postStr = "";
		HttpURLConnection con = null;
		MyLog.d("url:" + url);
		try {
			URL visit_url = new URL(url);
			con = (HttpURLConnection) visit_url.openConnection();
			con.setConnectTimeout(40000);
			con.setDoOutput(true);
			con.setRequestMethod("GET");
			MyLog.d("1");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Cache-Control", "no-cache");
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			MyLog.d("2");

			con.setRequestProperty(
					"User-Agent",
							"Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; Trident/4.0; QQDownload 687; .NET CLR 2.0.50727; .NET CLR 1.1.4322; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");

			con.setUseCaches(false);
			if (postStr != null)
				con.getOutputStream().write(
						postStr.getBytes());
			con.getOutputStream().flush();
			MyLog.d("22");
			InputStream in = con.getInputStream();
			byte[] temp = new byte[100];
			byte[] buffer = new byte[1024 * 10];
			int readSize = 0;
			while (true) {
				int thisReadSize = in.read(temp);
				if (thisReadSize <= 0)
					break;
				System.arraycopy(temp, 0, buffer, readSize, thisReadSize);
				readSize += thisReadSize;
				// Reading stops once more than 10140 bytes are held, so a further 100-byte read
				// never passes the end. The largest total is 10140 + 100 = 10240, the buffer
				// length, and a longer reply is cut off there.
				if (readSize > 1024 * 10 - 100)
					break;
			}
			String data = "";
			try {
				// Only the bytes read are decoded, so an empty reply gives "".
				data = new String(buffer, 0, readSize, "gbk");
			} catch (Exception e) {
				e.printStackTrace();
			}
			MyLog.d("data0:" + data);
			con.disconnect();
			return data;
		} catch (Exception e) {
			MyLog.d("e0:" + e);
		} finally {
			try {
				// con is still null if the URL failed to parse, and the resulting exception is
				// caught here.
				con.disconnect();
			} catch (Exception e) {
			}
		}
		return "";
	}

	private String getDataFromServer(String url, String addrGet) {
		// An empty body is written, so the area code travels only in the query string already
		// built into url.
		String postStr = "";
		HttpURLConnection con = null;
		try {
			URL visit_url = new URL(url);
			con = (HttpURLConnection) visit_url.openConnection();
			con.setConnectTimeout(40000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Cache-Control", "no-cache");
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			con.setRequestProperty(
					"User-Agent",
							"Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; Trident/4.0; QQDownload 687; .NET CLR 2.0.50727; .NET CLR 1.1.4322; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			con.setUseCaches(false);
			if (postStr != null)
				con.getOutputStream().write(
						postStr.getBytes());
			con.getOutputStream().flush();
			InputStream in = con.getInputStream();
			byte[] temp = new byte[100];
			byte[] buffer = new byte[1024 * 10];
			int readSize = 0;
			while (true) {
				int thisReadSize = in.read(temp);
				if (thisReadSize <= 0)
					break;
				System.arraycopy(temp, 0, buffer, readSize, thisReadSize);
				readSize += thisReadSize;
				if (readSize > 1024 * 10 - 100)
					break;
			}
			String data = "";
			try {
				// Uses the same 10240-byte cap as the GET version but decodes as GB2312 instead of
				// GBK.
				data = new String(buffer, 0, readSize, "gb2312");
			} catch (Exception e) {
				e.printStackTrace();
			}
			con.disconnect();
			return data;
		} catch (Exception e) {
			return "";
		} finally {
			try {
				con.disconnect();
			} catch (Exception e) {
			}
		}
	}
}
