package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import br.com.lanvevo.adamainternational.Await;
import br.com.lanvevo.adamainternational.Stubs;
import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity;
import br.com.lanvevo.adamainternational.features.content.view.PostsFavoritosActivity;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.lib.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A25, L1, L2: the content tab logs into the Livecom server with the app user's e-mail and shows the feed. */
@RunWith(RobolectricTestRunner.class)
public class MuralFeedTest {

    @Test
    public void contentTabLogsInAndShowsTheFeed() throws Exception {
        MainActivity a = Mural.contentTab(Mural.ANA);
        MuralFragment m = Mural.mural(a);
        assertEquals(10, m.posts.size());
        assertNotNull(Mural.row(m, "Alerta: ferrugem asiática no Paraná"));
        assertEquals("Equipe ADAMA", Mural.text(Mural.row(m, "Alerta: ferrugem asiática no Paraná"), R.id.tNomeUsuario));
        // the server's date (São Paulo) and the time in the device's zone agree
        View alerta = Mural.row(m, "Alerta: ferrugem asiática no Paraná");
        assertTrue(Mural.text(alerta, R.id.tDataCreated).endsWith(Mural.text(alerta, R.id.tHora)));

        // the mural's toolbar items are the content tab's, the info item the map tab's: the dashboard shows neither
        ((TabLayout) a.findViewById(br.com.lanvevo.adamainternational.R.id.tabLayout)).getTabAt(0).select();
        assertNull(Mural.menu(a).findItem(R.id.action_search));
        assertFalse(Mural.menu(a).findItem(br.com.lanvevo.adamainternational.R.id.info).isVisible());
    }

    @Test
    public void secondFirstPageLoadDrawnWithTheAdaptersOwnListKeepsTheFeed() throws Exception {
        MuralFragment m = Mural.mural(Mural.contentTab(Mural.ANA));
        // both start loads can draw the same list: the first builds the adapter on it, the second hands it back
        m.adapter.setList(m.adapter.getPosts());
        assertEquals(10, m.adapter.getCount());
    }

    @Test
    public void endlessScrollThenPullToRefreshThenSearch() throws Exception {
        MainActivity a = Mural.contentTab(Mural.ANA);
        MuralFragment m = Mural.mural(a);

        // 13 posts reach Ana: the first page has 10, scrolling to the end brings the other 3, then nothing more
        RecyclerView list = Mural.list(m, 600);
        list.scrollBy(0, 100000);
        Await.until(() -> m.adapter.getCount() == 13);
        list.scrollBy(0, 100000);
        Thread.sleep(500);
        Await.until(() -> m.adapter.getCount() == 13);

        // someone comments on a post: pulling the list down shows the new count
        Mural.ws(Mural.MARIANA, Mural.SENHA, "/ws/comentar.htm", "post_id=2&comentario=Muito%2Bbom");
        SwipeRefreshLayout swipe = m.getView().findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        Await.until(() -> m.adapter.getCount() == 10 && "1".equals(Mural.text(Mural.row(m, "Boletim técnico: milho safrinha"), R.id.tNumeroDeComentarios)));

        // the toolbar search sends the text: only the two posts that speak of rust
        SearchView search = (SearchView) Mural.menu(a).findItem(R.id.action_search).getActionView();
        search.setQuery("ferrugem", true);
        Await.until(() -> m.adapter.getCount() == 2);
        assertNotNull(Mural.row(m, "Minha lavoura de soja em Londrina"));
    }

    /** L6, L7, L3: like and favourite on the feed; the toolbar's favourites screen lists the favourites only. */
    @Test
    public void likeAndFavouriteOnTheFeedThenTheFavouritesScreen() throws Exception {
        MainActivity a = Mural.contentTab(Mural.ANA);
        MuralFragment m = Mural.mural(a);
        String alerta = "Alerta: ferrugem asiática no Paraná", boletim = "Boletim técnico: milho safrinha";
        assertEquals("1", Mural.text(Mural.row(m, alerta), R.id.tNumeroDeCurtidas));
        Mural.row(m, alerta).findViewById(R.id.layoutBtnCurtir).performClick();
        Await.until(() -> "2".equals(Mural.text(Mural.row(m, alerta), R.id.tNumeroDeCurtidas)));
        assertEquals(R.drawable.btn_curtir_on, Mural.image(Mural.row(m, alerta), R.id.imgCurtir));

        Mural.row(m, boletim).findViewById(R.id.imgFavorito).performClick();
        Await.until(() -> Mural.image(Mural.row(m, boletim), R.id.imgFavorito) == R.drawable.btn_favorito_on);
        List<Map<String, Object>> toAuthor = Stubs.start().livecom().notificacoes(10);
        assertEquals("FAVORITO", toAuthor.get(0).get("tipo"));
        assertEquals("LIKE", toAuthor.get(1).get("tipo"));

        shadowOf(a).clickMenuItem(br.com.lanvevo.adamainternational.R.id.fav);
        PostsFavoritosActivity f = Mural.next(PostsFavoritosActivity.class);
        MuralFragment favoritos = Mural.mural(f);
        assertEquals(1, favoritos.adapter.getCount());
        // taking the favourite off in that list takes the post out of it
        Mural.row(favoritos, boletim).findViewById(R.id.imgFavorito).performClick();
        Await.until(() -> favoritos.adapter.getCount() == 0);
    }

    /** Opened before the content tab logged in, the favourites screen logs in itself; no favourite yet: the app's colour for "no posts". */
    @Test
    public void favouritesScreenLogsInByItselfAndSaysThereAreNoPosts() throws Exception {
        Mural.appUser(Mural.ANA);
        PostsFavoritosActivity f = Robolectric.buildActivity(PostsFavoritosActivity.class).setup().get();
        MuralFragment favoritos = Mural.mural(f);
        TextView nada = favoritos.getView().findViewById(R.id.naoHaPosts);
        Await.until(() -> nada.getVisibility() == View.VISIBLE);
        assertEquals(0, favoritos.adapter.getCount());
        assertEquals(ContextCompat.getColor(f, br.com.lanvevo.adamainternational.R.color.background_dark), nada.getCurrentTextColor());
    }

    @Test
    public void userWithoutLivecomAccountGetsTheLoginErrorToast() throws Exception {
        Mural.contentTab(Mural.RODRIGO);
        String toast = Await.until(ShadowToast::getTextOfLatestToast);
        assertTrue(toast, toast.startsWith("Login error: Usuário ou senha inválidos"));
    }
}
