/*
 * Holds the fields of one incoming push, filled from the message Bundle by parsePush, which must
 * run before any field is read.
 */
package br.lanvevo.push;

import android.os.Bundle;

import br.lanvevo.utils.NumberUtils;
import br.lanvevo.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONException;

public class PushNotificationVO implements Serializable {
    public static final String KEY = "notificationFirebase";

    public String pushId;
    public String title;
    public String body;
    public String text;
    public Integer badge;
    public Bundle extras;

    public void parsePush(Bundle extras) throws JSONException {
        pushId = extras.getString("pushId");
        // Falls back to the push_id key when pushId is missing or empty; if both are absent,
        // pushId stays empty and PushIntentService.feedbackPush drops the feedback.
        if (StringUtils.isEmpty(pushId)) {
            pushId = extras.getString("push_id");
        }
        badge = NumberUtils.toInteger(extras.getString("gcm.notification.badge"), 0);
        title = extras.getString("gcm.notification.title");
        body = extras.getString("gcm.notification.body");
        text = extras.getString("gcm.notification.text");
        this.extras = extras;
    }
}
