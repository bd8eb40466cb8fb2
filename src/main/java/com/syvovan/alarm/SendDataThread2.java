/*
 * Performs one HTTP request on a background thread. run opens the URL with the given method and
 * writes postStr as the body when it is not null. It then reads the whole response, decodes it as
 * GB2312 and posts it to mHandler in a Message carrying the caller's what code. Any exception
 * posts the string "-100" with the same what instead.
 */
package com.syvovan.alarm;

import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class SendDataThread2 extends Thread {
	String url = "";

	String postStr = "";

	String method = "";

	Handler mHandler;

	int what = 0;

	/**
	 * Kept as a field so the finally block can disconnect it; it is still null if the URL cannot
	 * be parsed, and the resulting exception is swallowed there.
	 */
	HttpURLConnection con = null;

	public SendDataThread2(String url, String method, String postStr,
			Handler mHandler, int what) {
		this.url = url;
		this.postStr = postStr;
		this.method = method;
		this.mHandler = mHandler;
		this.what = what;
	}

	public void run() {
		try {

			URL visit_url = new URL(url);
			con = (HttpURLConnection) visit_url.openConnection();
			con.setConnectTimeout(40000);
			con.setDoOutput(true);
			con.setRequestMethod(method);
			con.setUseCaches(false);
			if (postStr != null) {
				con.getOutputStream().write(postStr.getBytes());
			}
			con.getOutputStream().flush();
			InputStream in = con.getInputStream();
			// A chunk is at most 50 bytes, so one doubling always makes room; e.g. with 4990 bytes
			// held, a 50-byte chunk grows the buffer from 5000 to 10000.
			byte[] temp = new byte[50];
			byte[] tempOK = new byte[5000];
			int readSize = 0;
			while (true) {
				int thisReadSize = in.read(temp);
				if (thisReadSize <= 0) {
					// The unused tail of tempOK is still zero bytes, and trim strips the NUL
					// characters they decode to.
					String moreInfo = new String(tempOK, "gb2312").trim();
					Message message = new Message();
					message.what = what;
					message.obj = moreInfo;
					mHandler.sendMessage(message);
					break;
				}
				if (readSize + thisReadSize > tempOK.length) {
					tempOK = Arrays.copyOf(tempOK, tempOK.length * 2);
				}
				System.arraycopy(temp, 0, tempOK, readSize, thisReadSize);
				readSize += thisReadSize;
			}
			con.disconnect();
		} catch (Exception e) {
			Message message = new Message();
			message.what = what;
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
