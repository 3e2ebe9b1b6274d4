/*
 * Keeps the chat running on a repeating alarm. schedule sets a repeating alarm for the ACTION
 * broadcast that first fires about three seconds from now and then every fifteen minutes.
 * onReceive restarts the chat when the network is available and otherwise waits for the next
 * alarm.
 */
package br.lanvevo.livecom.receiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.LivecomChat;
import br.lanvevo.livecom.utils.AlarmUtils;
import br.lanvevo.livecom.utils.LivecomDebug;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.LogUtil;

import java.util.Calendar;
import java.util.Date;

public class WakeUpAlarmReceiver extends BroadcastReceiver  {
	
	private static final String TAG = LivecomApplication.getInstance().getTag() + "_alarm";
	/**
	 * Prefixed with the build id so the action string is specific to each build. schedule uses it
	 * as the alarm's intent action.
	 */
	public static final String ACTION =  LivecomApplication.getInstance().getBuildId() + ".WakeUpAlarmReceiver";

	@Override
	public void onReceive(Context context, Intent i) {
		
		LogUtil.log(TAG, "*** WakeUpAlarmReceiver.onReceive: " + new Date());
		
		boolean networkOn = AndroidUtils.isNetworkAvailable();
		
		// When offline this does nothing, and the next alarm firing tries again.
		if(networkOn) {
			LivecomDebug.getInstance().log("chat", "***  start getAll.");
			LivecomChat.getInstance().start(context, true);
			
		}	
	}

	public static void schedule(Context context) {
		// The intent carries only the action, so it is delivered only to a receiver registered for
		// that same action string.
		Intent intent = new Intent(ACTION);

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Example: scheduling at 10:00:00 sets the first trigger to 10:00:03.
		c.add(Calendar.SECOND, 3); // 3 segundos
		long timeRepeat = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

		AlarmUtils.scheduleRepeat(context, intent, c, timeRepeat);
		// INTERVAL_FIFTEEN_MINUTES is 900000 ms, which this logs as 900 seg.
		LogUtil.log(TAG, "WakeUpAlarmReceiver.Schedule: " +timeRepeat/1000  + " seg");
	}  
}
