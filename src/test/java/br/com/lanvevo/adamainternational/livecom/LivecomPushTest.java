/*
 * Runs under PushApplication so Livecom's push handling is active. The first test signs Ana in,
 * sends a GCM receive broadcast, and checks the posted notification and the two receipts sent to
 * recebeuPush.htm. The second feeds NotificationVO and PushNotificationVO with bundles in the
 * gcm.notification form, silent forms and the older msg-based forms, and checks the parsed fields,
 * including the notification id picked from each.
 */
package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.com.lanvevo.adamainternational.Await;
import br.com.lanvevo.adamainternational.application.LivecomConfig;
import br.com.lanvevo.adamainternational.database.livecom.LTDatabaseHelper;
import br.lanvevo.db.DatabaseHelper;
import br.lanvevo.livecom.Config;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.domain.NotificationVO;
import br.lanvevo.push.PushNotificationVO;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * L50: Livecom's own push path. The app (AdamaApplication) turns push off (empty onPushMessage, no GCM ids), so
 * this runs under an application that keeps Livecom's onPushMessage and has GCM ids.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = LivecomPushTest.PushApplication.class, shadows = Shell.RunningJobs.class)
public class LivecomPushTest {

    /** A Livecom application with push on: the app's settings, GCM sender id and push project set. */
    public static class PushApplication extends LivecomApplication {
        @Override public String getTag() { return "livecom_push"; }
        /**
         * Database helper and config are the app's Livecom ones, so the data pushed and fetched
         * here is stored as the app stores it.
         */
        @Override public DatabaseHelper getDatabaseHelper() { return new LTDatabaseHelper(); }
        @Override public Tracker getGoogleAnalyticsTracker() { return null; }
        @Override public String getCrashlyticsKey() { return ""; }
        @Override public String getBuildFlavor() { return "bra"; }
        @Override public String getBuildType() { return "release"; }
        @Override public int getBuildConfig_VERSION_CODE() { return 50; }
        @Override public String getBuildConfig_VERSION_NAME() { return "2.1.10"; }
        @Override public String getBuildConfig_HASH_COMMIT() { return ""; }
        /**
         * The receipt check below expects the registration id to start with this project number
         * followed by a colon.
         */
        @Override public String getGCMProjectNumber() { return "284521903317"; }
        /**
         * Returned as the push project; the push server's receipt must carry it as projeto.
         */
        @Override public String getPushProject() { return "adama"; }
        @Override public Config getConfig() { return new LivecomConfig(); }
        @Override public int getLogoAlert() { return 0; }
    }

    /**
     * Builds a string-only Bundle from alternating keys and values, so push("tipo", "LIKE",
     * "postId", "6") gives two entries; an odd count throws ArrayIndexOutOfBoundsException when it
     * reads the last key's value.
     */
    private static Bundle push(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        return b;
    }

    @Test
    public void pushShowsTheNotificationAndTellsBothServers() throws Exception {
        Shell.server();
        Shell.signIn(Shell.loginScreen(new Intent()), Shell.ANA, Shell.SENHA);
        Shell.nextIntent(br.lanvevo.livecom.activity.MainActivity.class.getName());

        // The broadcast carries the GCM receive action, so it reaches the app's push receiver the
        // way a device push does.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        gcm.putExtras(push("google.message_id", "0:1702800000", "pushId", "9001", "tipo", "COMENTARIO", "postId", "6", "comentarioId", "2",
                "gcm.notification.title", "Equipe ADAMA comentou", "gcm.notification.body", "Ótimo desenvolvimento!"));
        RuntimeEnvironment.getApplication().sendBroadcast(gcm);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // For this COMENTARIO push the notification id is postId 6, not comentarioId 2, so the
        // shadow's notification 6 is polled until it is posted.
        Notification n = Await.until(() -> shadowOf(nm).getNotification(6));
        assertEquals("Equipe ADAMA comentou", shadowOf(n).getContentTitle().toString());
        assertEquals("Ótimo desenvolvimento!", shadowOf(n).getContentText().toString());

        // receipts: Livecom's (pushId, status) and the push server's (mensagemId, tipo), both "received"
        Map<String, String> livecom = null, pushServer = null;
        // Exactly two receipts are expected at the same path; Livecom's carries pushId and the
        // push server's does not, which is how they are told apart.
        for (Map<String, String> r : Shell.received("/ws/recebeuPush.htm", 2)) {
            if (r.containsKey("pushId")) livecom = r;
            else pushServer = r;
        }
        assertEquals("9001", livecom.get("pushId"));
        assertEquals("1", livecom.get("status"));
        // user_id is 1 for Ana, while the push server's receipt names her by login in cod_user.
        assertEquals("1", livecom.get("user_id"));
        assertTrue(livecom.get("registration_id").startsWith("284521903317:"));
        assertEquals("9001", pushServer.get("mensagemId"));
        assertEquals("1", pushServer.get("tipo"));
        assertEquals(Shell.ANA, pushServer.get("cod_user"));
        assertEquals("adama", pushServer.get("projeto"));
    }

    @Test
    public void payloadsAreReadInTheNewAndTheOldFormat() throws Exception {
        NotificationVO n = new NotificationVO();
        // A chat push (tipo mensagem) takes its notification id from conversaId 7 rather than
        // postId 6, and the badge string 3 is parsed into an int.
        n.parsePush(push("google.message_id", "0:1", "pushId", "9002", "tipo", "mensagem", "mensagemId", "40", "conversaId", "7", "postId", "6",
                "gcm.notification.badge", "3", "gcm.notification.title", "Carlos", "gcm.notification.body", "Bom dia"));
        assertEquals("9002", n.pushId);
        assertEquals(3, n.badge);
        assertEquals("Carlos", n.titleNot);
        assertEquals("Bom dia", n.subTitleNot);
        assertTrue(n.isTipoChat());
        assertEquals(7, n.getNotificationId());

        n = new NotificationVO();
        // With tipo silent and a chat key, tipo ends up as the chat value, yet isTipoChat is false
        // for it.
        n.parsePush(push("google.message_id", "0:2", "tipo", "silent", "chat", "chat"));
        assertEquals("chat", n.tipo);
        assertFalse(n.isTipoChat());
        Bundle silent = push("google.message_id", "0:3");
        // contentAvailable is put as a boolean, not a string, so it is added after push() builds
        // the bundle; on its own it sets firebaseSilent.
        silent.putBoolean("contentAvailable", true);
        n = new NotificationVO();
        n.parsePush(silent);
        assertTrue(n.firebaseSilent);

        // old format: the notification as JSON in msg, push_id and badge beside it
        n = new NotificationVO();
        // The old format takes tipo, userId as idUsuario, and title as titleNot from the JSON in
        // msg, reads pushId from push_id, and again takes the notification id from postId.
        n.parsePush(push("push_id", "77", "badge", "2",
                "msg", "{\"notificacao\":{\"tipo\":\"LIKE\",\"nomeUsuario\":\"Mariana Costa\",\"userId\":11,\"title\":\"Mariana curtiu\",\"postId\":6}}"));
        assertEquals("77", n.pushId);
        assertEquals("LIKE", n.tipo);
        assertEquals(11L, (long) n.idUsuario);
        assertEquals("Mariana curtiu", n.titleNot);
        assertEquals(6, n.getNotificationId());

        // old plain format: title and msg; no push id gives "-1"
        n = new NotificationVO();
        n.parsePush(push("title", "Livecom", "msg", "Nova publicação"));
        // With no push id key at all, pushId falls back to "-1".
        assertEquals("-1", n.pushId);
        assertEquals("Livecom", n.titleNot);
        assertEquals("Nova publicação", n.subTitleNot);

        PushNotificationVO p = new PushNotificationVO();
        // A non-numeric badge "x" leaves badge at 0 rather than failing the parse, and push_id is
        // still read.
        p.parsePush(push("push_id", "78", "gcm.notification.badge", "x"));
        assertEquals("78", p.pushId);
        assertEquals(0, (int) p.badge);
    }
}
