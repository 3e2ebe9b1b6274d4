/*
 * Shows the audience report for one post passed in the launching intent. On resume, on the refresh
 * menu item and on pull-to-refresh, the same background task runs: it loads the logged-in user and
 * the post's audience list, then fills the header card and binds the list. The post, user and list
 * are shared fields: the task's execute step fills them and updateView reads them afterwards.
 * Clicking a user in the list opens that user's profile screen.
 */
package br.lanvevo.livecom.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.lanvevo.livecom.adapters.RelatorioAudienciaAdapter;
import br.lanvevo.livecom.domain.AudienciaPost;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.livecom.utils.TextViewUtils;
import br.lanvevo.task.Task;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import java.util.List;

public class RelatorioAudienciaActivity extends LivecomActivity implements RelatorioAudienciaAdapter.listener {
    private RecyclerView recyclerView;
    /**
     * Audience entries from the last load; handed to a new adapter each time and may be empty,
     * which shows the noResults view.
     */
    private List<AudienciaPost> listaAudiencia;
    /**
     * Read from the intent extra under Post.KEY; every header field and the audience request come
     * from it.
     */
    private Post post;
    /**
     * Looked up in updateView just before setProgressBar uses it, so it is only set once a load
     * has finished.
     */
    private ProgressBar barQtdViews;
    /**
     * Refreshed on every load and compared with the post author's login to decide whether the
     * interaction bar appears.
     */
    private User userLogado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relatorio_audiencia);

        ActionBar actionBar = setupToolbar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The pull-to-refresh task reports progress on swipe_container rather than on
        // R.id.progress.
        setupRecyclerView(recyclerView, onRefreshAudiencia());

        Intent intent = getIntent();
        if (intent != null) {
            // Stays null when no intent is present.
            post = (Post) intent.getSerializableExtra(Post.KEY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the report is loaded on
        // open and reloaded when returning from another screen.
        startTask(taskListAudiencia(), R.id.progress);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_audiencia, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            startTask(taskListAudiencia(), R.id.progress);
        }

        // Falls through to super for every item, including refresh.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recarrega a audiência ao puxar a lista para atualizar.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshAudiencia() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startTask(taskListAudiencia(), R.id.swipe_container);
            }
        };
    }

    private Task taskListAudiencia() {
        return new LivecomTask() {
            @Override
            public void execute() throws Exception {
                userLogado = getUserLogado();
                listaAudiencia = LivecomServiceV2.getAudienciaPost(post.id);
            }

            @Override
            public void updateView() {
                super.updateView();

                // Without a post nothing in the view changes, not even the list or the noResults
                // view.
                if (post != null) {
                    barQtdViews = (ProgressBar) findViewById(R.id.progress_bar);
                    // INVISIBLE fields keep their layout space when empty, while the title below
                    // uses GONE and collapses.
                    setTextView(R.id.tHora, post.timeHHmm, View.INVISIBLE);
                    setTextView(R.id.tDataCreated, post.dataPubStr, View.INVISIBLE);
                    setTextView(R.id.tNomeUsuario, post.usuarioNome, View.INVISIBLE);
                    setTextView(R.id.tTitulo, post.titulo, View.GONE);
                    setFotoUsuario(R.id.imgFotoUsuario, post.urlFotoUsuarioThumb);
                    setCategoria();
                    setGrupos();
                    setProgressBar();

                    showView(R.id.card_view);
                    // A fresh adapter is built on each load instead of updating the previous one.
                    recyclerView.setAdapter(new RelatorioAudienciaAdapter(listaAudiencia, RelatorioAudienciaActivity.this));

                    if (ListUtils.isEmpty(listaAudiencia)) {
                        showView(R.id.noResults);
                    } else {
                        goneView(R.id.noResults);
                    }
                }
            }

        };
    }

    void setFotoUsuario(int id, String urlFotoUsuario) {
        // With an empty URL or no such view, the image is left as the layout defines it.
        if (StringUtils.isNotEmpty(urlFotoUsuario) && findViewById(id) != null) {
            ImageView img = (ImageView) findViewById(id);
            ImageUtil.loadThumb(img, urlFotoUsuario, 0, R.drawable.placeholder_usuario);
        }
    }

    void setTextView(int id, String texto, int acao) {
        // An empty text or the literal "0" counts as no value; for example ("0", View.GONE)
        // collapses the view. Any acao other than INVISIBLE or GONE leaves an empty view
        // unchanged.
        if (!StringUtils.isNotEmpty(texto) || "0".equalsIgnoreCase(texto)) {
            if(acao==View.INVISIBLE) {
                hideView(id);
            } else if(acao==View.GONE){
                goneView(id);
            }
        } else {
            setText(id, texto);
            showView(id);
        }
    }

    private void setProgressBar() {
        // Only the post's author sees the interaction bar.
        boolean isPostOwner = userLogado != null && StringUtils.equals(post.usuarioLogin, userLogado.login);
        if(isPostOwner) {
            // total > 0 prevents division by zero, and iteracao > 0 keeps the bar hidden when
            // nobody interacted.
            boolean audienciaOk = (post.audiencia != null && post.audiencia.total > 0 && post.audiencia.iteracao > 0);
            if(audienciaOk) {
                // The division is integer division done before Math.round, so the value is
                // truncated: 2 of 3 gives 200 / 3 = 66, not 67.
                int porcentagemInteracoes = Math.round((post.audiencia.iteracao * 100) / post.audiencia.total);
                barQtdViews.setProgress(porcentagemInteracoes);
                // 0 matches neither INVISIBLE nor GONE, and this text is never empty, so it is
                // always set and shown.
                setTextView(R.id.tQtdViews, "Post visto por " + Integer.toString(post.audiencia.iteracao)
                        + " de " + Integer.toString(post.audiencia.total) + " pessoas", 0);

                showView(R.id.layout_qtdViews);
            }
        }
    }

    private void setCategoria() {
        if(post.categoria != null) {
            TextView tCategoria = (TextView) findViewById(R.id.tCategoria);

            TextViewUtils.sublinhar(post.categoria.getNome(), tCategoria);
            // The colour is accepted with or without a leading '#'; "FF0000" becomes "#FF0000".
            // Values containing an 'x' are skipped and keep the default colour.
            boolean isCorOK = StringUtils.isNotEmpty(post.categoria.cor) && !StringUtils.contains(post.categoria.cor, "x");
            if(isCorOK) {
                if(post.categoria.cor.startsWith("#")) {
                    tCategoria.setTextColor(Color.parseColor(post.categoria.cor));
                } else {
                    tCategoria.setTextColor(Color.parseColor("#" + post.categoria.cor));
                }
            }
        }
    }

    private void setGrupos() {
        if(post.getGruposNomes() != null) {
            TextView tListaGrupos = (TextView) findViewById(R.id.tPara);
            // Group names are placed into the para_qual_grupo string and rendered as HTML, so
            // markup in that resource is applied.
            String string = String.format(res.getString(R.string.para_qual_grupo), post.getGruposNomes());
            tListaGrupos.setText(Html.fromHtml(string));
        }
    }

    @Override
    protected void onActionBarHomePressed() {
        onBackPressed();
    }

    @Override
    public void onClickUsuario(Long idUser) {
        Bundle bundle = new Bundle();
        // The numeric user id is passed as a string under the "login" key.
        bundle.putString("login", String.valueOf(idUser));

        show(UserActivity.class, bundle);
    }
}
