package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.com.lanvevo.adamainternational.Await;
import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
    }

    @Test
    public void userWithoutLivecomAccountGetsTheLoginErrorToast() throws Exception {
        Mural.contentTab(Mural.RODRIGO);
        String toast = Await.until(ShadowToast::getTextOfLatestToast);
        assertTrue(toast, toast.startsWith("Login error: Usuário ou senha inválidos"));
    }
}
