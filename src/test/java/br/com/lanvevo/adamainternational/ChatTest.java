package br.com.lanvevo.adamainternational;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import adamastub.Chat;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.activity.ChatUserActivity;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.JSONUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Livecom chat (L34-L39, L52-L54): the app talks through the chat replacement with a second user on a plain socket. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Chat chat;
    private Peer maria;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        chat = Stubs.start().chat();
        // the app is on screen (Robolectric lists no running processes)
        android.app.ActivityManager.RunningAppProcessInfo p = new android.app.ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        p.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class))
                .setProcesses(java.util.Collections.singletonList(p));
    }

    @After
    public void tearDown() throws Exception {
        if (maria != null) maria.close();
        br.lanvevo.livecom.chat.LivecomChat.getInstance().close(true);
    }

    @Test
    public void sendAndReceiveInAConversationOpenedFromAProfile() throws Exception {
        User joao = livecomLogin(1, "joao.silva", "João Silva");
        maria = new Peer("maria.souza");
        User amiga = new User();
        amiga.id = 2L;
        amiga.login = "maria.souza";
        amiga.nome = "Maria Souza";
        Bundle b = new Bundle();
        b.putSerializable("user", amiga);
        ActivityController<ChatUserActivity> c = Robolectric.buildActivity(ChatUserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatUserActivity.class).putExtras(b)).setup();
        ChatUserActivity a = c.get();
        Await.until(() -> chat.connected().contains("joao.silva"));

        ((EditText) a.findViewById(R.id.tMsg)).setText("Bom dia, Maria");
        a.findViewById(R.id.btnSend).performClick();
        runJobs();
        JSONObject got = maria.next("msg");
        assertEquals("Bom dia, Maria", got.getString("msg"));
        assertEquals(1, got.getLong("from"));

        maria.send(new JSONObject().put("code", "msg2A").put("msgId", got.getLong("msgId")).put("cId", got.getLong("cId")));
        maria.send(new JSONObject().put("code", "msg").put("cId", got.getLong("cId")).put("identifier", 77).put("msg", "Bom dia, João"));
        Await.until(() -> findText(a.findViewById(R.id.recyclerView), "Bom dia, João"));
        c.pause().stop().destroy();
    }

    // ---- helpers

    /** The Livecom session the app keeps after Livecom's login screen: the user and the saved password. */
    private static User livecomLogin(long id, String login, String nome) throws Exception {
        User u = (User) JSONUtils.fromJSON(new JSONObject().put("id", id).put("login", login).put("nome", nome)
                .put("livecomConfig", new JSONObject().put("parametros", new org.json.JSONArray()
                        .put(new JSONObject().put("nome", "app.chat.on").put("valor", "1")))).toString(), User.class);
        LivecomApplication.getInstance().setUserLogado(u);
        User.setLoginInfo(u, "livecom123", true);
        return u;
    }

    /** Runs the JobIntentService work the app queued, as JobScheduler would, on a worker thread. */
    private static void runJobs() throws Exception {
        JobScheduler js = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        for (JobInfo j : js.getAllPendingJobs()) {
            js.cancel(j.getId());
            @SuppressWarnings("unchecked")
            Class<? extends JobIntentService> cls = (Class<? extends JobIntentService>) Class.forName(j.getService().getClassName());
            JobIntentService s = Robolectric.buildService(cls).create().get();
            Method m = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            m.setAccessible(true);
            Await.background(() -> m.invoke(s, new Intent()));
        }
    }

    private static void dump(View v, String ind) {
        System.out.println("DBG " + ind + v.getClass().getSimpleName() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    private static boolean findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (findText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** A second chat user on a plain socket, speaking the frame protocol. */
    private static final class Peer {
        final Socket s;
        final OutputStream out;
        final LinkedBlockingQueue<JSONObject> in = new LinkedBlockingQueue<>();

        Peer(String login) throws Exception {
            s = new Socket("127.0.0.1", Integer.getInteger("livecom.chatPort"));
            out = s.getOutputStream();
            Thread t = new Thread(() -> {
                try {
                    DataInputStream d = new DataInputStream(s.getInputStream());
                    for (String f; (f = Chat.readFrame(d)) != null; ) in.add(new JSONObject(f));
                } catch (Exception e) { /* closed */ }
            });
            t.setDaemon(true);
            t.start();
            send(new JSONObject().put("code", "login").put("user", login).put("pass", "livecom123"));
            assertEquals("ok", next("loginResponse").getString("status"));
        }

        void send(JSONObject f) throws IOException { Chat.writeFrame(out, f.toString()); }

        /** The next frame of that code (others skipped), waiting up to 10 s. */
        JSONObject next(String code) throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                JSONObject f = in.poll(50, TimeUnit.MILLISECONDS);
                if (f != null && code.equals(f.optString("code"))) return f;
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            throw new AssertionError("no " + code + " frame");
        }

        void close() throws IOException { s.close(); }
    }
}
