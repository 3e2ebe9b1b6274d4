/*
 * Handles a broadcast about a notification being read. It looks up the post id from the
 * notification, or else the conversation id. It then hands the received intent to
 * ReadNotificationService as job 1010, which does the actual work.
 */
package br.lanvevo.livecom.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.domain.NotificationVO;

public class ReadNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationVO notificationVO = (NotificationVO) intent.getSerializableExtra("notification");
        Conversa conversa = (Conversa) intent.getSerializableExtra(Conversa.KEY);

        Long postId = null;

        // A notification extra takes precedence over a conversation extra.
        if (notificationVO != null) {
            postId = notificationVO.postId;
            int id = notificationVO.postId.intValue();
        } else if (conversa != null) {
            postId = conversa.getId();
            int id = conversa.getId().intValue();
        }

        Intent testeIntent = new Intent(context, ReadNotificationService.class);
        testeIntent.putExtras(intent.getExtras());

        // The intent received here, with all its extras, is the one enqueued.
        JobIntentService.enqueueWork(context, ReadNotificationService.class, 1010, intent);
    }
}
