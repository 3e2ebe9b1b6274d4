/*
 * Robolectric tests drive the people and groups screens against a stub server, logged in as Ana.
 * Each test sets up the server through Shell, opens a tab of MainActivity, and follows the app's
 * screens by the intents each screen starts. Lists are read through names, which returns an empty
 * list while a list is hidden, so Await.until keeps polling until results show. The main looper is
 * advanced by hand with idleFor, so delayed searches only run when a test moves its clock. The
 * push helper checks the server itself rather than the screen.
 */
package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanvevo.adamainternational.Await;
import br.com.lanvevo.adamainternational.Stubs;
import br.lanvevo.livecom.activity.GrupoActivity;
import br.lanvevo.livecom.activity.GruposActivity;
import br.lanvevo.livecom.activity.MainActivity;
import br.lanvevo.livecom.activity.PostsActivity;
import br.lanvevo.livecom.activity.UserActivity;
import br.lanvevo.livecom.activity.UsersListActivity;
import br.lanvevo.livecom.chat.activity.EditGrupoActivity;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.domain.service.LivecomService;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.fragment.GruposRecentFragment;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.fragment.UsersListFragment;
import br.lanvevo.livecom.fragment.UsersRecentsFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.LivecomDeeplinkHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** L40 users directory, recents and picker; L41 groups: recents, list, detail, mute, members, posts, join or leave. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Test
    public void usersDirectorySearchesFromThreeLettersKeepsRecentsFiltersByGroupAndPicks() throws Exception {
        // The stub server is set up before the login, since the login and each later list load in
        // this test go to it.
        Shell.server();
        MainActivity m = Shell.loggedIn(Shell.ANA);
        Shell.select(m, "Usuários");
        UsersRecentsFragment f = Shell.home(m, UsersRecentsFragment.class);
        // Waiting for the empty-recents text shows that the fragment finished its first load
        // before the search is touched.
        Await.until(() -> "Nenhum usuário recente.".equals(Mural.text(f.getView(), R.id.tNoResults)));
        RecyclerView list = f.getView().findViewById(R.id.recyclerUsersRecents);

        // two letters search nothing; three search the server
        SearchView search = search(Mural.menu(m));
        search.setQuery("ma", false);
        // Moving the main looper's clock 10 ms runs what the two-letter query posted, and the list
        // stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(View.GONE, list.getVisibility());
        search.setQuery("mar", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // still typing: the search waits for a pause in the typing
        Thread.sleep(1000);
        Await.idle();
        assertEquals(View.GONE, list.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Await.until(() -> names(list).equals(Arrays.asList("Mariana Costa")));

        // the one opened goes to the recents
        Mural.rows(list).get(0).performClick();
        // The click starts UserActivity with the chosen User serialized under "user".
        assertEquals("Mariana Costa", ((User) Shell.nextIntent(UserActivity.class.getName()).getSerializableExtra("user")).nome);
        // After 600 ms the list holds the recents, now Mariana alone, and the recents title shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList("Mariana Costa"), names(list));
        assertTrue(f.getView().findViewById(R.id.tTitleUsersRecentes).isShown());

        // all users, then those of a group
        Mural.menu(m).performIdentifierAction(R.id.action_ver_todos_users, 0);
        UsersListActivity todos = Shell.next(UsersListActivity.class);
        RecyclerView all = todos.findViewById(R.id.recyclerSelecionaParticipantes);
        Await.until(() -> names(all).equals(Arrays.asList("Ana Paula Souza", "Carlos Henrique Lima", "Equipe ADAMA", "Mariana Costa")));
        Mural.menu(todos).performIdentifierAction(R.id.action_filter, 0);
        AlertDialog filtro = Mural.dialog(null);
        // The filter dialog offers three choices. Position 2 is ticked and confirmed, which takes
        // the four users down to three by dropping Carlos.
        assertEquals(3, filtro.getListView().getAdapter().getCount());
        filtro.getListView().performItemClick(null, 2, 2);
        filtro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> names(all).equals(Arrays.asList("Ana Paula Souza", "Equipe ADAMA", "Mariana Costa")));

        // the picker of a chat group's new participants: a long press starts choosing, taps add or take off, done returns them
        User carlos = new User();
        // Only the id is set, which is all the group creation is given for its one member.
        carlos.id = 2L;
        // The group is created on the server through the service call run by Await.background. The
        // returned Conversa is handed to the edit screen under Conversa.KEY.
        Conversa grupo = Await.background(() -> LivecomService.setNovoGrupoMensagem(m, "Safra", Collections.singletonList(carlos), null));
        ActivityController<EditGrupoActivity> editar = Robolectric.buildActivity(EditGrupoActivity.class, new Intent().putExtra(Conversa.KEY, grupo)).setup();
        EditGrupoActivity e = editar.get();
        Await.until(() -> Mural.shows(e.findViewById(R.id.linearLayoutParticipantes), "Carlos Henrique Lima"));
        e.findViewById(R.id.layoutAdicionarParticipante).performClick();
        // The add click starts the picker for a result, and its intent is replayed into a real
        // UsersListActivity, since Robolectric does not open it.
        Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
        UsersListActivity p = Robolectric.buildActivity(UsersListActivity.class, pick).setup().get();
        RecyclerView users = p.findViewById(R.id.recyclerSelecionaParticipantes);
        Await.until(() -> names(users).size() == 4);
        // Worked order: the long press on row 1 starts choosing and selects it, the tap on row 3
        // adds it, and the tap on row 1 takes it off again. One user is left selected, and Mariana
        // later joins the group.
        Mural.shown(users, 1).performLongClick();
        Mural.shown(users, 3).performClick();
        Mural.shown(users, 1).performClick();
        UsersListFragment picker = (UsersListFragment) p.getSupportFragmentManager().findFragmentByTag("UsersListFragment");
        assertEquals(1, picker.usersSelected.size());
        // actionMode is private, so reflection reaches it to press done on the action mode's menu.
        Field mode = UsersListFragment.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(picker)).getMenu().performIdentifierAction(R.id.action_done, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // The picker's result is passed back by hand, because the two activities built here are
        // not linked.
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        Await.until(() -> Mural.shows(e.findViewById(R.id.linearLayoutParticipantes), "Mariana Costa"));

        // a member's options, still answered after the screen is turned
        ViewGroup membros = e.findViewById(R.id.linearLayoutParticipantes);
        // Carlos's row is found by its text and clicked, which opens that member's options dialog.
        for (int i = 0; i < membros.getChildCount(); i++)
            if (Mural.shows(membros.getChildAt(i), "Carlos Henrique Lima")) membros.getChildAt(i).findViewById(R.id.layoutAdapterParticipante).performClick();
        // Recreating the activity runs the screen through a configuration change. The dialog must
        // still answer, and "ver contato" opens Carlos's profile by login.
        editar.recreate();
        Await.idle();
        Mural.choose(Mural.dialog(null), e.getString(R.string.ver_contato));
        assertEquals("carlos.lima@exemplo.com.br", Shell.nextIntent(UserActivity.class.getName()).getStringExtra("login"));
    }

    @Test
    public void groupsSearchDetailMuteMembersPostsAndLeaving() throws Exception {
        Shell.server();
        MainActivity m = Shell.loggedIn(Shell.ANA);
        Shell.select(m, "Grupos");
        GruposRecentFragment f = Shell.home(m, GruposRecentFragment.class);
        Await.until(() -> "Nenhum grupo recente.".equals(Mural.text(f.getView(), R.id.tNoResults)));
        RecyclerView list = f.getView().findViewById(R.id.recyclerGruposRecents);

        SearchView search = search(Mural.menu(m));
        search.setQuery("re", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(View.GONE, list.getVisibility());
        search.setQuery("reg", false);
        // Here the 300 ms wait alone lets the three-letter search run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Await.until(() -> names(list).equals(Arrays.asList("Região Sul")));

        // the group: its members, its mute switch, its posts
        Mural.rows(list).get(0).findViewById(R.id.btn).performClick();
        GrupoActivity g = Shell.next(GrupoActivity.class);
        RecyclerView membros = g.findViewById(R.id.recyclerView);
        Await.until(() -> names(membros).equals(Arrays.asList("Ana Paula Souza", "Equipe ADAMA", "Mariana Costa")));
        // tQtde holds the member count as plain text, three here.
        assertEquals("3", Mural.text(g.getWindow().getDecorView(), R.id.tQtde));
        assertTrue(g.findViewById(R.id.cardPush).isShown());
        View mudo = g.findViewById(R.id.switchSilenciar);
        // Turning the switch off is checked on the server through push(2) first, then on the
        // switch itself.
        mudo.performClick();
        Await.until(() -> !push(2));
        Await.until(() -> !((android.widget.Checkable) mudo).isChecked());

        Menu menu = Mural.menu(g);
        // Ana is a member, so the item that toggles membership reads as leaving.
        assertEquals("Sair do grupo", menu.findItem(R.id.entrarNoGrupo).getTitle().toString());
        menu.performIdentifierAction(R.id.ver_posts, 0);
        MuralFragment posts = Mural.mural(Shell.next(PostsActivity.class));
        // The posts screen for the group loads three posts.
        assertEquals(3, posts.adapter.getCount());

        // leaving: the server drops Ana, the screen shows the members left
        menu.performIdentifierAction(R.id.entrarNoGrupo, 0);
        Await.until(() -> Mural.shows(g.getWindow().getDecorView(), "Você saiu do grupo Região Sul."));
        Await.until(() -> names(membros).equals(Arrays.asList("Equipe ADAMA", "Mariana Costa")));
        assertEquals("2", Mural.text(g.getWindow().getDecorView(), R.id.tQtde));
        assertFalse(g.findViewById(R.id.cardPush).isShown());
        assertEquals("Entrar no grupo", Mural.menu(g).findItem(R.id.entrarNoGrupo).getTitle().toString());

        // the group opened is now a recent one
        Shell.select(m, "Mural");
        Shell.select(m, "Grupos");
        GruposRecentFragment again = Shell.home(m, GruposRecentFragment.class);
        Await.until(() -> names(again.getView().findViewById(R.id.recyclerGruposRecents)).equals(Arrays.asList("Região Sul")));
    }

    @Test
    public void groupsListUnknownGroupToastsAndFailedCallSnacks() throws Exception {
        Shell.server();
        MainActivity m = Shell.loggedIn(Shell.ANA);
        // a link to a group Ana may not see (private)
        link("https://app.example/grupo.htm?id=3");
        Await.until(() -> "grupo não encontrado".equals(ShadowToast.getTextOfLatestToast()));

        // all of Ana's groups with their members counted
        Shell.select(m, "Grupos");
        Shell.home(m, GruposRecentFragment.class);
        Mural.menu(m).performIdentifierAction(R.id.action_ver_todos_grupos, 0);
        RecyclerView grupos = Shell.next(GruposActivity.class).findViewById(R.id.recyclerView);
        Await.until(() -> names(grupos).equals(Arrays.asList("Produtores ADAMA", "Região Sul")));
        // The first row, Produtores ADAMA, counts its four members in tQtde.
        assertEquals("4 Usuários", Mural.text(Mural.rows(grupos).get(0), R.id.tQtde));
        Mural.rows(grupos).get(1).findViewById(R.id.btn).performClick();
        GrupoActivity g = Shell.next(GrupoActivity.class);
        Await.until(() -> names(g.findViewById(R.id.recyclerView)).size() == 3);

        // the session is gone on the server: leaving fails with a snack
        Stubs.start().livecom().reset();
        Mural.menu(g).performIdentifierAction(R.id.entrarNoGrupo, 0);
        Await.until(() -> Mural.shows(g.getWindow().getDecorView(), "O servidor não respondeu. Verifique sua conexão."));
    }

    /**
     * Expanding the action view is what creates the SearchView that the item returns.
     */
    private static SearchView search(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    /** The names the list's rows show. */
    private static List<String> names(RecyclerView r) {
        List<String> out = new ArrayList<>();
        // A hidden list gives an empty result, so a GONE list never matches the names that are
        // awaited.
        if (r.getVisibility() == View.VISIBLE) for (View v : Mural.rows(r)) out.add(Mural.text(v, R.id.tNome));
        return out;
    }

    /** Whether Ana gets the pushes of group id, as the server has it. */
    private static boolean push(long id) throws Exception {
        // Asks the autocomplete endpoint with Ana's credentials, filtered by grupo_id, and reads
        // the push flag of the first group returned.
        JSONObject g = Mural.ws(Shell.ANA, Shell.SENHA, "/ws/gruposAutoComplete.htm", "grupo_id=" + id).getJSONArray("groups").getJSONObject(0);
        return g.getJSONObject("grupoUsuarios").getBoolean("push");
    }

    /** Livecom's main screen as a link to a page opens it. */
    private static MainActivity link(String url) {
        // A bare Activity is the context the handler starts from. The intent it starts is then
        // replayed into a real MainActivity.
        Activity from = Robolectric.buildActivity(Activity.class).create().get();
        LivecomDeeplinkHandler.handleDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), from);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }
}
