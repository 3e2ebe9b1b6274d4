/*
 * Does the background work after a notification is read. For a conversation it cancels the
 * notification and marks the conversation as read. It then posts a "reloadList" event and removes
 * the stored push id, which comes from the intent or is looked up by conversation. Failures in
 * these steps are logged. The click report at the end always runs.
 */
package br.lanvevo.livecom.service;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.LivecomChat;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.event.ChatEvent;
import br.lanvevo.livecom.utils.LivecomPushHelper;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.NotificationUtil;
import br.lanvevo.utils.StringUtils;

public class ReadNotificationService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        intent.getSerializableExtra("notification");
        Conversa conversa = (Conversa) intent.getSerializableExtra(Conversa.KEY);

        String pushId = null;

        // Without a conversation nothing is cancelled or marked, and the report below is sent with
        // a null pushId.
        if (conversa != null) {
            // The notification id is the conversation id truncated to int.
            NotificationUtil.cancell(this, conversa.getId().intValue());

            try {
                LivecomChat.getInstance().markAsRead(conversa);

                LivecomApplication instance = LivecomApplication.getInstance();
                // The event is only posted when the application instance and its bus exist.
                if (instance != null && instance.getBus() != null) {
                    ChatEvent.UpdateUIEvent event = new ChatEvent.UpdateUIEvent();
                    event.code = "reloadList";
                    instance.getBus().post(event);
                }

                pushId = intent.getStringExtra("pushId");

                String conversaId;

                // A push id in the intent wins; otherwise it comes from the stored mapping for
                // this conversation.
                if (StringUtils.isEmpty(pushId)) {
                    conversaId = LivecomChat.getInstance().getPushIdByConversa(conversa.getId());
                    pushId = conversaId;
                }

                // The stored push id is removed only when one was found.
                if (StringUtils.isNotEmpty(pushId)) {
                    LivecomChat.getInstance().removePushId(conversa.getId());
                }
            } catch (Exception e) {
                LogUtil.logError(e.getMessage(), e);
            }
        }

        // This also runs when an earlier step threw, with whatever pushId was set by then.
        LivecomPushHelper.startTaskClicouNotificacao(getApplicationContext(), pushId, "2");
    }
}
