/*
 * Signs Ana in through Shell.loggedIn and checks the main screen's navigation drawer, built from
 * the server's menus, and then the Sair entry that logs out. Entries are picked by title with
 * Shell.select; each one either swaps the home fragment, checked with Shell.home, or starts
 * another activity, checked with Shell.nextIntent. The class-level Config applies the
 * Shell.RunningJobs shadow to both tests.
 */
package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lanvevo.adamainternational.Await;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.LoginActivity;
import br.lanvevo.livecom.activity.MainActivity;
import br.lanvevo.livecom.activity.NotificacaoActivity;
import br.lanvevo.livecom.activity.UserActivity;
import br.lanvevo.livecom.activity.prefs.ConfiguracoesV11Activity;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.fragment.ArquivosFragment;
import br.lanvevo.livecom.fragment.GruposRecentFragment;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.fragment.UsersRecentsFragment;
import br.lanvevo.livecom.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** L45, L46: Livecom's main screen with the server's drawer menus, and its logout. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Shell.RunningJobs.class)
public class LivecomMainTest {

    @Test
    public void drawerHasTheServerMenusWithBadgesAndEachOpensItsScreen() throws Exception {
        Shell.server();
        MainActivity m = Shell.loggedIn(Shell.ANA);
        Menu menu = ((NavigationView) m.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        // Titles and their order come from the server's menu for Ana; any added, missing or
        // reordered entry fails the list comparison.
        assertEquals(Arrays.asList("Mural", "Alertas", "Notificações", "Meus Favoritos", "Usuários", "Grupos", "Arquivos", "Meus Dados",
                "Configurações", "Sair"), titles);

        // the first menu opens; its badge counts Ana's two unread notifications
        assertEquals(10, Await.until(() -> Shell.home(m, MuralFragment.class).posts).size());
        TextView badge = (TextView) MenuItemCompat.getActionView(menu.getItem(0));
        // The badge is the first item's action view; it is polled until it reads 2 and is visible.
        Await.until(() -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);

        Shell.select(m, "Alertas");
        // Alertas keeps MuralFragment as the home fragment but with a filtered list: exactly one
        // post, carrying the alert title.
        Await.until(() -> {
            List<Post> posts = Shell.home(m, MuralFragment.class).posts;
            return posts != null && posts.size() == 1 && posts.get(0).titulo.equals("Alerta: ferrugem asiática no Paraná");
        });
        Shell.select(m, "Usuários");
        Shell.home(m, UsersRecentsFragment.class);
        Shell.select(m, "Grupos");
        Shell.home(m, GruposRecentFragment.class);
        Shell.select(m, "Arquivos");
        Shell.home(m, ArquivosFragment.class);
        Shell.select(m, "Notificações");
        // Notificações, Meus Dados and Configurações start activities instead of swapping the
        // fragment.
        Shell.nextIntent(NotificacaoActivity.class.getName());
        Shell.select(m, "Meus Dados");
        // Meus Dados passes the signed-in User as the serializable extra user.
        assertEquals("Ana Paula Souza", ((User) Shell.nextIntent(UserActivity.class.getName()).getSerializableExtra("user")).nome);
        Shell.select(m, "Configurações");
        Shell.nextIntent(ConfiguracoesV11Activity.class.getName());
    }

    @Test
    public void sairClearsTheDataTellsTheServerAndOpensTheLogin() throws Exception {
        Shell.server();
        MainActivity m = Shell.loggedIn(Shell.ANA);
        // The feed is loaded first so the local database holds posts, which gives the emptiness
        // check after logout something to clear.
        Await.until(() -> Shell.home(m, MuralFragment.class).posts);
        assertFalse(SqlUtils.findAll(Post.class).isEmpty());

        Shell.select(m, "Sair");
        Intent login = Shell.nextIntent(LoginActivity.class.getName());
        // The login intent must carry autoLoginOff set to true; the screen built from it below
        // shows its form with an empty login field.
        assertTrue(login.getBooleanExtra("autoLoginOff", false));
        // Logout is reported to logout.htm exactly once with Ana's login, and locally the user,
        // saved login, auto-login and cached posts are all cleared.
        assertEquals(Shell.ANA, Shell.received("/ws/logout.htm", 1).get(0).get("user"));
        assertTrue(m.isFinishing());
        assertNull(LivecomApplication.getInstance().getUser_2());
        assertNull(User.getLoginPrefs());
        assertFalse(User.isAutoLogin());
        assertTrue(SqlUtils.findAll(Post.class).isEmpty());

        // the login screen waits for a login
        LoginActivity a = Shell.loginScreen(login);
        assertTrue(Shell.shown(a, R.id.layoutBoxLogin));
        assertEquals("", ((EditText) a.findViewById(R.id.editLogin)).getText().toString());
    }
}
