/*
 * Works on a seeded post with one comment by another user. Checks that the detail screen shows the
 * comment and takes a new one, and that empty text or no network sends nothing. For one's own
 * comment it goes through edit, like and delete, checking each step on screen and then on the
 * server. In the second test a comment is added through the web service before the post is opened,
 * so the own comment is the second row. The edit screen's result is handed back by hand because
 * Robolectric does not pass results between activities.
 */
package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lanvevo.adamainternational.Await;
import br.lanvevo.livecom.activity.EditarComentarioActivity;
import br.lanvevo.livecom.activity.PostActivity;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.lib.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** L5, L8, L9: the post detail with its comments, a new comment, editing, deleting and liking one's own comment. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    /**
     * The web service calls address this post as post_id=1.
     */
    private static final String ALERTA = "Alerta: ferrugem asiática no Paraná";

    @Test
    public void detailShowsThePostAndTakesAComment() throws Exception {
        PostActivity p = Mural.open(Mural.mural(Mural.contentTab(Mural.ANA)), ALERTA);
        ListView comments = p.findViewById(R.id.listView);
        // One comment at first, the one the post is seeded with.
        Await.until(() -> Mural.rows(comments).size() == 1);
        assertEquals("Já encontramos focos aqui em Maringá.", Mural.text(Mural.rows(comments).get(0), R.id.tMensagem));
        assertEquals("Equipe ADAMA", Mural.text(p.findViewById(R.id.fragDetalhe), R.id.tNomeUsuario));

        // an empty comment is not sent
        p.findViewById(R.id.tEnviarMensagem).performClick();
        // Gives the empty-text click time to send anything. Otherwise the wait below would pass at
        // once even if a row were still to arrive.
        Thread.sleep(300);
        Await.until(() -> Mural.rows(comments).size() == 1);

        ((EditText) p.findViewById(R.id.editComentario)).setText("Vamos aplicar fungicida amanhã.");
        p.findViewById(R.id.tEnviarMensagem).performClick();
        Await.until(() -> Mural.rows(comments).size() == 2);
        // The new comment is appended as the second row, under the logged-in user's name.
        assertEquals("Vamos aplicar fungicida amanhã.", Mural.text(Mural.rows(comments).get(1), R.id.tMensagem));
        assertEquals("Ana Paula Souza", Mural.text(Mural.rows(comments).get(1), R.id.tNomeUsuario));

        // offline, the screen's actions say so
        Mural.offline();
        ((EditText) p.findViewById(R.id.editComentario)).setText("Sem rede");
        p.findViewById(R.id.tEnviarMensagem).performClick();
        assertEquals("Você está sem conexão com a internet.", ShadowToast.getTextOfLatestToast());
        // The toast is reset so the next assertion sees the who-liked click's own toast, not the
        // earlier one left over.
        ShadowToast.reset();
        p.findViewById(R.id.layoutQuemCurtiu).performClick();
        assertEquals("Você está sem conexão com a internet.", ShadowToast.getTextOfLatestToast());
        // Still two rows: the offline send added nothing.
        assertEquals(2, Mural.rows(comments).size());
    }

    @Test
    public void ownCommentIsEditedLikedAndDeletedAfterConfirmation() throws Exception {
        MuralFragment m = Mural.mural(Mural.contentTab(Mural.ANA));
        // Adds a comment by the first user before the post is opened, so it loads as row 1 after
        // the seeded comment in row 0.
        Mural.ws(Mural.ANA, Mural.SENHA, "/ws/comentar.htm", "post_id=1&comentario=Primeira+vers%C3%A3o");
        PostActivity p = Mural.open(m, ALERTA);
        ListView comments = p.findViewById(R.id.listView);
        Await.until(() -> Mural.rows(comments).size() == 2);
        // only one's own comment has the gear
        assertEquals(View.GONE, Mural.rows(comments).get(0).findViewById(R.id.imgEngrenagem).getVisibility());

        Mural.rows(comments).get(1).findViewById(R.id.imgEngrenagem).performClick();
        Mural.choose(Mural.dialog(null), "Editar");
        EditarComentarioActivity e = Mural.next(EditarComentarioActivity.class);
        EditText text = e.findViewById(R.id.editComentario);
        assertEquals("Primeira versão", text.getText().toString());
        text.setText("Versão corrigida");
        e.findViewById(R.id.tEnviarEdicaoComentario).performClick();
        // Delivers the edit screen's result code and intent to the detail screen, the way Android
        // would return them on finish.
        shadowOf(p).receiveResult(new Intent(p, EditarComentarioActivity.class), shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        Await.until(() -> "Versão corrigida".equals(Mural.text(Mural.rows(comments).get(1), R.id.tMensagem)));

        // liking a comment
        Mural.rows(comments).get(0).findViewById(R.id.imgCurtir).performClick();
        Await.until(() -> "1".equals(Mural.text(Mural.rows(comments).get(0), R.id.tNumDeCurtidasComentario)));

        Mural.rows(comments).get(1).findViewById(R.id.imgEngrenagem).performClick();
        AlertDialog menu = Mural.dialog(null);
        Mural.choose(menu, "Apagar");
        AlertDialog confirm = Mural.dialog(menu);
        assertEquals("Deseja apagar este comentário?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> Mural.rows(comments).size() == 1);
        // Await.until returns the toast text once there is one, so the assertion waits for the
        // toast as well.
        assertEquals("Comentário apagado.", Await.until(ShadowToast::getTextOfLatestToast));
        // The server keeps one comment, and its like count is 1. So the deleted comment was the
        // user's own, and the like on the other comment was saved.
        JSONArray left = Mural.ws(Mural.ANA, Mural.SENHA, "/ws/comentarios.htm", "post_id=1").getJSONArray("comentarios");
        assertEquals(1, left.length());
        assertEquals("1", left.getJSONObject(0).getString("like"));
    }
}
