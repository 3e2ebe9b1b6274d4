/*
 * Robolectric tests that drive the app's chat screens against the chat and web servers that Stubs
 * starts. A test logs a user in, opens activities through open, which records each controller in
 * screens for tearDown, and plays the other side of a conversation through Peer sockets whose
 * incoming frames wait in a queue. Work the app hands to JobIntentService never runs by itself
 * here: runJobs finds the pending JobScheduler entries and calls onHandleWork on a worker thread.
 * Outgoing work left in the local database is counted with queued. setUp clears the per-process
 * statics that would otherwise still point at an earlier test's Application.
 */
package br.com.lanvevo.adamainternational;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Activity;
import android.widget.CompoundButton;
import br.lanvevo.livecom.activity.MainActivity;
import br.lanvevo.livecom.activity.NotificacoesPersonalizadasActivity;
import br.lanvevo.livecom.activity.UserActivity;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.fragment.UserFragment;
import br.lanvevo.utils.Pref;
import br.lanvevo.livecom.chat.activity.ChatPickerConversaActivity;
import br.lanvevo.livecom.chat.activity.EditGrupoActivity;
import br.lanvevo.livecom.chat.activity.MessageInfoActivity;
import br.lanvevo.livecom.chat.activity.MeuChatStatusActivity;
import br.lanvevo.livecom.chat.activity.NovoGrupoActivity;
import br.lanvevo.livecom.domain.service.LivecomService;
import br.lanvevo.livecom.fragment.sheet.CameraItemListDialogFragment;
import org.robolectric.android.controller.ActivityController;
import java.util.ArrayList;
import java.util.List;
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
import br.com.lanvevo.adamainternational.livecom.Shell;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.ChatUtils;
import br.lanvevo.livecom.chat.LivecomChat;
import br.lanvevo.livecom.chat.activity.ChatUserActivity;
import br.lanvevo.livecom.chat.domain.ChatString;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.domain.MessageToSend;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.service.LivecomChatService;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Livecom chat (L34-L39, L52-L54): the app talks through the chat replacement with a second user on a plain socket. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Logins of the two seeded users and the one password used for every login here, by
     * livecomLogin, Peer and ws alike.
     */
    private static final String ANA = "ana.souza@exemplo.com.br", CARLOS = "carlos.lima@exemplo.com.br", SENHA = "<livecom-password>";
    /**
     * The Application Robolectric built for this test. The statics cleared in setUp must be
     * rebuilt around it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built in a test, whether through open or directly, so tearDown can take
     * each one down even after a failed assertion.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Handle on the chat server, used to set parameters, list connected or silent logins and
     * trigger keepAlive rounds.
     */
    private Chat chat;
    /**
     * Peer kept in a field only by tests that let tearDown close it. Peers held in local variables
     * are closed by their own test.
     */
    private Peer carlos;

    @Before
    public void setUp() throws Exception {
        // The web server's data is reset before the chat handle is taken, so each test starts from
        // the seeded users and no conversations left by an earlier test.
        Stubs.start().livecom().reset();
        chat = Stubs.start().chat();
        Shell.chatOff();
        // Turns the chat feature on for every test. A test that needs another parameter, such as
        // conversation deletion, sets it at the start of its own body.
        chat.parametro("app.chat.on", "1");
        // the app is on screen (Robolectric lists no running process)
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        // With this single process listed at foreground importance, the app's own pid is the one
        // reported as on screen.
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
        // JobIntentService keeps the JobScheduler of the first application it met (one per process on a device)
        java.lang.reflect.Field f = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private and static, so it is made accessible and read with a null instance.
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
        // one LocalBroadcastManager per process: the one of this test's application
        java.lang.reflect.Field lbm = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        // Nulling the static instance makes the next getInstance call build a manager bound to the
        // current application.
        lbm.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // Screens are taken through the same order Android uses: pause, stop, destroy. A screen
        // that already finished or was destroyed during the test throws, and that exception is
        // swallowed so the rest still get destroyed.
        for (ActivityController<?> c : screens) {
            try { c.pause().stop().destroy(); } catch (RuntimeException e) { /* already gone */ }
        }
        // Closing the socket ends the Peer's reader thread, whose read fails and is caught.
        if (carlos != null) carlos.close();
        // Leaves the chat off for the next test, as setUp expects.
        Shell.chatOff();
    }

    @Test
    public void sendAndReceiveInConversationsOpenedFromAProfileAndAGroup() throws Exception {
        // The two-argument constructor logs in with its own password, for a user that is neither
        // of the two constants.
        Peer equipe = new Peer("conteudo@adama.example", "equipe-adama");
        // the app user on the content tab: the mural logs her into Livecom; the author's profile opens the chat
        Pref.setString("userAlvo", appUser(ANA));
        // Marks the tutorial as seen so MainActivity shows its tabs at once.
        Pref.setBoolean(br.com.lanvevo.adamainternational.common.view.activitys.MainActivity.Companion.getSHOW_TUTORIAL(), false);
        br.com.lanvevo.adamainternational.common.view.activitys.MainActivity main = open(br.com.lanvevo.adamainternational.common.view.activitys.MainActivity.class,
                new Intent(app, br.com.lanvevo.adamainternational.common.view.activitys.MainActivity.class));
        android.support.design.widget.TabLayout tabs = main.findViewById(br.com.lanvevo.adamainternational.R.id.tabLayout);
        br.com.lanvevo.adamainternational.common.view.adapters.MainTabAdapter pages = (br.com.lanvevo.adamainternational.common.view.adapters.MainTabAdapter)
                ((android.support.v4.view.ViewPager) main.findViewById(br.com.lanvevo.adamainternational.R.id.viewPager)).getAdapter();
        // Selects every tab whose fragment is the content fragment. With one such tab, that tab
        // ends up selected.
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (pages.getFragments().get(i) instanceof br.com.lanvevo.adamainternational.features.content.view.ConteudoFragment) tabs.getTabAt(i).select();
        // The condition returns the mural only once it has an adapter and a view, and null before
        // that. The later findViewById calls on its view rely on both.
        MuralFragment mural = Await.until(() -> {
            for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof br.com.lanvevo.adamainternational.features.content.view.ConteudoFragment) {
                    MuralFragment m = (MuralFragment) f.getChildFragmentManager().findFragmentByTag("MuralFragment");
                    if (m != null && m.adapter != null && m.getView() != null) return m;
                }
            return null;
        });
        android.support.v7.widget.RecyclerView posts = mural.getView().findViewById(R.id.recycler);
        // shownWith returns null until the list has bound a post with that title, so this waits
        // for the feed to load from the server.
        View post = Await.until(() -> shownWith(posts, R.id.tTitulo, "Alerta: ferrugem asiática no Paraná"));
        // Tapping the author's photo starts the profile. next skips any other activities started
        // on the way.
        post.findViewById(R.id.imgFotoUsuario).performClick();
        UserActivity perfil = open(UserActivity.class, next(UserActivity.class));
        // Waits until the profile fragment has its user before the menu is used, so the chat it
        // opens is for that user.
        Await.until(() -> {
            for (android.support.v4.app.Fragment f : perfil.getSupportFragmentManager().getFragments())
                if (f instanceof UserFragment && ((UserFragment) f).usuario != null) return true;
            return false;
        });
        shadowOf(perfil).clickMenuItem(R.id.abrir_chat);
        // The toolbar name comes from the profile's user, which is the content team account whose
        // Peer was opened above.
        ChatUserActivity a = open(ChatUserActivity.class, next(ChatUserActivity.class));
        assertEquals("Equipe ADAMA", ((TextView) a.findViewById(R.id.tNome)).getText().toString());
        // The chat is usable only once the app's socket has logged in on the chat server.
        Await.until(() -> chat.connected().contains(ANA));

        // Typing in the field sends a typing frame straight away. The message itself leaves only
        // when the queued job runs, which is why runJobs comes between the two reads.
        send(a, "Bom dia, equipe");
        assertEquals("Ana Paula Souza", equipe.next("typing").getString("fromName"));
        runJobs();
        JSONObject got = equipe.next("msg");
        assertEquals("Bom dia, equipe", got.getString("msg"));
        // The sender id is 1, the ANA user's id in the seeded data, which other tests also pass as
        // the first user.
        assertEquals(1, got.getLong("from"));

        // The peer answers with an msg2A frame for the app's message, then a msg frame in the same
        // conversation. Its identifier is any number the peer picks.
        equipe.send(new JSONObject().put("code", "msg2A").put("msgId", got.getLong("msgId")).put("cId", got.getLong("cId")));
        equipe.send(new JSONObject().put("code", "msg").put("cId", got.getLong("cId")).put("identifier", 77).put("msg", "Bom dia, Ana"));
        Await.until(() -> findText(a.findViewById(R.id.recyclerView), "Bom dia, Ana"));
        // the conversation is open: the reply is read at once; the toolbar tells the other user online, then typing
        assertEquals(got.getLong("cId"), equipe.next("msg2A").getLong("cId"));
        TextView status = a.findViewById(R.id.tStatus);
        // The status is compared against the app's string resources, so the check holds in any
        // locale the resources support.
        Await.until(() -> a.getString(R.string.online).equals(status.getText().toString()));
        equipe.send(new JSONObject().put("code", "typing").put("cId", got.getLong("cId")).put("typing", true));
        Await.until(() -> a.getString(R.string.digitando).equals(status.getText().toString()));

        // a group's detail (Região Sul: Ana, Equipe ADAMA, Mariana) opens the group's conversation, which reaches its members
        br.lanvevo.livecom.domain.Grupo sul = new br.lanvevo.livecom.domain.Grupo();
        sul.id = 2L;
        sul.nome = "Região Sul";
        shadowOf(open(br.lanvevo.livecom.activity.GrupoActivity.class, new Intent(app, br.lanvevo.livecom.activity.GrupoActivity.class).putExtra("grupo", sul)))
                .clickMenuItem(R.id.abrir_chat);
        ChatUserActivity g = open(ChatUserActivity.class, next(ChatUserActivity.class));
        android.support.v7.widget.RecyclerView msgs = g.findViewById(R.id.recyclerView);
        // Waits until the conversation list has an adapter, so the send below acts on a loaded
        // screen.
        Await.until(msgs::getAdapter);
        send(g, "Chuva forte no Sul");
        // The message must be stored as exactly one MessageToSend row before the jobs run.
        // Otherwise runJobs could find only the typing work.
        Await.until(() -> queued(MessageToSend.class) == 1);
        runJobs();
        // The predicate skips msg frames of other conversations and takes only the one carrying
        // group id 2.
        JSONObject noGrupo = equipe.next("msg", f -> f.optLong("gId") == 2);
        assertEquals("Chuva forte no Sul", noGrupo.getString("msg"));
        equipe.send(new JSONObject().put("code", "msg").put("cId", noGrupo.getLong("cId")).put("identifier", 78).put("msg", "Aqui também"));
        // Waits for both the peer's reply and the toolbar showing the group name.
        Await.until(() -> findText(msgs, "Aqui também") && "Região Sul".equals(((TextView) g.findViewById(R.id.tNome)).getText().toString()));
        equipe.close();
    }

    @Test
    public void messageWrittenWithoutNetworkIsSentWhenTheConnectionReturns() throws Exception {
        // Carlos, whose Livecom replies are encrypted, writes to Ana
        livecomLogin(CARLOS);
        Peer ana = new Peer(ANA);
        // openChat waits until the app's chat socket is connected before returning.
        ChatUserActivity a = openChat(1, ANA, "Ana Paula Souza");

        network(false);
        // Going offline must drop the app's chat connection on the server side before the message
        // is written.
        Await.until(() -> !chat.connected().contains(CARLOS));
        send(a, "Escrita sem rede");
        // The message appears in the list at once even though it cannot be sent.
        Await.until(() -> findText(a.findViewById(R.id.recyclerView), "Escrita sem rede"));
        runJobs();
        // The job ran without a connection, so the row stays in the table: still exactly one.
        assertEquals(1, queued(MessageToSend.class));

        network(true);
        // After reconnecting, the same stored row is sent by the next job run.
        runJobs();
        JSONObject got = ana.next("msg");
        assertEquals("Escrita sem rede", got.getString("msg"));
        // The row is removed once the message has gone out, leaving zero queued.
        Await.until(() -> queued(MessageToSend.class) == 0);
        ana.send(new JSONObject().put("code", "msg").put("cId", got.getLong("cId")).put("identifier", 5).put("msg", "Recebi, Carlos"));
        Await.until(() -> findText(a.findViewById(R.id.recyclerView), "Recebi, Carlos"));
        ana.close();
    }

    @Test
    public void queueSendsStoredFramesFirstAndWritesAgainOnlyWhatTheServerMissed() throws Exception {
        livecomLogin(ANA);
        carlos = new Peer(CARLOS);
        // Service calls go through Await.background, so network work stays off the test's main
        // thread. 1 and 2 are the ids of the ANA and CARLOS users.
        Conversa c = Await.background(() -> LivecomChatService.getConversaByUser(app, 1L, 2L, true));
        LivecomChat lc = LivecomChat.getInstance();

        // offline: a frame is kept as ChatString, a message as MessageToSend; the service waits for the login
        ChatUtils.typingStatus(c, true);
        Await.background(() -> lc.enviarMensagem(c, "primeira", null, null, null));
        runJobs();
        // Exactly one stored frame and one stored message are expected, one for each call above.
        assertEquals(1, queued(ChatString.class));
        assertEquals(1, queued(MessageToSend.class));

        // Starting the chat logs in, after which the stored frames and messages are flushed.
        lc.start(app, true);
        runJobs();
        // next drops frames of other codes, so these two reads check that each frame arrived. They
        // do not strictly check the order.
        assertEquals(c.id.longValue(), carlos.next("typing").getLong("cId"));
        assertEquals("primeira", carlos.next("msg").getString("msg"));
        Await.until(() -> queued(MessageToSend.class) + queued(ChatString.class) == 0);

        // a message written whose frame never reached the server: not written again until the sync says so (msg0C)
        Await.background(() -> lc.enviarMensagem(c, "perdida", null, null, null));
        // Every message_to_send row is marked as written, as if its frame had reached the socket.
        // From then on the queue must not resend it on its own.
        Await.background(() -> { SqlUtils.execSQL("update message_to_send set was_write = 1"); return null; });
        runJobs();
        // Sleeps just past the 2 s sync interval so the next start triggers a sync.
        Thread.sleep(2100); // a sync at most every 2 s
        lc.start(app, true);
        runJobs();
        // queryField returns the column as text. The sync resets the flag to "0" for the message
        // the server never got.
        Await.until(() -> "0".equals(Await.background(() -> SqlUtils.queryField("select was_write from message_to_send"))));
        runJobs();
        // Only after that reset does the next job run send the message again.
        assertEquals("perdida", carlos.next("msg").getString("msg"));
        Await.until(() -> queued(MessageToSend.class) == 0);
    }

    @Test
    public void newGroupNeedsASubjectThenOpensItsChatAndEditing() throws Exception {
        livecomLogin(ANA);
        // from the conversation list's menu
        MainActivity m = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("GO_TO_CHAT", true));
        shadowOf(m).clickMenuItem(R.id.action_criar_grupo);
        // The new-group screen is started for a result, so its intent is read from the
        // started-for-result queue.
        NovoGrupoActivity a = open(NovoGrupoActivity.class, shadowOf(m).getNextStartedActivityForResult().intent);
        assertEquals("Novo grupo", a.getTitle().toString());
        EditText nome = a.findViewById(R.id.editNomeGrupo);
        // Pressing next with an empty subject must set the field's error and not leave the screen.
        shadowOf(a).clickMenuItem(R.id.next);
        assertEquals(a.getString(R.string.preencha_assunto), String.valueOf(nome.getError()));

        nome.setText("Safra de soja");
        shadowOf(a).clickMenuItem(R.id.next);
        // The condition returns null until the screen starts the group's chat for a result.
        Intent chatIntent = Await.until(() -> shadowOf(a).getNextStartedActivityForResult()).intent;
        Conversa g = (Conversa) chatIntent.getSerializableExtra(Conversa.KEY);
        assertEquals("Safra de soja", g.grupoNome);
        // A positive group id means the server created the group. The flag asks the chat to open
        // group editing.
        assertTrue(g.grupoId > 0 && chatIntent.getBooleanExtra("FLAG_OPEN_EDIT_GRUPO", false));
        assertTrue(a.isFinishing());
        // the list reloads (the group's task asks for it from its worker thread): no error alert
        android.support.v7.widget.RecyclerView list = m.getSupportFragmentManager().findFragmentByTag("homeFragment").getView().findViewById(R.id.recyclerView);
        // row binds every adapter position, so the new group is found even when it is not laid out
        // on screen.
        Await.until(() -> row(list, "Safra de soja") != null);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // No dialog at all also passes. Only an error dialog with the start-task message fails.
        assertTrue(d == null || !findText(d.getWindow().getDecorView(), a.getString(br.veltaren.utils.R.string.msg_erro_start_task)));

        ChatUserActivity c = open(ChatUserActivity.class, chatIntent);
        assertEquals("Safra de soja", ((TextView) c.findViewById(R.id.tNome)).getText().toString());
        // Opening the chat with the edit flag must start EditGrupoActivity straight away.
        assertEquals(EditGrupoActivity.class.getName(), shadowOf(c).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void editGroupAddsRenamesRemovesAndLeaves() throws Exception {
        livecomLogin(ANA);
        carlos = new Peer(CARLOS);
        // Creates the group on the server with CARLOS as its only other member, so CARLOS's peer
        // receives every admin notice that follows.
        Conversa g = Await.background(() -> LivecomService.setNovoGrupoMensagem(app, "Cerrado", Collections.singletonList(user(2, CARLOS)), null));
        Bundle b = new Bundle();
        b.putSerializable(Conversa.KEY, g);
        EditGrupoActivity a = open(EditGrupoActivity.class, new Intent(app, EditGrupoActivity.class).putExtras(b));
        Await.until(() -> findText(a.findViewById(R.id.linearLayoutParticipantes), "Carlos Henrique Lima"));

        // the participants picker (users directory) returns Mariana
        a.findViewById(R.id.layoutAdicionarParticipante).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker's result is faked with an ArrayList of users, which is serializable as the
        // extra requires.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("users", new ArrayList<>(Collections.singletonList(user(11, "mariana.costa@exemplo.com.br")))));
        // msg frames are read in arrival order: first the creation notice, then the addition.
        assertEquals("Ana Paula Souza criou o grupo Cerrado", carlos.next("msg").getString("msg"));
        assertEquals("Ana Paula Souza adicionou Mariana Costa", carlos.next("msg").getString("msg"));
        Await.until(() -> findText(a.findViewById(R.id.linearLayoutParticipantes), "Mariana Costa"));

        shadowOf(a).clickMenuItem(R.id.edit_group_name);
        // Runs the main looper so the rename dialog is shown before its field is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.editNomeDoGrupo)).setText("Cerrado Norte");
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ana Paula Souza mudou o nome do grupo para Cerrado Norte", carlos.next("msg").getString("msg"));

        // a photo taken for the group is uploaded, set on the group and served to its members
        shadowOf(a).clickMenuItem(R.id.edit_foto_grupo);
        // The first entry of the photo dialog is the one that starts the camera.
        clickDialogItem(0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // The camera intent carries the File to write. The seeded PNG is copied there as a camera
        // would write it. Files.copy throws if that file already exists.
        java.nio.file.Path shot = ((java.io.File) camera.getSerializableExtra("file")).toPath(), png = java.nio.file.Paths.get("stubs/server/data/livecom/arquivos/lavoura.png");
        java.nio.file.Files.copy(png, shot);
        // The camera's own intent is handed back as the result data.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, camera);
        assertEquals("Ana Paula Souza mudou a foto do grupo", carlos.next("msg").getString("msg"));
        // The group photo is read back through CARLOS's session, and its downloaded bytes must
        // equal the PNG that was copied in.
        String foto = ws(CARLOS, "/ws/conversa.htm", "id=" + g.getId()).getJSONObject("conversa").getJSONObject("fotoGrupo").getString("url");
        assertArrayEquals(java.nio.file.Files.readAllBytes(png), download(foto));

        ViewGroup participantes = a.findViewById(R.id.linearLayoutParticipantes);
        // Only the row showing that name gets its participant layout tapped, which opens the
        // contact dialog.
        for (int i = 0; i < participantes.getChildCount(); i++)
            if (findText(participantes.getChildAt(i), "Mariana Costa")) participantes.getChildAt(i).findViewById(R.id.layoutAdapterParticipante).performClick();
        chooseInDialog(a.getString(R.string.remover_contato));
        assertEquals("Ana Paula Souza removeu Mariana Costa", carlos.next("msg").getString("msg"));

        a.findViewById(R.id.btnSairDoGrupo).performClick();
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ana Paula Souza saiu do grupo", carlos.next("msg").getString("msg"));
        Await.until(a::isFinishing);
        // Leaving the group finishes the screen with result code 205.
        assertEquals(205, shadowOf(a).getResultCode());
    }

    @Test
    public void conversationNotificationSettingsReachTheServer() throws Exception {
        livecomLogin(ANA);
        // A second socket logged in as the app's own user plays another device of the same user
        // and receives its system frames.
        Peer outroAparelho = new Peer(ANA);
        Conversa c = Await.background(() -> LivecomChatService.getConversaByUser(app, 1L, 2L, true));
        LivecomChat.getInstance().start(app, true);
        // Waits for the app's socket to be connected both on the server and in LivecomChat's own
        // state.
        Await.until(() -> chat.connected().size() == 1 && LivecomChat.getInstance().isChatConnected());

        Bundle b = new Bundle();
        b.putSerializable(Conversa.KEY, c);
        // Built directly rather than through open so the controller stays at hand for pause. It is
        // still added to screens for tearDown.
        ActivityController<NotificacoesPersonalizadasActivity> n = Robolectric.buildActivity(NotificacoesPersonalizadasActivity.class,
                new Intent(app, NotificacoesPersonalizadasActivity.class).putExtras(b)).setup();
        screens.add(n);
        ((CompoundButton) n.get().findViewById(R.id.switchNotificacaoSom)).setChecked(false);
        ((CompoundButton) n.get().findViewById(R.id.switchVibracao)).setChecked(false);
        // Pausing the screen is what sends the settings. The other device then gets a systemMsg
        // frame with action config.
        n.pause();
        JSONObject sys = outroAparelho.next("systemMsg");
        assertEquals("config", sys.getString("action"));
        // The conversation's saved config is asked for explicitly. Sound and vibration are off,
        // and notifications stay on.
        outroAparelho.send(new JSONObject().put("code", "getConfig").put("cId", c.id));
        JSONObject cfg = outroAparelho.next("config");
        assertEquals(false, cfg.getBoolean("sound"));
        assertEquals(false, cfg.getBoolean("vib"));
        assertEquals(true, cfg.getBoolean("notification"));
        outroAparelho.close();

        // without a conversation the screen says so
        open(NotificacoesPersonalizadasActivity.class, new Intent(app, NotificacoesPersonalizadasActivity.class).putExtra("conversaId", 0L));
        assertEquals(app.getString(R.string.erro_dados_conversa), dialogMessage());
    }

    @Test
    public void myChatStatusIsAddedSetAndDeleted() throws Exception {
        livecomLogin(ANA);
        MeuChatStatusActivity a = open(MeuChatStatusActivity.class, new Intent(app, MeuChatStatusActivity.class));
        a.findViewById(R.id.btnEditStatusUser).performClick();
        // Runs the main looper so the status dialog is shown before its field is filled.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etStatus)).setText("Em campo");
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        TextView status = a.findViewById(R.id.tStatusUser);
        Await.until(() -> "Em campo".equals(status.getText().toString()));
        JSONObject atual = new JSONObject(Await.background(() -> http("GET", "/rest/v1/chatStatus/user/1/status")));
        // Polls the server until the current status name is the new text, because the app saves it
        // asynchronously.
        Await.until(() -> "Em campo".equals(new JSONObject(Await.background(() -> http("GET", "/rest/v1/chatStatus/user/1/status"))).optString("nome")));

        android.support.v7.widget.RecyclerView list = a.findViewById(R.id.recyclerStatusUser);
        // One row is expected: the status just added.
        Await.until(() -> list.getChildCount() == 1);
        list.getChildAt(0).performLongClick();
        // The first item of the long-press dialog deletes the status.
        clickDialogItem(0);
        Await.until(() -> list.getAdapter().getItemCount() == 0);
        // The server's list of this user's statuses must be the empty JSON array.
        assertEquals("[]", Await.background(() -> http("GET", "/rest/v1/chatStatus/list/user/1")));
    }

    @Test
    public void markAsReadFromTheNotification() throws Exception {
        livecomLogin(ANA);
        carlos = new Peer(CARLOS);
        Conversa c = Await.background(() -> LivecomChatService.getConversaByUser(app, 1L, 2L, true));
        LivecomChat.getInstance().start(app, true);
        Await.until(() -> LivecomChat.getInstance().isChatConnected());
        // CARLOS writes while the app is connected and not showing this conversation, which is
        // what raises a notification.
        carlos.send(new JSONObject().put("code", "msg").put("cId", c.id).put("identifier", 5).put("msg", "Chegou o laudo?"));

        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        // The notification's id is the conversation id as an int.
        android.app.Notification n = Await.until(() -> shadowOf(nm).getNotification(c.id.intValue()));
        assertEquals("Chegou o laudo?", n.extras.getString(android.app.Notification.EXTRA_TEXT));
        android.app.Notification.Action lida = n.actions[0];
        assertEquals(app.getString(R.string.marcar_como_lida), lida.title.toString());
        // Sending the PendingIntent queues the work. runJobs is given the intent the action saved,
        // so onHandleWork gets the action's extras and not an empty intent.
        lida.actionIntent.send();
        runJobs(shadowOf(lida.actionIntent).getSavedIntent());
        // Marking as read sends a c2A frame for the conversation, and the notification is then
        // cancelled.
        assertEquals(c.id.longValue(), carlos.next("c2A").getLong("cId"));
        assertNull(shadowOf(nm).getNotification(c.id.intValue()));
    }

    @Test
    public void chatReconnectsOnBootAlarmAndConnectivityAndAnswersKeepAlive() throws Exception {
        livecomLogin(ANA);
        carlos = new Peer(CARLOS);
        // The boot broadcast alone must connect the chat.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Await.until(() -> chat.connected().contains(ANA));
        // the chat's login sets the 15-minute alarm
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(app.getSystemService(android.app.AlarmManager.class));
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = Await.until(alarms::peekNextScheduledAlarm);
        // The chat's alarm repeats every fifteen minutes.
        assertEquals(android.app.AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());

        // the server's keepAlive: the app answers, the silent plain client is dropped
        chat.keepAlive();
        Await.until(() -> chat.silent().equals(Collections.singletonList(CARLOS)));
        chat.keepAlive();
        Await.until(() -> !chat.connected().contains(CARLOS));
        assertTrue(chat.connected().contains(ANA));

        network(false);
        // Dropping the network disconnects the app. Restoring it reconnects without any other
        // call.
        Await.until(() -> !chat.connected().contains(ANA));
        network(true);
        Await.until(() -> chat.connected().contains(ANA));

        LivecomChat.getInstance().close(true);
        Await.until(() -> !chat.connected().contains(ANA));
        // After an explicit close, firing the alarm's PendingIntent is what brings the connection
        // back.
        alarm.operation.send();
        Await.until(() -> chat.connected().contains(ANA));
    }

    @Test
    public void emptyTextIsRefusedAndAPlaceAndAPhotoAreSent() throws Exception {
        livecomLogin(ANA);
        carlos = new Peer(CARLOS);
        ChatUserActivity a = openChat(2, CARLOS, "Carlos Henrique Lima");
        // An empty message is refused with a toast and nothing is sent.
        send(a, "");
        assertEquals(a.getString(R.string.mensagem_escrever), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // a place from the picker
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        assertEquals(View.GONE, a.findViewById(R.id.fragAttach).getVisibility()); // opened by its menu item only
        shadowOf(a).clickMenuItem(R.id.anexar);
        // clickItem returns false until the share list shows the place entry, so the wait keeps
        // retrying.
        Await.until(() -> clickItem(a.findViewById(R.id.recyclerShare), a.getString(R.string.local)));
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker's result is faked with coordinates. The frame's lat must match within 1e-6.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("latitude", -23.31).putExtra("longitude", -51.16));
        runJobs();
        JSONObject place = carlos.next("msg");
        assertEquals(-23.31, place.getJSONObject("loc").getDouble("lat"), 1e-6);

        // a photo from the camera, confirmed with a caption
        a.findViewById(R.id.btnFoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The camera button opens a bottom sheet tagged Camera. The main looper is idled first so
        // it is attached.
        CameraItemListDialogFragment sheet = (CameraItemListDialogFragment) a.getSupportFragmentManager().findFragmentByTag("Camera");
        android.support.v7.widget.RecyclerView opcoes = sheet.getView().findViewById(R.id.list);
        // The first option of the sheet starts the camera for a result.
        opcoes.getChildAt(0).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        java.io.File foto = (java.io.File) camera.getSerializableExtra("file");
        // The folder of the target file is created first, because ImageIO writes into an existing
        // directory.
        foto.getParentFile().mkdirs();
        // Writes a 64 by 48 RGB JPEG, all zero pixels, as the photo.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", foto);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("file", foto));
        // After the camera, the app starts a confirmation screen. Its result carries ok and the
        // caption.
        Intent confirm = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(confirm, Activity.RESULT_OK, new Intent().putExtra("ok", true).putExtra("msg", "Folha com manchas"));
        runJobs();
        JSONObject photo = carlos.next("msg");
        assertEquals("Folha com manchas", photo.getString("msg"));
        String url = photo.getJSONArray("files").getJSONObject(0).getString("url");
        // The uploaded file, downloaded from the URL in the frame, must match the local bytes
        // exactly.
        assertArrayEquals(java.nio.file.Files.readAllBytes(foto.toPath()), Await.background(() -> download(url)));
    }

    @Test
    public void conversationListSearchMarkReadDeleteAndLeave() throws Exception {
        // Enables conversation deletion, which the long-press dialog below needs.
        chat.parametro("app.chat.apagarConversa.on", "1");
        livecomLogin(ANA);
        carlos = new Peer(CARLOS);
        // The direct conversation is created on the server through CARLOS's session, between users
        // 2 and 1.
        long direta = ws(CARLOS, "/ws/getConversaUser.htm", "user_from_id=2&user_to_id=1").getJSONObject("conversa").getLong("id");
        carlos.send(new JSONObject().put("code", "msg").put("cId", direta).put("identifier", 9).put("msg", "Chegou o laudo da análise"));
        // Waiting for msg1C lets the server record the message before the list loads, so the
        // unread badge is in place.
        carlos.next("msg1C");
        // CARLOS creates a group with user 1, giving the list a second conversation.
        ws(CARLOS, "/ws/novoGrupoMensagem.htm", "nome=Cerrado&usuario_ids=1");
        MainActivity m = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("GO_TO_CHAT", true));
        android.support.v7.widget.RecyclerView list = m.getSupportFragmentManager().findFragmentByTag("homeFragment").getView().findViewById(R.id.recyclerView);
        Await.until(() -> row(list, "Carlos Henrique Lima") != null && row(list, "Cerrado") != null);
        // One message from CARLOS is unread, so the badge shows 1.
        assertEquals("1", ((TextView) row(list, "Carlos Henrique Lima").findViewById(R.id.tBadge)).getText().toString());

        // search (on the list, by name, every 3 letters)
        android.support.v7.widget.SearchView busca = (android.support.v7.widget.SearchView) toolbarMenu(m).findItem(R.id.action_search).getActionView();
        // "cer" matches the group name but not CARLOS's name, so only the group remains.
        busca.setQuery("cer", false);
        Await.until(() -> row(list, "Cerrado") != null && row(list, "Carlos Henrique Lima") == null);
        busca.setQuery("", false);
        Await.until(() -> row(list, "Cerrado") != null);

        shadowOf(m).clickMenuItem(R.id.action_chat_marcar_todas_lidas);
        // Marking all as read sends c2A. The predicate skips c2A frames for the group.
        carlos.next("c2A", f -> f.optLong("cId") == direta);

        // shown lays the list out first, so the long press acts on a real child view.
        shown(list, "Carlos Henrique Lima").findViewById(R.id.layoutConversa).performLongClick();
        chooseInDialog(m.getString(R.string.apagar_conversa_dialog));
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        Await.until(() -> row(list, "Carlos Henrique Lima") == null);
        // The server must list only the group for the ANA user once the direct conversation is
        // deleted.
        org.json.JSONArray restantes = ws(ANA, "/ws/conversas.htm", "page=0").getJSONArray("mensagens");
        assertEquals(1, restantes.length());
        assertEquals("Cerrado", restantes.getJSONObject(0).getString("nomeGrupo"));

        shown(list, "Cerrado").findViewById(R.id.layoutConversa).performLongClick();
        chooseInDialog(m.getString(R.string.sair_grupo_dialog));
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        // Leaving the group sends the admin notice to the remaining members.
        assertEquals("Ana Paula Souza saiu do grupo", carlos.next("msg").getString("msg"));
        Await.until(() -> row(list, "Cerrado") == null);
    }

    @Test
    public void forwardToAGroupAndItsMessageInfo() throws Exception {
        livecomLogin(ANA);
        carlos = new Peer(CARLOS);
        Peer mariana = new Peer("mariana.costa@exemplo.com.br");
        // CARLOS creates the group with users 1 and 11, so Mariana's peer sees the forwarded
        // message.
        long grupo = ws(CARLOS, "/ws/novoGrupoMensagem.htm", "nome=Sul&usuario_ids=1,11").getJSONObject("conversa").getLong("id");
        long direta = ws(CARLOS, "/ws/getConversaUser.htm", "user_from_id=2&user_to_id=1").getJSONObject("conversa").getLong("id");
        carlos.send(new JSONObject().put("code", "msg").put("cId", direta).put("identifier", 31).put("msg", "Segue o boletim da semana"));
        // msg1C confirms the message reached the server before the list is opened.
        carlos.next("msg1C");
        // from the conversation list
        MainActivity m = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("GO_TO_CHAT", true));
        android.support.v7.widget.RecyclerView lista = m.getSupportFragmentManager().findFragmentByTag("homeFragment").getView().findViewById(R.id.recyclerView);
        Await.until(() -> row(lista, "Carlos Henrique Lima") != null && row(lista, "Sul") != null);
        shown(lista, "Carlos Henrique Lima").findViewById(R.id.layoutConversa).performClick();
        // Await.nextStartedActivity yields the conversation the row tap started.
        ChatUserActivity a = open(ChatUserActivity.class, Await.nextStartedActivity());
        android.support.v7.widget.RecyclerView msgs = a.findViewById(R.id.recyclerView);
        Await.until(() -> findText(msgs, "Segue o boletim da semana"));

        // long press, forward, pick the group
        messageRow(msgs, "Segue o boletim da semana").performLongClick();
        contextAction(a, R.id.ic_action_forward);
        ChatPickerConversaActivity picker = open(ChatPickerConversaActivity.class, Await.nextStartedActivity());
        android.support.v7.widget.RecyclerView conversas = picker.findViewById(R.id.recyclerView);
        Await.until(() -> row(conversas, "Sul") != null);
        shown(conversas, "Sul").findViewById(R.id.layoutConversa).performClick();
        ChatUserActivity g = open(ChatUserActivity.class, Await.nextStartedActivity());
        JSONObject fwd = mariana.next("msg");
        while (fwd.getInt("msgAdmin") == 1) fwd = mariana.next("msg");
        assertEquals("Segue o boletim da semana", fwd.getString("msg"));
        assertEquals(grupo, fwd.getLong("cId"));

        // Mariana reads it, Carlos receives it: the info lists them
        mariana.send(new JSONObject().put("code", "msg2A").put("msgId", fwd.getLong("msgId")).put("cId", grupo));
        carlos.send(new JSONObject().put("code", "msg2C").put("msgId", fwd.getLong("msgId")).put("cId", grupo));
        // the copy is shown once the screen reloads (the load and the forward frame race each other)
        android.support.v7.widget.RecyclerView gm = g.findViewById(R.id.recyclerView);
        // The first adapter is kept so the wait below can tell when refresh has replaced it with a
        // newly loaded one.
        Object carregada = Await.until(gm::getAdapter);
        shadowOf(g).clickMenuItem(R.id.refresh);
        Await.until(() -> gm.getAdapter() != carregada && findText(gm, "Segue o boletim da semana"));
        messageRow(gm, "Segue o boletim da semana").performLongClick();
        // The info action opens MessageInfoActivity for the message under the long press.
        contextAction(g, R.id.ic_action_info);
        MessageInfoActivity info = open(MessageInfoActivity.class, Await.nextStartedActivity());
        Await.until(() -> findText(info.findViewById(R.id.linearLayoutMsgLidaPor), "Mariana Costa"));
        assertTrue(findText(info.findViewById(R.id.linearLayoutMsgEntregueA), "Carlos Henrique Lima"));
        mariana.close();
    }

    @Test
    public void aLinkInTheTextSendsItsCard() throws Exception {
        livecomLogin(ANA);
        carlos = new Peer(CARLOS);
        ChatUserActivity a = openChat(2, CARLOS, "Carlos Henrique Lima");
        String link = "https://www.adama.com/brasil/pt/noticias/ferrugem-asiatica";
        ((EditText) a.findViewById(R.id.tMsg)).setText("Veja " + link);
        // Real time must pass before the typing pause counts. The main looper is then advanced 1.5
        // s so the card request runs.
        Thread.sleep(1000); // the card is asked for after a pause in typing
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        // The title comes from the page the server fetches for the link.
        Await.until(() -> findText(a.findViewById(R.id.layoutDestaque), "Ferrugem asiática: como proteger a soja"));
        a.findViewById(R.id.btnSend).performClick();
        runJobs();
        JSONObject m = carlos.next("msg");
        assertEquals("Veja " + link, m.getString("msg"));
        // The sent frame carries both the full text and the card with that title.
        assertEquals("Ferrugem asiática: como proteger a soja", m.getJSONObject("card").getString("title"));
    }

    // ---- helpers

    /** Livecom's login as its login screen makes it: the session user, and the password saved for the chat. */
    private static User livecomLogin(String login) throws Exception {
        // Logs in on a worker thread. setLoginInfo then keeps the session user and saves the
        // password for the chat's own login.
        User u = Await.background(() -> LivecomServiceV2.login(login, SENHA));
        User.setLoginInfo(u, SENHA, true);
        return u;
    }

    /**
     * Registers the controller before setup, so a screen whose setup throws is still destroyed in
     * tearDown. setup takes the activity through create, start and resume.
     */
    private <T extends Activity> T open(Class<T> cls, Intent i) {
        ActivityController<T> c = Robolectric.buildActivity(cls, i);
        screens.add(c);
        return c.setup().get();
    }

    /** The chat a profile's "abrir_chat" opens, once it is connected. */
    private ChatUserActivity openChat(long id, String login, String nome) throws Exception {
        User u = new User();
        u.id = id;
        u.login = login;
        u.nome = nome;
        Bundle b = new Bundle();
        b.putSerializable("user", u);
        ChatUserActivity a = open(ChatUserActivity.class, new Intent(app, ChatUserActivity.class).putExtras(b));
        Await.until(() -> chat.connected().contains(LivecomApplication.getInstance().getUser_2().login));
        return a;
    }

    /**
     * Sets the text and taps send. An empty text leads to a toast.
     */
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

    /**
     * Counts every stored row of that entity's table, on a worker thread.
     */
    private static int queued(Class<? extends br.lanvevo.db.Entity> c) throws Exception {
        return Await.background(() -> SqlUtils.findAll(c).size());
    }

    /** Waits for the app to queue JobIntentService work, then runs it as JobScheduler would, on a worker thread. */
    private void runJobs() throws Exception { runJobs(new Intent()); }

    /**
     * Waits for at least one pending job, then runs each in turn. A job is cancelled before it
     * runs, so the next runJobs sees only new work. Each service is built by its class name and
     * its protected onHandleWork is called through reflection on a worker thread. Work queued
     * while a job runs is left for the next call.
     */
    private void runJobs(Intent work) throws Exception {
        JobScheduler js = app.getSystemService(JobScheduler.class);
        Await.until(() -> !js.getAllPendingJobs().isEmpty());
        for (JobInfo j : js.getAllPendingJobs()) {
            js.cancel(j.getId());
            @SuppressWarnings("unchecked")
            Class<? extends JobIntentService> cls = (Class<? extends JobIntentService>) Class.forName(j.getService().getClassName());
            JobIntentService s = Robolectric.buildService(cls).create().get();
            Method m = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            m.setAccessible(true);
            Await.background(() -> m.invoke(s, work));
        }
    }

    /**
     * A user with only id and login, enough for the group pickers used here.
     */
    private static User user(long id, String login) {
        User u = new User();
        u.id = id;
        u.login = login;
        return u;
    }

    /**
     * Calls the stub server on the port given by the stub.port system property and returns the
     * body as UTF-8 text.
     */
    private static String http(String method, String path) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + Integer.getInteger("stub.port") + path).openConnection();
        c.setRequestMethod(method);
        return new String(download(c), java.nio.charset.StandardCharsets.UTF_8);
    }

    private static byte[] download(String url) throws IOException { return download((java.net.HttpURLConnection) new java.net.URL(url).openConnection()); }

    /**
     * Reads until read returns -1 and closes the stream in all cases. For a non-empty buffer, read
     * never returns 0, so the loop ends only at end of stream.
     */
    private static byte[] download(java.net.HttpURLConnection c) throws IOException {
        try (java.io.InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            return b.toByteArray();
        }
    }

    /**
     * The latest dialog may be a support or a framework AlertDialog. Any other kind fails with a
     * ClassCastException. Idling before shows the dialog, and idling after runs the click's
     * effects.
     */
    private static void clickDialogButton(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d instanceof android.support.v7.app.AlertDialog) ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        else ((android.app.AlertDialog) d).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the list entry at that position, using its laid-out child view.
     */
    private static void clickDialogItem(int i) {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView l = d instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d).getListView()
                : ((android.app.AlertDialog) d).getListView();
        l.performItemClick(l.getChildAt(i), i, l.getItemIdAtPosition(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the message of the latest dialog through the framework's message view id.
     */
    private static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView t = d.findViewById(android.R.id.message);
        return t.getText().toString();
    }

    /** Clicks the clickable view of the list row showing that text. */
    private static boolean clickItem(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (findText(list.getChildAt(i), text)) {
                View row = list.getChildAt(i);
                View c = row.isClickable() ? row : clickable(row);
                return c != null && c.performClick();
            }
        return false;
    }

    /**
     * Depth-first search for the first view with a click listener, the view itself included.
     * Returns null when none is found.
     */
    private static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View c = clickable(((ViewGroup) v).getChildAt(i));
            if (c != null) return c;
        }
        return null;
    }

    /** The row of the conversation list showing that name, as its adapter binds it (null when none). */
    private static View row(android.support.v7.widget.RecyclerView r, String nome) {
        @SuppressWarnings("unchecked")
        android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> a =
                (android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder>) r.getAdapter();
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            android.support.v7.widget.RecyclerView.ViewHolder h = a.createViewHolder(r, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            TextView t = h.itemView.findViewById(R.id.tFrom);
            if (t != null && nome.equals(t.getText().toString())) return h.itemView;
        }
        return null;
    }

    /** The row on screen (the list laid out on a phone's screen) showing that name. */
    private static View shown(android.support.v7.widget.RecyclerView r, String nome) {
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 1920);
        for (int i = 0; i < r.getChildCount(); i++) {
            TextView t = r.getChildAt(i).findViewById(R.id.tFrom);
            if (t != null && nome.equals(t.getText().toString())) return r.getChildAt(i);
        }
        throw new AssertionError(nome + " not shown");
    }

    /** The row of the conversation showing that message (the list laid out on a phone's screen). */
    private static View messageRow(android.support.v7.widget.RecyclerView r, String texto) {
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 1920);
        for (int i = 0; i < r.getChildCount(); i++) if (findText(r.getChildAt(i), texto)) return r.getChildAt(i);
        throw new AssertionError(texto + " not shown");
    }

    /** Taps an item of the conversation's contextual bar (the one a long press opens). */
    private static void contextAction(ChatUserActivity a, int item) throws Exception {
        Object chatFragment = a.getSupportFragmentManager().findFragmentById(R.id.container);
        java.lang.reflect.Field f = chatFragment.getClass().getDeclaredField("actionMode");
        f.setAccessible(true);
        android.support.v7.view.ActionMode mode = (android.support.v7.view.ActionMode) Await.until(() -> f.get(chatFragment));
        mode.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app user of that e-mail as the app's login stores it. */
    private static String appUser(String email) throws Exception {
        org.json.JSONArray users = new org.json.JSONArray(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/data/usuarios.json")),
                java.nio.charset.StandardCharsets.UTF_8));
        for (int i = 0; i < users.length(); i++) if (users.getJSONObject(i).getString("email").equals(email)) return users.getJSONObject(i).toString();
        throw new AssertionError(email);
    }

    /** The next activity of that class the app starts. */
    private static Intent next(Class<?> cls) throws Exception {
        Intent i = Await.nextStartedActivity();
        while (!i.getComponent().getClassName().equals(cls.getName())) i = Await.nextStartedActivity();
        return i;
    }

    /** The row on screen (the list laid out on a phone's screen) whose view of that id shows the text, or null. */
    private static View shownWith(android.support.v7.widget.RecyclerView r, int id, String text) {
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 1920);
        for (int i = 0; i < r.getChildCount(); i++) {
            TextView t = r.getChildAt(i).findViewById(id);
            if (t != null && text.equals(t.getText().toString())) return r.getChildAt(i);
        }
        return null;
    }

    /**
     * Invalidates the menu and waits until the toolbar has items, because the menu is rebuilt
     * later on the main looper.
     */
    private static android.view.Menu toolbarMenu(Activity a) throws Exception {
        a.invalidateOptionsMenu();
        android.support.v7.widget.Toolbar t = a.findViewById(R.id.toolbar);
        return Await.until(() -> t.getMenu().size() > 0 ? t.getMenu() : null);
    }

    /**
     * Clicks every entry whose text equals the requested one. If none matches, nothing is clicked
     * and no error is raised.
     */
    private static void chooseInDialog(String entry) {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView l = d instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d).getListView()
                : ((android.app.AlertDialog) d).getListView();
        for (int i = 0; i < l.getAdapter().getCount(); i++) if (entry.equals(String.valueOf(l.getAdapter().getItem(i)))) l.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A /ws call as that user makes it: form post with the session of a login. */
    private static JSONObject ws(String login, String path, String form) throws Exception {
        JSONObject u = new JSONObject(post("/ws/login.htm", "user=" + java.net.URLEncoder.encode(login, "UTF-8") + "&password="
                + java.net.URLEncoder.encode(SENHA, "UTF-8"))).getJSONObject("user");
        return new JSONObject(post(path, form + "&user_id=" + u.getLong("id") + "&wstoken=" + u.getString("wstoken")));
    }

    /**
     * Writing a body makes HttpURLConnection send a POST. The base address comes from the
     * livecom.urlServer system property.
     */
    private static String post(String path, String form) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("livecom.urlServer") + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new String(download(c), java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly.
     */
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
        /**
         * Filled only by the reader thread and drained by next. Frames that next skips are
         * removed, not put back.
         */
        final LinkedBlockingQueue<JSONObject> in = new LinkedBlockingQueue<>();

        Peer(String login) throws Exception { this(login, SENHA); }

        /**
         * Any frame that arrives before loginResponse is dropped by next. A failed login fails the
         * test right in the constructor.
         */
        Peer(String login, String senha) throws Exception {
            s = new Socket("127.0.0.1", Integer.getInteger("livecom.chatPort"));
            out = s.getOutputStream();
            Thread t = new Thread(() -> {
                try {
                    DataInputStream d = new DataInputStream(s.getInputStream());
                    // readFrame returning null ends the loop, and so does the exception thrown
                    // once close shuts the socket.
                    for (String f; (f = Chat.readFrame(d)) != null; ) in.add(new JSONObject(f));
                } catch (Exception e) { /* closed */ }
            });
            t.setDaemon(true);
            t.start();
            send(new JSONObject().put("code", "login").put("user", login).put("pass", senha));
            assertEquals("ok", next("loginResponse").getString("status"));
        }

        void send(JSONObject f) throws IOException { Chat.writeFrame(out, f.toString()); }

        /** The next frame of that code (others skipped), waiting up to 30 s while the app runs. */
        JSONObject next(String code) throws Exception { return next(code, f -> true); }

        /**
         * Polls every 20 ms until 30 s have passed, letting the app run through Await.idle between
         * polls. Each frame that does not match both the code and the predicate is discarded.
         * Fails with an AssertionError naming the code when the deadline passes.
         */
        JSONObject next(String code, java.util.function.Predicate<JSONObject> which) throws Exception {
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) {
                JSONObject f = in.poll(20, TimeUnit.MILLISECONDS);
                if (f != null && code.equals(f.optString("code")) && which.test(f)) return f;
                Await.idle();
            }
            throw new AssertionError("no " + code + " frame");
        }

        void close() throws IOException { s.close(); }
    }
}
