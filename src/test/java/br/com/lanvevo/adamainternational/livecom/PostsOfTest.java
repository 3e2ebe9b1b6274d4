package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.lanvevo.adamainternational.Await;
import br.lanvevo.livecom.activity.GruposActivity;
import br.lanvevo.livecom.activity.PostActivity;
import br.lanvevo.livecom.activity.PostsActivity;
import br.lanvevo.livecom.activity.TagsActivity;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L30 posts of a user, group or tag, L31 the groups of a post, L4 the status filter of a category with statuses. */
@RunWith(RobolectricTestRunner.class)
public class PostsOfTest {

    /**
     * Seeded post that is in two groups and carries two tags.
     */
    private static final String ALERTA = "Alerta: ferrugem asiática no Paraná";

    @Test
    public void postsOfTheAuthorOfAGroupAndOfATag() throws Exception {
        MuralFragment m = Mural.mural(Mural.contentTab(Mural.ANA));
        PostActivity p = Mural.open(m, ALERTA);

        // the author's posts: every row is his
        Mural.menu(p).performIdentifierAction(R.id.ver_posts, 0);
        MuralFragment autor = Mural.mural(Mural.next(PostsActivity.class));
        // The author has ten posts in the seed data.
        assertEquals(10, autor.adapter.getCount());
        // Rows without a user-name view are skipped, so only post rows are checked.
        for (View row : Mural.rows((RecyclerView) autor.getView().findViewById(R.id.recycler)))
            if (row.findViewById(R.id.tNomeUsuario) != null) assertEquals("Equipe ADAMA", Mural.text(row, R.id.tNomeUsuario));

        // L31: the post is in two groups; the picker lists them and the one chosen shows its posts
        Mural.menu(p).performIdentifierAction(R.id.ver_grupos_deste_post, 0);
        GruposActivity g = Mural.next(GruposActivity.class);
        RecyclerView grupos = g.findViewById(R.id.recyclerView);
        // The picker loads asynchronously. Two rows, one per group of the post.
        Await.until(() -> Mural.rows(grupos).size() == 2);
        assertEquals("Região Sul", Mural.text(Mural.rows(grupos).get(1), R.id.tNome));
        // Clicks the button of the second group, which opens that group's three posts.
        Mural.rows(grupos).get(1).findViewById(R.id.btn).performClick();
        MuralFragment sul = Mural.mural(Mural.next(PostsActivity.class));
        assertEquals(3, sul.adapter.getCount());
        assertNotNull(Mural.row(sul, "Previsão de chuvas para a semana"));

        // a tag of the post: its posts
        p.findViewById(R.id.flowLayoutTags).performClick();
        TagsActivity t = Mural.next(TagsActivity.class);
        RecyclerView tags = t.findViewById(R.id.recycler);
        Await.until(() -> Mural.rows(tags).size() == 2);
        // The second tag has only this post, so its list has one row.
        Mural.rows(tags).get(1).performClick();
        MuralFragment ferrugem = Mural.mural(Mural.next(PostsActivity.class));
        assertEquals(1, ferrugem.adapter.getCount());
        assertNotNull(Mural.row(ferrugem, ALERTA));
    }

    @Test
    public void statusFilterOfTheIncidentsCategory() throws Exception {
        MuralFragment m = Mural.mural(Mural.contentTab(Mural.ANA));
        // This post's category has statuses, so the status filter label appears on the category's
        // list.
        PostActivity p = Mural.open(m, "Incidente: deriva de herbicida em Sorriso");
        Mural.menu(p).performIdentifierAction(R.id.ver_posts_desta_categoria, 0);
        MuralFragment incidentes = Mural.mural(Mural.next(PostsActivity.class));
        assertEquals(2, incidentes.adapter.getCount());
        View label = incidentes.getView().findViewById(R.id.viewStatusIncidentes);
        // The label becomes visible only after the list has loaded, so the test waits before
        // clicking it.
        Await.until(() -> label.getVisibility() == View.VISIBLE);

        label.performClick();
        AlertDialog status = Mural.dialog(null);
        assertEquals(4, status.getListView().getAdapter().getCount());
        Mural.choose(status, "Resolvido");
        Await.until(() -> incidentes.adapter.getCount() == 1);
        assertNotNull(Mural.row(incidentes, "Incidente: falha nas armadilhas de monitoramento"));
        // The remaining row shows the chosen status.
        assertTrue(Mural.text(incidentes.getView(), R.id.tStatusPost).contains("Resolvido"));

        // "Todos" takes the filter off
        label.performClick();
        Mural.choose(Mural.dialog(status), "Todos");
        Await.until(() -> incidentes.adapter.getCount() == 2);
    }
}
