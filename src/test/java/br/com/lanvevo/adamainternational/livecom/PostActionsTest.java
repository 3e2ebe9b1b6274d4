/*
 * Drives the detail screen of one seeded post through its menu and its views, and checks the
 * screen or intent each action produces. The Mural helpers build the mural as the first user, open
 * the post by its title and take the next activity it starts. The first test adds eleven comments
 * through the web service before the post is opened, so the comments screen has to load past its
 * first page. The second test changes the post, and deleting it comes last because muting and
 * sharing need the post to still exist.
 */
package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lanvevo.adamainternational.Await;
import br.lanvevo.livecom.activity.ComentariosActivity;
import br.lanvevo.livecom.activity.PostActivity;
import br.lanvevo.livecom.activity.QuemCurtiuActivity;
import br.lanvevo.livecom.activity.RelatorioAudienciaActivity;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** L10–L15 from the post detail: all comments, who liked, audience, mute, share link, deleting one's own post. */
@RunWith(RobolectricTestRunner.class)
public class PostActionsTest {

    /**
     * Title used to find the post's row. The web service calls and the share link address the same
     * post as id 6, so the title and the id must name the same seeded post.
     */
    private static final String LAVOURA = "Minha lavoura de soja em Londrina";

    @Test
    public void allCommentsWhoLikedAndAudience() throws Exception {
        MuralFragment m = Mural.mural(Mural.contentTab(Mural.ANA));
        // Posts comments 1 through 11 as the second user, so eleven are added. With the one
        // comment the post already has, that makes twelve, the count awaited below.
        for (int i = 1; i <= 11; i++) Mural.ws(Mural.MARIANA, Mural.SENHA, "/ws/comentar.htm", "post_id=6&comentario=Coment%C3%A1rio+" + i);
        PostActivity p = Mural.open(m, LAVOURA);

        // L10: the comments screen pages by ten as it is scrolled
        Mural.menu(p).performIdentifierAction(R.id.ver_comentarios, 0);
        ComentariosActivity c = Mural.next(ComentariosActivity.class);
        RecyclerView list = c.findViewById(R.id.recyclerView);
        // The adapter fills asynchronously, so this waits for at least the first page of ten
        // before scrolling.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10);
        // Robolectric does not lay views out by itself. Measuring and laying out the list at
        // 1080x500 gives it a viewport, so scrollBy can move it and make the next page load.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 500);
        // Scrolls far past the end so the last row is reached whatever the row height.
        list.scrollBy(0, 100000);
        // 12 is 1 seeded plus 11 added. texts skips rows without a title view, so a loading row
        // would not be counted.
        Await.until(() -> texts(Mural.rows(list), R.id.tTitulo).size() == 12);
        // Checks the seeded first comment and the last added one, so both ends of the paging are
        // present.
        assertTrue(texts(Mural.rows(list), R.id.tTitulo).containsAll(Arrays.asList("Ótimo desenvolvimento!", "Comentário 11")));

        // L11: who liked the post
        p.findViewById(R.id.layoutQuemCurtiu).performClick();
        QuemCurtiuActivity q = Mural.next(QuemCurtiuActivity.class);
        ListView liked = q.findViewById(R.id.listView);
        // The who-liked list loads asynchronously. Waiting for two names keeps the next assertion
        // from seeing a partly filled list.
        Await.until(() -> texts(Mural.rows(liked), R.id.tNome).size() == 2);
        assertEquals("[Equipe ADAMA, Mariana Costa]", texts(Mural.rows(liked), R.id.tNome).toString());

        // L12: the audience of the post, who saw it and who did not
        Mural.menu(p).performIdentifierAction(R.id.quem_curtiu, 0);
        RelatorioAudienciaActivity r = Mural.next(RelatorioAudienciaActivity.class);
        RecyclerView audiencia = r.findViewById(R.id.recyclerView);
        Await.until(() -> texts(Mural.rows(audiencia), R.id.tNome).size() == 3);
        // The report lists three names: the two users who appear above plus the first user.
        assertEquals("[Ana Paula Souza, Equipe ADAMA, Mariana Costa]", texts(Mural.rows(audiencia), R.id.tNome).toString());
    }

    @Test
    public void muteShareAndDeleteOwnPost() throws Exception {
        MuralFragment m = Mural.mural(Mural.contentTab(Mural.ANA));
        PostActivity p = Mural.open(m, LAVOURA);

        // L13: muting turns the post's notifications off, and the menu offers to turn them back on
        Mural.menu(p).performIdentifierAction(R.id.silenciar, 0);
        // The menu title changes only once muting has finished, so waiting on it orders the
        // mute-icon check after the change.
        Await.until(() -> "Ativar notificações".equals(String.valueOf(Mural.menu(p).findItem(R.id.silenciar).getTitle())));
        assertEquals(View.VISIBLE, p.findViewById(R.id.imgMudo).getVisibility());

        // L14: sharing sends the post's link
        Mural.menu(p).performIdentifierAction(R.id.action_shared, 0);
        Intent share = Mural.nextIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the post page link built from the post's id, 6.
        assertEquals("http://app.example/pages/post.htm?id=6", share.getStringExtra(Intent.EXTRA_TEXT));

        // L15: the author deletes the post from its gear, after confirming
        p.finish();
        Mural.row(m, LAVOURA).findViewById(R.id.layoutEngrenagem).performClick();
        AlertDialog menu = Mural.dialog(null);
        Mural.choose(menu, "Apagar");
        // The confirmation is a second dialog opened by the gear menu's choice. The menu is passed
        // so the confirmation is taken, not the menu.
        AlertDialog confirm = Mural.dialog(menu);
        assertEquals("Deseja apagar esta publicação?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row disappears from the mural once the deletion is done.
        Await.until(() -> Mural.row(m, LAVOURA) == null);
        // Asks the server for post 6 directly. A status other than OK shows the deletion reached
        // the server, not only the list.
        assertFalse(Mural.ws(Mural.ANA, Mural.SENHA, "/ws/post.htm", "id=6").getString("status").equals("OK"));
        // someone else's post has no gear
        assertEquals(View.INVISIBLE, Mural.row(m, "Alerta: ferrugem asiática no Paraná").findViewById(R.id.layoutEngrenagem).getVisibility());
    }

    /**
     * Collects, in row order, the text of view id from each row that has such a view. Rows without
     * it, such as a header or loading row, are skipped, and no rows gives an empty list.
     */
    private static List<String> texts(List<View> rows, int id) {
        List<String> out = new ArrayList<>();
        for (View v : rows) if (v.findViewById(id) != null) out.add(Mural.text(v, id));
        return out;
    }
}
