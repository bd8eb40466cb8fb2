/*
 * Asks Util.registerAllAlarm, with false, to register the app's alarms whenever this receiver gets
 * a broadcast; its log names boot start.
 */
package com.syvovan.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvovan.alarm.tools.MyLog;
import com.syvovan.alarm.tools.Util;

public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {	
		MyLog.d("voice clock boot start MyReceiver");
		Util.registerAllAlarm(context, false);
	}
}
