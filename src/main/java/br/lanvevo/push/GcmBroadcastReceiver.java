package br.lanvevo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Repassa o push recebido para o GcmIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "gcm";

    @Override
    public void onReceive(Context context, Intent intent) {
    	GCM.log("GcmBroadcastReceiver.onReceive: "+intent.getExtras());
    	
    	// Deixa o GcmIntentService rodar a Thread
    	GcmIntentService.start(context, intent);
    }
}
