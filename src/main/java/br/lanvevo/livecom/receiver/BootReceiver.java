/*
 * When a broadcast arrives, logs whether the network is available, loads conversations from the
 * local database, and starts the chat only when the network is up. The database load runs with or
 * without connectivity.
 */
package br.lanvevo.livecom.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.lanvevo.BaseApplication;
import br.lanvevo.livecom.chat.LivecomChat;
import br.lanvevo.livecom.domain.service.LivecomChatService;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.LogUtil;

public class BootReceiver extends BroadcastReceiver {
	public static final String TAG = BaseApplication.getInstance().getTag() + "_boot";
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean networkOn = AndroidUtils.isNetworkAvailable() ;
		LogUtil.log(TAG, "onReceive, networkOn: " + networkOn);
		
		// Runs before the network check, so conversations are loaded even when the device is
		// offline.
		LivecomChatService.getConversasFromDb(0);

		// inicia o chat (se online)
		if(networkOn){
			LogUtil.log(TAG, "onReceive, start chat.");
			LivecomChat.getInstance().start(context, true);
		}
	}
}
