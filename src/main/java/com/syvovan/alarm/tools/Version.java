/*
 * Keeps string settings in the private "preferences" store and runs one HTTP request on its own
 * thread. getPreferences and setPreferences read and write a single field. SendDataThread sends a
 * body with the given method, decodes the whole reply as GB2312 and hands it to a Handler as a
 * Message whose what is the caller's code.
 */
package com.syvovan.alarm.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class Version {

	public static String getPreferences(Context context, String field,
			String defaultStr) {
		String flag = null;
		SharedPreferences sp = context.getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		// A missing field comes back as null and is replaced by defaultStr; a stored empty string
		// is returned as it is.
		flag = sp.getString(field, null);
		if (flag == null) {
			flag = defaultStr;
		}
		return flag;
	}

	public static void setPreferences(Context context, String field,
			String str) {
		SharedPreferences sp = context.getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(field, str);
		// commit writes to storage before returning, so it blocks the calling thread until the
		// value is saved.
		editor.commit();
	}

	public static class SendDataThread extends Thread {

		String url = "";
		String postStr = "";
		String method = "";
		Handler mHandler;
		int what;
		HttpURLConnection con = null;

		public SendDataThread(String url, String method, String postStr,
				Handler mHandler, int what) {
			this.url = url;
			this.postStr = postStr;
			this.method = method;
			this.mHandler = mHandler;
			this.what = what;
		}

		@Override
		public void run() {
			try {
				URL visit_url = new URL(url);
				con = (HttpURLConnection) visit_url.openConnection();
				con.setConnectTimeout(15000);
				con.setDoOutput(true);
				con.setRequestMethod(method);
				con.setUseCaches(false);
				// The body is encoded with the platform default charset.
				con.getOutputStream().write(
						postStr.getBytes());
				con.getOutputStream().flush();
				InputStream in = con.getInputStream();
				byte[] temp = new byte[50];
				// The reply is gathered through 50-byte reads into a buffer that starts at 5000 bytes
				// and doubles when full. After decoding as GB2312, trim drops the unused zero bytes
				// at the end.
				byte[] tempOK = new byte[5000];
				int readSize = 0;
				while (true) {
					int thisReadSize = in.read(temp);
					if (thisReadSize <= 0)
						break;
					if (readSize + thisReadSize > tempOK.length) {
						tempOK = Arrays.copyOf(tempOK, tempOK.length * 2);
					}
					System.arraycopy(temp, 0, tempOK, readSize, thisReadSize);
					readSize += thisReadSize;
				}
				String moreInfo = new String(tempOK, "gb2312").trim();
				Message message = new Message();
				message.what = what;
				message.obj = moreInfo;
				mHandler.sendMessage(message);
				con.disconnect();
			} catch (Exception e) {
				Message message = new Message();
				message.what = what;
				// Any failure, such as a bad URL, a timeout or a read error, reaches the Handler
				// as the string "-100" under the same what, so a receiver tells failure apart from
				// a reply only by this value.
				message.obj = "-100";
				mHandler.sendMessage(message);
			} finally {
				try {
					con.disconnect();
				} catch (Exception e) {
				}
			}
		}
	}
}
