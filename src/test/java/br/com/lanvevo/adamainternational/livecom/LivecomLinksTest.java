/*
 * Drives the app's ways in for outside content under Robolectric: share intents that resolve to
 * ShareActivity, and page links that resolve to LoginActivity and that LivecomDeeplinkHandler
 * turns into a MainActivity intent. The share tests build ShareActivity from the sent intent and
 * click a row of its list dialog. They then follow the started activities through sign-in and the
 * main screen with the Shell helpers, and end on the stub server's stored post or on frames read
 * from a chat socket. The link tests call handleDeepLink from a plain Activity and either inspect
 * the MainActivity intent it starts or build the main screen from it.
 */
package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import adamastub.Chat;
import br.com.lanvevo.adamainternational.Await;
import br.lanvevo.livecom.activity.GruposNovoPostActivity;
import br.lanvevo.livecom.activity.LoginActivity;
import br.lanvevo.livecom.activity.MainActivity;
import br.lanvevo.livecom.activity.NovoPostActivity;
import br.lanvevo.livecom.activity.PostActivity;
import br.lanvevo.livecom.activity.ShareActivity;
import br.lanvevo.livecom.chat.activity.ChatPickerConversaActivity;
import br.lanvevo.livecom.chat.activity.ChatUserActivity;
import br.lanvevo.livecom.chat.fragment.ChatListFragment;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.fragment.GruposFragment;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.fragment.UsersListFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.LivecomDeeplinkHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** L48, L49: text and photos shared from another app into a post or a conversation, and links to Livecom's pages. */
@RunWith(RobolectricTestRunner.class)
public class LivecomLinksTest {
    /**
     * Shared text payload; the same constant is later compared with the post editor's message
     * field and with the chat frames Carlos reads, so both ends check one value.
     */
    private static final String TEXTO = "Lavoura de soja em Londrina sem ferrugem até agora.";

    /** The activity Android picks for intent i (the only one of the app that takes it). */
    private static String resolve(Intent i) {
        // Asks the Robolectric application's package manager for every activity whose manifest
        // filters match i; requiring exactly one match means the intent opens that screen with no
        // chooser, and any second matching activity fails the test.
        java.util.List<ResolveInfo> r = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(i, 0);
        assertEquals(1, r.size());
        return r.get(0).activityInfo.name;
    }

    /** Another app shares TEXTO; the user picks item of the share dialog. */
    private static ShareActivity share(int item) throws Exception {
        // Plain-text ACTION_SEND carrying TEXTO as EXTRA_TEXT, the shape another app sends when it
        // shares a line of text.
        return share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, TEXTO), item);
    }

    /** Another app sends send; the user picks item of the share dialog. */
    private static ShareActivity share(Intent send, int item) throws Exception {
        assertEquals(ShareActivity.class.getName(), resolve(send));
        // By the end of setup() the share screen has put up its choice dialog, which the next line
        // fetches through Shell.dialog().
        ShareActivity s = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        ListView items = ((AlertDialog) Shell.dialog()).getListView();
        // performItemClick needs a row view, so one is built from the adapter at that position;
        // position and id are both item, and the tests show 0 leads to the post editor and 1 to
        // the conversation picker.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        return s;
    }

    @Test
    public void sharedTextBecomesANewPostAfterTheLogin() throws Exception {
        Shell.server();
        ShareActivity s = share(0);
        // Nobody is signed in yet, so the share screen hands off to login and finishes itself; the
        // shared text has to survive that hop.
        LoginActivity a = Shell.next(LoginActivity.class);
        assertTrue(s.isFinishing());
        Shell.signIn(a, Shell.ANA, Shell.SENHA);
        // After sign-in the main screen starts first and the post editor after it, so the two
        // Shell.next calls must come in this order.
        Shell.next(MainActivity.class);
        NovoPostActivity p = Shell.next(NovoPostActivity.class);
        assertEquals(TEXTO, ((EditText) p.findViewById(R.id.editMensagemPost)).getText().toString());
    }

    @Test
    @Config(shadows = Shell.RunningJobs.class)
    public void sharedPhotoIsPublishedInTheFeed() throws Exception {
        Shell.server();
        File foto = File.createTempFile("lavoura", ".png");
        // The photo is copied to a temp file so the share carries a file URI outside the
        // repository tree; REPLACE_EXISTING is needed because createTempFile has already created
        // the empty target, and Files.copy fails on an existing target without it.
        Files.copy(new File("stubs/server/data/livecom/arquivos/lavoura.png").toPath(), foto.toPath(), StandardCopyOption.REPLACE_EXISTING);
        share(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(foto)), 0);
        Shell.signIn(Shell.next(LoginActivity.class), Shell.ANA, Shell.SENHA);
        MainActivity m = Shell.next(MainActivity.class);
        NovoPostActivity p = Shell.next(NovoPostActivity.class);
        RecyclerView fotos = p.findViewById(R.id.recyclerView);
        // Waits until the editor lists exactly one photo and its container is shown, so the title
        // is not typed into a screen that is still being set up.
        Await.until(() -> fotos.getAdapter() != null && fotos.getAdapter().getItemCount() == 1 && p.findViewById(R.id.container).isShown());
        ((EditText) p.findViewById(R.id.tTituloPost)).setText("Soja em Londrina");
        // the group, picked in its screen
        p.findViewById(R.id.layoutGrupos).performClick();
        // The group screen is started from the editor for a result, so its intent is captured,
        // used to build the picker, and replayed below with the picker's result.
        Intent it = Shell.nextIntent(GruposNovoPostActivity.class.getName());
        GruposNovoPostActivity g = Robolectric.buildActivity(GruposNovoPostActivity.class, it).setup().get();
        // Polls the picker's list until a row showing "Região Sul" exists; while none is bound the
        // filter yields null and the wait goes on.
        View regiao = Await.until(() -> Mural.rows((RecyclerView) g.findViewById(R.id.recycler)).stream().filter(v -> Mural.shows(v, "Região Sul")).findFirst().orElse(null));
        regiao.performClick();
        // Hands the picker's result code and data to the editor as its activity result, since the
        // two activities were built separately.
        shadowOf(p).receiveResult(it, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        // Sending goes through the editor's enviar menu item, only after title, photo and group
        // are all set.
        shadowOf(p).clickMenuItem(R.id.enviar);

        // PostIntentService uploads the photo, then sends the post: the feed shows it sent, and the server has it with its photo
        Post sent = Await.until(() -> Shell.home(m, MuralFragment.class).posts.stream().filter(x -> "Soja em Londrina".equals(x.titulo) && !x.showStatusNaoEnviado).findFirst().orElse(null));
        // The server's copy is fetched by id through the post web service as Ana; one entry under
        // arquivos confirms the photo went with the post.
        JSONObject stored = Mural.ws(Shell.ANA, Shell.SENHA, "/ws/post.htm", "id=" + sent.id).getJSONObject("post");
        assertEquals("Soja em Londrina", stored.getString("titulo"));
        assertEquals(1, stored.getJSONArray("arquivos").length());
    }

    @Test
    @Config(shadows = Shell.RunningJobs.class)
    public void sharedTextIsSentIntoTheConversationPicked() throws Exception {
        Shell.server();
        // The chat server is turned on here and off in the finally block, even when an assertion
        // fails, so later tests start without it.
        Shell.chatOn();
        // Carlos has written to Ana
        long cId = Mural.ws(Mural.CARLOS, Shell.SENHA, "/ws/getConversaUser.htm", "user_to_id=1").getJSONObject("conversa").getLong("id");
        // Carlos is a raw socket client on the port read from the livecom.chatPort system
        // property; try-with-resources closes the socket at the end.
        try (Socket carlos = new Socket("127.0.0.1", Integer.getInteger("livecom.chatPort"))) {
            DataInputStream in = new DataInputStream(carlos.getInputStream());
            // Carlos logs in over the socket before sending his message, with the same password
            // constant used for Ana.
            Chat.writeFrame(carlos.getOutputStream(), "{\"code\":\"login\",\"user\":\"" + Mural.CARLOS + "\",\"pass\":\"" + Shell.SENHA + "\"}");
            Chat.writeFrame(carlos.getOutputStream(), "{\"code\":\"msg\",\"cId\":" + cId + ",\"identifier\":1,\"msg\":\"Oi, Ana\"}");
            // Ana is already signed in, so the share goes straight to the conversation picker
            // without a login screen; item 1 is the conversation choice.
            Shell.loggedIn(Shell.ANA);
            share(1);
            ChatPickerConversaActivity picker = Shell.next(ChatPickerConversaActivity.class);
            // The row is found by Carlos's full name, and the click goes to its layoutConversa
            // child rather than to the row view itself.
            View row = Await.until(() -> Mural.rows((RecyclerView) picker.findViewById(R.id.recyclerView)).stream().filter(v -> Mural.shows(v, "Carlos Henrique Lima")).findFirst().orElse(null));
            row.findViewById(R.id.layoutConversa).performClick();
            Shell.next(ChatUserActivity.class);
            // Carlos receives the shared text
            Await.until(() -> {
                // Reads only frames already buffered on Carlos's socket, so the loop never blocks;
                // frames of other codes are skipped, a matching msg frame returns true, and null
                // is returned when the buffer runs dry so the wait polls again.
                for (JSONObject f; in.available() > 0 && (f = new JSONObject(Chat.readFrame(in))) != null; )
                    if ("msg".equals(f.getString("code")) && TEXTO.equals(f.optString("msg"))) return true;
                return null;
            });
        } finally {
            Shell.chatOff();
        }
    }

    @Test
    public void postLinkOpensThePostAfterTheLogin() throws Exception {
        Shell.server();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/pages/post.htm?id=6"));
        // A post link must resolve to the login screen rather than the main screen, so opening it
        // without a session passes through sign-in first.
        assertEquals(LoginActivity.class.getName(), resolve(view));
        LoginActivity a = Shell.loginScreen(view);
        Shell.signIn(a, Shell.ANA, Shell.SENHA);
        Shell.next(MainActivity.class);
        // The link's id 6 must reach PostActivity as the long extra postId; the default 0 makes a
        // missing extra fail the check.
        assertEquals(6L, Shell.nextIntent(PostActivity.class.getName()).getLongExtra("postId", 0));
    }

    @Test
    public void linksAreReadByTheirPageAndId() throws Exception {
        String base = "https://app.example/";
        assertLink(base + "pages/post.htm?id=6", "go_to_post", "postId", 6L);
        // With an extra origem parameter next to id, the handler sets no flag and no postId, yet
        // still starts the main screen with the link as data.
        assertLink(base + "pages/post.htm?id=6&origem=email", null, null, 0);
        assertLink(base + "pages/chat.htm?user=11", "go_to_chat", "userId", 11L);
        // A non-numeric user value still gives the chat flag but no userId, the same as the chat
        // page with no query at all.
        assertLink(base + "pages/chat.htm?user=mariana", "go_to_chat", null, 0);
        assertLink(base + "pages/chat.htm", "go_to_chat", null, 0);
        assertLink(base + "pages/usuarios.htm", "go_to_usuario", null, 0);
        assertLink(base + "pages/mural.htm", "go_to_mural", null, 0);
        // A page the handler does not map still starts MainActivity, only without any extra.
        assertLink(base + "pages/arquivos.htm", null, null, 0);
        assertLink(base + "grupo.htm?id=3", LivecomDeeplinkHandler.GO_TO_GRUPO, "grupoId", 3L);
        assertLink(base + "usuario.htm?id=10", "go_to_usuario", "userId", 10L);
        // The cadastro/grupo path has no .htm suffix and no id, and still maps to the group flag.
        assertLink(base + "cadastro/grupo", LivecomDeeplinkHandler.GO_TO_GRUPO, null, 0);
        // Each of these pages, like the post page, must resolve to the login screen from a VIEW
        // intent, so the manifest's link filters have to cover them all.
        for (String page : new String[]{"pages/chat.htm", "grupo.htm?id=3", "usuario.htm?id=10", "cadastro/grupo"})
            assertEquals(LoginActivity.class.getName(), resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(base + page))));
    }

    @Test
    public void mainScreenOpensTheScreenOfEachLink() throws Exception {
        Shell.server();
        Shell.loggedIn(Shell.ANA);
        // Each link gets its own main screen, checked through the home fragment it shows and that
        // fragment's arguments; the group id arrives as the long grupoId.
        assertEquals(3L, (long) Shell.home(open("https://app.example/grupo.htm?id=3"), GruposFragment.class).getArguments().getLong("grupoId"));
        // The user link's id 10 reaches UsersListFragment as the string argument login, not as the
        // long userId the handler puts on the intent.
        assertEquals("10", Shell.home(open("https://app.example/usuario.htm?id=10"), UsersListFragment.class).getArguments().getString("login"));
        Shell.home(open("https://app.example/pages/usuarios.htm"), UsersListFragment.class);
        Shell.home(open("https://app.example/pages/chat.htm?user=11"), ChatListFragment.class);
    }

    /** The main screen as the link handler opens it for link. */
    private static MainActivity open(String link) throws Exception {
        // A plain created Activity is the caller passed to handleDeepLink, so its shadow records
        // the intent the handler starts.
        Activity from = Robolectric.buildActivity(Activity.class).create().get();
        LivecomDeeplinkHandler.handleDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), from);
        // The main screen is built from that started intent, so it sees the same data and extras
        // the handler set.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The main screen intent of link carries only flag (and key = id), with the link's data and action. */
    private static void assertLink(String link, String flag, String key, long id) {
        Activity from = Robolectric.buildActivity(Activity.class).create().get();
        LivecomDeeplinkHandler.handleDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), from);
        Intent main = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(link, main.getDataString());
        // The handler finishes its caller after starting the main screen.
        assertTrue(from.isFinishing());
        // getExtras() may return null when nothing was put; an empty Bundle makes the count below
        // give 0 for such links.
        Bundle extras = main.getExtras() != null ? main.getExtras() : new Bundle();
        // Extras beyond the optional id key must number 1 with a flag and 0 without; the grupo
        // link with id 3 has the group flag and grupoId, so 2 minus 1 gives 1. The link is the
        // failure message.
        assertEquals(link, flag == null ? 0 : 1, extras.keySet().size() - (key == null ? 0 : 1));
        if (flag != null) assertTrue(link, extras.getBoolean(flag));
        if (key != null) assertEquals(link, id, extras.getLong(key));
        else assertFalse(link, extras.containsKey("postId") || extras.containsKey("userId") || extras.containsKey("grupoId"));
    }
}
