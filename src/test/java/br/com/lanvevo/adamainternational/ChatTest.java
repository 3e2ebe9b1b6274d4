package br.com.lanvevo.adamainternational;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import adamastub.Chat;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.ChatUtils;
import br.lanvevo.livecom.chat.LivecomChat;
import br.lanvevo.livecom.chat.StringInputStream;
import br.lanvevo.livecom.chat.StringOutputStream;
import br.lanvevo.livecom.chat.activity.ChatUserActivity;
import br.lanvevo.livecom.chat.domain.ChatString;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.domain.MessageToSend;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.service.LivecomChatService;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Livecom chat (L34-L39, L52-L54): the app talks through the chat replacement with a second user on a plain socket. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Chat chat;
    private Peer maria;

    @Before
    public void setUp() throws Exception {
        chat = Stubs.start().chat();
        // the app is on screen (Robolectric lists no running process)
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
        // JobIntentService keeps the JobScheduler of the first application it met (one per process on a device)
        java.lang.reflect.Field f = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        if (maria != null) maria.close();
        LivecomChat.getInstance().close(true);
        LivecomChat.getInstance().setConversas(null);
        LivecomChat.getInstance().setConversa(null);
    }

    @Test
    public void sendAndReceiveInAConversationOpenedFromAProfile() throws Exception {
        livecomLogin(1, "joao.silva", "João Silva");
        maria = new Peer("maria.souza");
        ChatUserActivity a = openChat(2, "maria.souza", "Maria Souza");

        send(a, "Bom dia, Maria");
        runJobs();
        JSONObject got = maria.next("msg");
        assertEquals("Bom dia, Maria", got.getString("msg"));
        assertEquals(1, got.getLong("from"));

        maria.send(new JSONObject().put("code", "msg2A").put("msgId", got.getLong("msgId")).put("cId", got.getLong("cId")));
        maria.send(new JSONObject().put("code", "msg").put("cId", got.getLong("cId")).put("identifier", 77).put("msg", "Bom dia, João"));
        Await.until(() -> findText(a.findViewById(R.id.recyclerView), "Bom dia, João"));
        // the conversation is open: the reply is read at once
        assertEquals(got.getLong("cId"), maria.next("msg2A").getLong("cId"));
    }

    @Test
    public void messageWrittenWithoutNetworkIsSentWhenTheConnectionReturns() throws Exception {
        livecomLogin(1, "joao.silva", "João Silva");
        maria = new Peer("maria.souza");
        ChatUserActivity a = openChat(2, "maria.souza", "Maria Souza");

        network(false);
        Await.until(() -> !chat.connected().contains("joao.silva"));
        send(a, "Escrita sem rede");
        Await.until(() -> findText(a.findViewById(R.id.recyclerView), "Escrita sem rede"));
        runJobs();
        assertEquals(1, queued(MessageToSend.class));

        network(true);
        runJobs();
        assertEquals("Escrita sem rede", maria.next("msg").getString("msg"));
        Await.until(() -> queued(MessageToSend.class) == 0);
    }

    @Test
    public void queueSendsStoredFramesFirstAndWritesAgainOnlyWhatTheServerMissed() throws Exception {
        livecomLogin(1, "joao.silva", "João Silva");
        maria = new Peer("maria.souza");
        Conversa c = Await.background(() -> LivecomChatService.getConversaByUser(app, 1L, 2L, true));
        LivecomChat lc = LivecomChat.getInstance();

        // offline: a frame is kept as ChatString, a message as MessageToSend; the service waits for the login
        ChatUtils.typingStatus(c, true);
        Await.background(() -> lc.enviarMensagem(c, "primeira", null, null, null));
        runJobs();
        assertEquals(1, queued(ChatString.class));
        assertEquals(1, queued(MessageToSend.class));

        lc.start(app, true);
        runJobs();
        assertEquals(c.id.longValue(), maria.next("typing").getLong("cId"));
        assertEquals("primeira", maria.next("msg").getString("msg"));
        Await.until(() -> queued(MessageToSend.class) + queued(ChatString.class) == 0);

        // a message written whose frame never reached the server: not written again until the sync says so (msg0C)
        Await.background(() -> lc.enviarMensagem(c, "perdida", null, null, null));
        Await.background(() -> { SqlUtils.execSQL("update message_to_send set was_write = 1"); return null; });
        runJobs();
        Thread.sleep(2100); // a sync at most every 2 s
        lc.start(app, true);
        runJobs();
        Await.until(() -> "0".equals(Await.background(() -> SqlUtils.queryField("select was_write from message_to_send"))));
        runJobs();
        assertEquals("perdida", maria.next("msg").getString("msg"));
        Await.until(() -> queued(MessageToSend.class) == 0);
    }

    @Test
    public void framesAreAFourByteLengthAndUtf8BothWays() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new StringOutputStream(b).writeUTF("{\"msg\":\"ação\"}");
        byte[] bytes = b.toByteArray();
        assertArrayEquals(new byte[]{0, 0, 0, 16}, Arrays.copyOf(bytes, 4));
        assertEquals("{\"msg\":\"ação\"}", Chat.readFrame(new ByteArrayInputStream(bytes)));

        ByteArrayOutputStream s = new ByteArrayOutputStream();
        Chat.writeFrame(s, "{\"code\":\"keepAlive\"}");
        Chat.writeFrame(s, "é");
        StringInputStream in = new StringInputStream(new ByteArrayInputStream(s.toByteArray()));
        assertEquals("{\"code\":\"keepAlive\"}", in.readUTF());
        assertEquals("é", in.readUTF());
        assertNull(in.readUTF());
        assertNull(Chat.readFrame(new ByteArrayInputStream(new byte[0])));
        try {
            new StringInputStream(new ByteArrayInputStream(new byte[]{-1, 0, 0, 0})).readUTF();
            throw new AssertionError("negative length read");
        } catch (IOException expected) { /* refused */ }
    }

    // ---- helpers

    /** The Livecom session the app keeps after Livecom's login screen: the user and the saved password. */
    private static User livecomLogin(long id, String login, String nome) throws Exception {
        User u = (User) JSONUtils.fromJSON(new JSONObject().put("id", id).put("login", login).put("nome", nome)
                .put("livecomConfig", new JSONObject().put("parametros", new JSONArray()
                        .put(new JSONObject().put("nome", "app.chat.on").put("valor", "1")))).toString(), User.class);
        LivecomApplication.getInstance().setUserLogado(u);
        User.setLoginInfo(u, "livecom123", true);
        return u;
    }

    /** The chat a profile's "abrir_chat" opens, once it is connected. */
    private ChatUserActivity openChat(long id, String login, String nome) throws Exception {
        User u = new User();
        u.id = id;
        u.login = login;
        u.nome = nome;
        Bundle b = new Bundle();
        b.putSerializable("user", u);
        ChatUserActivity a = Robolectric.buildActivity(ChatUserActivity.class, new Intent(app, ChatUserActivity.class).putExtras(b)).setup().get();
        Await.until(() -> chat.connected().contains(LivecomApplication.getInstance().getUser_2().login));
        return a;
    }

    private static void send(ChatUserActivity a, String text) {
        ((EditText) a.findViewById(R.id.tMsg)).setText(text);
        a.findViewById(R.id.btnSend).performClick();
    }

    /** Mobile data on or off, announced as Android does (the connectivity broadcast). */
    private void network(boolean on) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo n = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, n);
        shadowOf(cm).setActiveNetworkInfo(on ? n : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int queued(Class<? extends br.lanvevo.db.Entity> c) throws Exception {
        return Await.background(() -> SqlUtils.findAll(c).size());
    }

    /** Waits for the app to queue JobIntentService work, then runs it as JobScheduler would, on a worker thread. */
    private void runJobs() throws Exception {
        JobScheduler js = app.getSystemService(JobScheduler.class);
        Await.until(() -> !js.getAllPendingJobs().isEmpty());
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

        /** The next frame of that code (others skipped), waiting up to 10 s while the app runs. */
        JSONObject next(String code) throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                JSONObject f = in.poll(20, TimeUnit.MILLISECONDS);
                if (f != null && code.equals(f.optString("code"))) return f;
                shadowOf(Looper.getMainLooper()).idle();
            }
            throw new AssertionError("no " + code + " frame");
        }

        void close() throws IOException { s.close(); }
    }
}
