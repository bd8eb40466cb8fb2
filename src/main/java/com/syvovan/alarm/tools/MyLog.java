/*
 * Sends debug messages to logcat under the single shared tag "myself".
 */
package com.syvovan.alarm.tools;

import android.util.Log;

public class MyLog {
	static String TAG = "myself";
	public static void d(String info){		
		Log.d(TAG, info);
	}
}
