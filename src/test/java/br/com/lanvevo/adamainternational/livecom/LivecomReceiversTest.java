/*
 * Robolectric tests of three ways the app reacts from outside a screen: a push turned into a
 * system notification whose tap logs in and opens the post, the download-complete and
 * notification-click broadcasts, and a trial activation that the stub server refuses. Each test
 * checks posted notifications through the shadow of the notification manager held in a field. The
 * push and trial tests start the stub server through Shell before they act.
 */
package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.com.lanvevo.adamainternational.Await;
import br.lanvevo.exception.DomainException;
import br.lanvevo.livecom.Livecom;
import br.lanvevo.livecom.activity.LoginActivity;
import br.lanvevo.livecom.activity.MainActivity;
import br.lanvevo.livecom.activity.PostActivity;
import br.lanvevo.livecom.domain.NotificationVO;
import br.lanvevo.livecom.domain.service.TrialService;
import br.lanvevo.livecom.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L51 notification tap, L55 download complete, L56 trial activation. */
@RunWith(RobolectricTestRunner.class)
public class LivecomReceiversTest {
    /**
     * Robolectric gives each test a fresh application, so notifications posted by one test are not
     * seen by the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void tappingAPostNotificationLogsInAndOpensThePost() throws Exception {
        Shell.server();
        // The saved login set here is the one the login screen uses after the tap below.
        Shell.loggedIn(Shell.ANA);
        // the notification Livecom makes of a push about post 6
        Bundle push = new Bundle();
        // The notification is expected under id 6, which is the postId, not under the pushId 9003.
        for (String[] kv : new String[][]{{"google.message_id", "0:5"}, {"pushId", "9003"}, {"tipo", "LIKE"}, {"postId", "6"},
                {"gcm.notification.title", "Mariana curtiu sua publicação"}})
            push.putString(kv[0], kv[1]);
        NotificationVO n = new NotificationVO();
        // Fills the value object from the bundle; createNotification then posts it.
        n.parsePush(push);
        Livecom.createNotification(app, n);

        // Firing the content PendingIntent stands in for the user's tap.
        shadowOf(nm).getNotification(6).contentIntent.send();
        // the app is not on screen: the login screen opens, logs in with the saved login, then the post
        LoginActivity login = Shell.next(LoginActivity.class);
        // The main screen is started before the post screen, so this call consumes its intent and
        // the next one read is the post's.
        Shell.nextIntent(MainActivity.class.getName());
        assertEquals(6L, Shell.nextIntent(PostActivity.class.getName()).getLongExtra("postId", 0));
        // The tap also removes the notification.
        assertNull(shadowOf(nm).getNotification(6));
        // The server is told the push was received, with status 2 and the push's id.
        assertEquals("2", Shell.received("/ws/recebeuPush.htm", 1).get(0).get("status"));
        assertEquals("9003", Shell.received("/ws/recebeuPush.htm", 1).get(0).get("pushId"));
        Await.until(login::isFinishing);
    }

    @Test
    public void finishedDownloadIsNotifiedAndOpensTheDownloads() throws Exception {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Notification n = Await.until(() -> shadowOf(nm).getNotification(1));
        assertEquals(app.getString(R.string.msg_download_ok), shadowOf(n).getContentText().toString());
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(n.contentIntent).getSavedIntent().getAction());

        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, Await.nextStartedActivity().getAction());
    }

    @Test
    public void trialActivationIsRefused() throws Exception {
        Shell.server();
        try {
            // Runs off the main thread, and the failure comes back wrapped in an
            // ExecutionException whose cause is checked below.
            Await.background(() -> TrialService.ativarVersaoTrial(app, "ADAMA-2024"));
            // Reached only if activation did not throw.
            fail();
        } catch (java.util.concurrent.ExecutionException e) {
            assertEquals(DomainException.class, e.getCause().getClass());
            assertEquals("Código de ativação inválido: ADAMA-2024", e.getCause().getMessage());
        }
        // A refused code leaves no trial stored.
        assertNull(TrialService.getTrial());
        assertEquals("ADAMA-2024", Shell.received("/rest/v1/empresa/trial", 1).get(0).get("codigo"));
    }
}
