package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import br.com.lanvevo.adamainternational.Await;
import br.com.lanvevo.adamainternational.Stubs;
import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity;
import br.lanvevo.livecom.activity.NotificacaoActivity;
import br.lanvevo.livecom.activity.PostActivity;
import br.lanvevo.livecom.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** L26, L25: the toolbar badge counts the unread notifications; the list opens from it, marks one or all read, opens the post. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void badgeCountsUnreadAndTheListMarksThemRead() throws Exception {
        MainActivity a = Mural.contentTab(Mural.ANA);
        Mural.mural(a);
        Mural.menu(a);
        Await.until(() -> "2".equals(Mural.text(badge(a), R.id.tNotificationCount)));

        // Mariana makes Ana's post a favourite: the badge, refreshed with a long press, counts it
        Mural.ws(Mural.MARIANA, Mural.SENHA, "/ws/favorito.htm", "post_id=6&favorito=1");
        badge(a).performLongClick();
        Await.until(() -> "3".equals(Mural.text(badge(a), R.id.tNotificationCount)));

        badge(a).performClick();
        NotificacaoActivity n = Mural.next(NotificacaoActivity.class);
        assertEquals("Notificações", n.getTitle().toString());
        RecyclerView list = n.findViewById(R.id.recyclerView);
        Await.until(() -> Mural.rows(list).size() == 4);
        String first = Mural.text(Mural.rows(list).get(0), R.id.tNome);
        assertTrue(first, first.contains("Mariana Costa") && first.contains("Minha lavoura de soja em Londrina"));

        // a long press offers "Marcar como lida": the server keeps it read
        Mural.shown(list, 0).performLongClick();
        Mural.choose(Mural.dialog(null), "Marcar como lida");
        Await.until(() -> Boolean.TRUE.equals(Stubs.start().livecom().notificacoes(1).get(0).get("lida")));
        assertEquals(0.5f, Mural.rows(list).get(0).findViewById(R.id.lnMsgAgrupada).getAlpha(), 0.01);

        // "ler todas" reads the rest
        Mural.menu(n).performIdentifierAction(R.id.action_ler_todas, 0);
        Await.until(() -> {
            for (Map<String, Object> x : Stubs.start().livecom().notificacoes(1)) if (!Boolean.TRUE.equals(x.get("lida"))) return false;
            return true;
        });

        // a tap opens the post of the notification
        Mural.rows(list).get(0).performClick();
        PostActivity p = Mural.next(PostActivity.class);
        Await.until(() -> "Minha lavoura de soja em Londrina".equals(Mural.text(p.findViewById(R.id.fragDetalhe), R.id.tTitulo)));
    }

    /** The notification item of the toolbar as it is now. */
    private static View badge(MainActivity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notification).getActionView();
    }

    @Test
    public void offlineTheBadgeAsksForAConnection() throws Exception {
        MainActivity a = Mural.contentTab(Mural.ANA);
        Mural.mural(a);
        Mural.menu(a);
        Mural.offline();
        badge(a).performClick();
        assertEquals(a.getString(R.string.msg_online_required_notifications),
                ((TextView) Mural.dialog(null).findViewById(android.R.id.message)).getText().toString());
    }
}
