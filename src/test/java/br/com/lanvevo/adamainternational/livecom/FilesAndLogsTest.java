/*
 * Tests two areas of the library's screens through the shared Shell and Mural helpers: the files
 * library reached from the drawer, and the developer options with their logs reached from the
 * mural menu. The files tests wait for the list of eight files, then check opening, grid layout,
 * search, the filter dialog and its survival across a recreate, and the offline behaviour of a tap
 * and of a refresh. The developer option tests first show the menu item hidden, then set the phone
 * permission and a device id so it appears, and follow its buttons to the queued posts, the push
 * and chat logs and the stored messages. The chat test logs a second user in over a raw socket to
 * the stub chat server to send a message, and stops the chat in finally so the next test starts
 * without it.
 */
package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.widget.EditText;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import adamastub.Chat;
import br.com.lanvevo.adamainternational.Await;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.chat.activity.ChatUserActivity;
import br.lanvevo.livecom.chat.activity.LogMessageActivity;
import br.lanvevo.livecom.chat.activity.LogMessageDBActivity;
import br.lanvevo.livecom.chat.domain.MessageToSend;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.activity.GaleriaImagensActivity;
import br.lanvevo.livecom.activity.LogPostsToSendActivity;
import br.lanvevo.livecom.activity.MainActivity;
import br.lanvevo.livecom.chat.activity.ChatLogActivity;
import br.lanvevo.livecom.chat.activity.DeveloperOptionsActivity;
import br.lanvevo.livecom.chat.domain.MuralDatabaseService;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.fragment.ArquivosFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.LivecomDebug;
import br.lanvevo.utils.Pref;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** L42 the files library of Livecom's drawer, L33 the developer options and logs of the mural menu. */
@RunWith(RobolectricTestRunner.class)
public class FilesAndLogsTest {

    /**
     * Covers listing, opening an image or a video, grid layout, search by name and the filter
     * dialog across a screen recreate.
     */
    @Test
    public void filesLibraryListsOpensSearchesAndFilters() throws Exception {
        // The stub server must be up before the login inside Shell.loggedIn.
        Shell.server();
        MainActivity m = Shell.loggedIn(Shell.ANA);
        Shell.select(m, "Arquivos");
        // The list is read from the ArquivosFragment that the home area shows after the drawer
        // selection.
        RecyclerView list = Shell.home(m, ArquivosFragment.class).getView().findViewById(R.id.recyclerArquivos);
        // the files of the posts Ana sees, newest post first
        assertEquals(Arrays.asList("lavoura.png", "folha.png", "mancha.png", "boletim.pdf", "manejo.mp4", "monitoramento.xlsx", "safra.zip", "lavoura.png"),
                Await.until(() -> names(list).size() == 8 ? names(list) : null));
        // Row 1 is folha.png, whose size is shown as 3Kb.
        assertEquals("3Kb", Mural.text(Mural.rows(list).get(1), R.id.tTamanhoArquivo));

        // an image opens the gallery of the listed images on it; a video the player
        Mural.rows(list).get(1).performClick();
        // Row 1 is the second image of the list.
        Intent g = Shell.nextIntent(GaleriaImagensActivity.class.getName());
        // The gallery gets only the image entries, the four .png rows out of eight, with folha.png
        // at index 1.
        assertEquals(4, ((List<?>) g.getSerializableExtra("ListaArquivos")).size());
        assertEquals(1, g.getIntExtra("fotoPosition", -1));
        // Row 4 is manejo.mp4, which opens through the system viewer as a video intent, not the
        // gallery.
        Mural.rows(list).get(4).performClick();
        Intent video = Await.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertTrue(video.getDataString().endsWith("/livecom/arquivos/manejo.mp4"));

        // grid of three columns
        Mural.menu(m).performIdentifierAction(R.id.action_grid, 0);
        // Grid cells have no file name view, so a first row without tNomeArquivo shows the grid is
        // in use with three columns.
        Await.until(() -> ((GridLayoutManager) list.getLayoutManager()).getSpanCount() == 3 && !Mural.rows(list).isEmpty()
                && Mural.rows(list).get(0).findViewById(R.id.tNomeArquivo) == null);
        // Back to the list layout, since names counts only list rows.
        Mural.menu(m).performIdentifierAction(R.id.action_list, 0);

        // search by name, then only her own images
        Menu menu = Mural.menu(m);
        ((SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search))).setQuery("lavoura", true);
        // Two rows match, as lavoura.png appears on two posts.
        Await.until(() -> names(list).size() == 2);
        menu.performIdentifierAction(R.id.action_filtro, 0);
        Dialog d = Shell.dialog();
        // Only the user's own files, and of those only images, leaves one row.
        d.findViewById(R.id.rdMeusArquivos).performClick();
        d.findViewById(R.id.checkBoxImg).performClick();
        Shell.ok(d);
        Await.until(() -> names(list).size() == 1);

        // the filter chosen before the screen is turned applies after it
        Mural.menu(m).performIdentifierAction(R.id.action_filtro, 0);
        d = Shell.dialog();
        // The new choice is all files, videos only, but the dialog is not confirmed before the
        // recreate.
        d.findViewById(R.id.rdTodosArquivos).performClick();
        d.findViewById(R.id.checkBoxVideos).performClick();
        // The recreate stands for turning the screen; the recreated activity and its fragment
        // replace the old ones.
        MainActivity turned = (MainActivity) Shell.last.recreate().get();
        RecyclerView after = Shell.home(turned, ArquivosFragment.class).getView().findViewById(R.id.recyclerArquivos);
        // The dialog shown after the recreate still holds the choice made before it, and
        // confirming it applies that choice.
        Shell.ok(Shell.dialog());
        // Only the video passes the filter, so the list holds just manejo.mp4.
        Await.until(() -> names(after).equals(Arrays.asList("manejo.mp4")));
    }

    @Test
    public void filesOfflineOpenNothingAndARefreshEmptiesTheList() throws Exception {
        Shell.server();
        MainActivity m = Shell.loggedIn(Shell.ANA);
        Shell.select(m, "Arquivos");
        ArquivosFragment f = Shell.home(m, ArquivosFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.recyclerArquivos);
        // The eight files must be listed before going offline, so the empty list later comes from
        // the refresh alone.
        Await.until(() -> names(list).size() == 8);
        Shell.offline();
        Mural.rows(list).get(0).performClick();
        // A condition that is true at once, here only a pause for the tap's work before checking
        // that nothing started.
        Await.until(() -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The listener is private in SwipeRefreshLayout, so it is read by reflection and called as
        // a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(f.getView().findViewById(R.id.swipe_container))).onRefresh();
        // Offline, the refresh ends with the no-results view shown and the list hidden.
        Await.until(() -> f.getView().findViewById(R.id.tNoResults).getVisibility() == View.VISIBLE);
        assertTrue(list.getVisibility() != View.VISIBLE);
    }

    @Test
    public void developerOptionsOnADevelopmentDeviceShowTheLogsAndQueuedPosts() throws Exception {
        br.com.lanvevo.adamainternational.common.view.activitys.MainActivity a = Mural.contentTab(Mural.ANA);
        Mural.mural(a);
        // With no device id set yet, the developer options item stays hidden.
        assertFalse(Mural.menu(a).findItem(R.id.action_chat_developer_options).isVisible());
        // a device the code knows as a development one (by its IMEI)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("357988021314328");
        Menu menu = Mural.menu(a);
        // A new menu read after the device id is set shows the item.
        assertTrue(menu.findItem(R.id.action_chat_developer_options).isVisible());
        menu.performIdentifierAction(R.id.action_chat_developer_options, 0);
        DeveloperOptionsActivity d = Mural.next(DeveloperOptionsActivity.class);
        // the chat is off for Ana: only the mural's and the general buttons
        assertEquals(View.GONE, d.findViewById(R.id.chatButtons).getVisibility());
        // With the chat off, only the chat's button group is hidden; the post button still shows.
        assertEquals(View.VISIBLE, d.findViewById(R.id.postButton).getVisibility());

        // a post written offline waits in the queue
        Post p = new Post();
        p.titulo = "Chuva de granizo em Cambé";
        // The post is stored directly in the database, as an offline post would be, before the
        // queue screen reads it.
        Await.background(() -> { MuralDatabaseService.savePostToBD(p, null); return null; });
        d.findViewById(R.id.postButton).performClick();
        LogPostsToSendActivity q = Mural.next(LogPostsToSendActivity.class);
        RecyclerView queued = q.findViewById(R.id.recycler_log_database);
        // The queue screen sets its adapter once the stored posts are loaded.
        Await.until(() -> queued.getAdapter() != null);
        // The queued row shows the title after the fixed Titulo label.
        assertEquals("Titulo: Chuva de granizo em Cambé", Mural.text(Mural.rows(queued).get(0), R.id.tTituloPost));

        // the push log, exported by e-mail
        LivecomDebug.getInstance().log("push", "sync -> conversa 7");
        // The button is found by its text, as it has no id this test uses.
        button(d, "Push").performClick();
        ChatLogActivity log = Mural.next(ChatLogActivity.class);
        // The log screen shows the push entry written just before.
        Await.until(() -> Mural.text(log.getWindow().getDecorView(), R.id.text).contains("sync -> conversa 7"));
        // FileProvider keeps the roots it resolved in a static cache; each test has its own temporary folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The export runs after the cache is cleared, so the file's content URI resolves against
        // this test's folders.
        Mural.menu(log).performIdentifierAction(R.id.exportar, 0);
        // Other starts may come first, so the wait skips them until a chooser intent arrives.
        Intent chooser = Await.until(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && Intent.ACTION_CHOOSER.equals(i.getAction()) ? i : null;
        });
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The mail goes to the logged-in user's address, the same constant that logged in.
        assertEquals(Mural.ANA, send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached file is shared as a content URI, which is read back to check that it holds
        // the log entry.
        assertEquals("content", file.getScheme());
        assertTrue(new String(java.nio.file.Files.readAllBytes(br.lanvevo.utils.URIUtils.toFile(file).toPath()), "UTF-8").contains("sync -> conversa 7"));
        Mural.menu(log).performIdentifierAction(R.id.delete, 0);
        // Deleting empties the log shown on the screen.
        Await.until(() -> Mural.text(log.getWindow().getDecorView(), R.id.text).isEmpty());

        // the release build keeps the server: localhost stays off
        button(d, "localhost").performClick();
        assertEquals("localhost: false", ShadowToast.getTextOfLatestToast());
        // The stored value is read with a default of true, so false proves a value of false was
        // written.
        assertFalse(Pref.getBoolean("localhost", true));
    }

    @Test
    @Config(shadows = Shell.RunningJobs.class)
    public void withTheChatOnTheLogsListTheChatAndItsStoredMessages() throws Exception {
        // Covers a message received by chat, its stored record, an answer queued offline and the
        // chat's developer buttons.
        Shell.server();
        Chat chat = Shell.chatOn();
        try {
            // Carlos writes to Ana
            long cId = Mural.ws(Mural.CARLOS, Mural.SENHA, "/ws/getConversaUser.htm", "user_from_id=2&user_to_id=1").getJSONObject("conversa").getLong("id");
            try (Socket s = new Socket("127.0.0.1", Integer.getInteger("livecom.chatPort"))) {
                // Logs in over the chat socket, then skips frames until the login response
                // arrives.
                Chat.writeFrame(s.getOutputStream(), new JSONObject().put("code", "login").put("user", Mural.CARLOS).put("pass", Mural.SENHA).toString());
                while (!Chat.readFrame(s.getInputStream()).contains("loginResponse")) ;
                // Sends the message with identifier 31 to the conversation, then skips frames
                // until the msg1C frame arrives.
                Chat.writeFrame(s.getOutputStream(), new JSONObject().put("code", "msg").put("cId", cId).put("identifier", 31).put("msg", "Segue o boletim").toString());
                while (!Chat.readFrame(s.getInputStream()).contains("msg1C")) ;
            }
            // the chat log keeps up to 51 entries, then starts over: from the login on
            LivecomDebug.getInstance().clear("chat");
            // Logging in after the clear makes the log start at this login.
            MainActivity m = Shell.loggedIn(Shell.ANA);
            Shell.home(m, MuralFragment.class);
            // Carlos's chat, as a profile's "abrir_chat" opens it
            User carlos = new User();
            // The user object carries the same id and login as the sender above, so the screen
            // opens that conversation.
            carlos.id = 2L;
            carlos.login = Mural.CARLOS;
            carlos.nome = "Carlos Henrique Lima";
            Bundle b = new Bundle();
            b.putSerializable("user", carlos);
            ChatUserActivity c = Robolectric.buildActivity(ChatUserActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatUserActivity.class).putExtras(b)).setup().get();
            RecyclerView msgs = c.findViewById(R.id.recyclerView);
            // The message written over the socket must reach the chat screen's list.
            Await.until(() -> Mural.shows(msgs, "Segue o boletim"));

            // its database record, from the message's contextual bar (an item the bar shows when LivecomChat.LOG_ON)
            Mural.shown(msgs, msgs.getAdapter().getItemCount() - 1);
            // A long click on each row showing the message opens the contextual bar over it.
            for (int i = 0; i < msgs.getChildCount(); i++) if (Mural.shows(msgs.getChildAt(i), "Segue o boletim")) msgs.getChildAt(i).performLongClick();
            Object fragment = c.getSupportFragmentManager().findFragmentById(R.id.container);
            // actionMode is private to the fragment, so it is read by reflection and awaited until
            // the bar exists.
            Field mode = fragment.getClass().getDeclaredField("actionMode");
            mode.setAccessible(true);
            ((ActionMode) Await.until(() -> mode.get(fragment))).getMenu().performIdentifierAction(R.id.ic_action_db_debug, 0);
            LogMessageActivity record = Mural.next(LogMessageActivity.class);
            RecyclerView one = record.findViewById(R.id.recycler_log_database);
            // The record screen lists the single stored record for that message.
            Await.until(() -> one.getAdapter() != null && Mural.rows(one).size() == 1 && Mural.shows(Mural.rows(one).get(0), "Segue o boletim"));

            // an answer written without network: kept in the queue
            Await.until(() -> chat.connected().contains(Shell.ANA));
            Shell.offline();
            // The broadcast tells the app's receivers that connectivity changed, after
            // Shell.offline.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The chat must drop the user's connection before the answer is written, so the answer
            // cannot be sent.
            Await.until(() -> !chat.connected().contains(Shell.ANA));
            ((EditText) c.findViewById(R.id.tMsg)).setText("Escrita sem rede");
            c.findViewById(R.id.btnSend).performClick();
            // The database query runs through Await.background, and the wait ends when exactly one
            // MessageToSend row is queued.
            Await.until(() -> Await.background(() -> SqlUtils.findAll(MessageToSend.class).size() == 1));

            // the developer options show the chat's buttons: the queue, the stored messages, the chat log
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("357988021314328");
            // The mural menu of the same main screen now shows the developer item, as in the test
            // above.
            Mural.menu(m).performIdentifierAction(R.id.action_chat_developer_options, 0);
            DeveloperOptionsActivity d = Mural.next(DeveloperOptionsActivity.class);
            // With the chat on, the chat buttons show.
            assertEquals(View.VISIBLE, d.findViewById(R.id.chatButtons).getVisibility());
            // Each pair is a button text and a message its list must show: the database holds the
            // queued answer, memory holds the received message.
            for (String[] b2 : new String[][]{{"Mensagens do banco", "Escrita sem rede"}, {"Mensagens em memória", "Segue o boletim"}}) {
                button(d, b2[0]).performClick();
                LogMessageDBActivity l = Mural.next(LogMessageDBActivity.class);
                RecyclerView r = l.findViewById(R.id.recycler_log_database);
                Await.until(() -> r.getAdapter() != null && Mural.rows(r).stream().anyMatch(v -> Mural.shows(v, b2[1])));
            }
            button(d, "Log do chat").performClick();
            ChatLogActivity log = Mural.next(ChatLogActivity.class);
            // The chat log since the login holds the chat's start entry.
            Await.until(() -> Mural.text(log.getWindow().getDecorView(), R.id.text).contains("LivecomChat:start()"));
        } finally {
            // Stopping the chat in finally keeps it off for later tests even when an assertion
            // fails.
            Shell.chatOff();
        }
    }

    /** The names of the files the list shows (list layout). */
    private static List<String> names(RecyclerView list) {
        // Rows without tTamanhoArquivo are skipped, so grid cells add nothing and an empty list is
        // returned.
        List<String> out = new ArrayList<>();
        for (View v : Mural.rows(list))
            if (v.findViewById(R.id.tTamanhoArquivo) != null) out.add(Mural.text(v, R.id.tNomeArquivo));
        return out;
    }

    /** The button whose text contains the words. */
    private static Button button(DeveloperOptionsActivity d, String words) {
        // findViewsWithText matches on the text it contains, so the first match is taken and cast;
        // a missing button fails on get(0).
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }
}
