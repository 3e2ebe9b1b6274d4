/*
 * Handles incoming GCM pushes in the background. start() points the received intent at this
 * service and queues it as JobIntentService work, and onHandleWork() reads the message type from
 * that same intent. Send errors are logged; normal messages are parsed into a PushNotificationVO
 * and passed to the application and then to PushServer. Other message types, and intents with no
 * extras, are dropped.
 */
package br.lanvevo.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import br.lanvevo.BaseApplication;
import br.lanvevo.utils.LogUtil;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;

public class GcmIntentService extends JobIntentService {

    public static void start(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        intent.setComponent(comp);
        // JobIntentService needs the same job id for every enqueue to one service class, so 91
        // must not change.
        enqueueWork(context, GcmIntentService.class, 91, intent);

    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Bundle extras = intent.getExtras();
    	GCM.log("GcmIntentService.onHandleWork: "+extras);

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle

            String messageType = gcm.getMessageType(intent);
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                onError(extras);

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                onMessage(extras);
            }
        }
    }
	/**
     * Custom steps on PUSH Error
     */
    private void onError(Bundle extras) {
        LogUtil.log(GCM.TAG,"GcmIntentService.onError: "+extras.toString());
    }

    /**
     * Custom steps on PUSH received
     */
    private void onMessage(Bundle extras) {
    	GCM.log("GcmIntentService.onMessage: "+extras);
    	
        PushNotificationVO pvo = new PushNotificationVO();
        // A JSONException while parsing skips both the application callback and PushServer, so a
        // malformed push is only logged.
        try {
			pvo.parsePush(extras);
			
            BaseApplication.getInstance().onPushMessage(pvo);

            PushServer.pushReceived(pvo);

		} catch (JSONException e) {
			LogUtil.logError("Erro no parser Push: "+e.getMessage(), e);
		}

    }
    
}
