/*
 * Shows a searchable, filterable list of files in a RecyclerView that can switch between a
 * one-column list and a three-column grid. Every reload goes through taskArquivos, which reads the
 * shared query, owner filter and file type fields, fetches the first page and rebuilds the
 * adapter. Further pages come from an endless-scroll listener. Search submission, search collapse,
 * the filter dialog's confirm button, the layout menu items and swipe-to-refresh all change one of
 * those fields and then start a new load. Tapping an image opens a gallery of only the image
 * items, with the tapped position remapped to match.
 */
package br.lanvevo.livecom.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import br.lanvevo.livecom.activity.GaleriaImagensActivity;
import br.lanvevo.livecom.adapters.ArquivoRecyclerAdapter;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.NetworkUtils;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.VideoUtil;
import br.lanvevo.view.EndlessScrollViewListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArquivosFragment extends LivecomFragment implements FiltrarArquivosDialogFragment.FiltrarArquivosDialogListener,Serializable {

    public static final String KEY = ArquivosFragment.class.getSimpleName();
    /**
     * Search text sent with every fetch; null or empty means no text filter, and collapsing the
     * search box resets it to null.
     */
    public String query;
    protected List<Arquivo> arquivos;
    protected RecyclerView mRecyclerView;
    protected GridLayoutManager mGridLayoutManager;
    protected ArquivoRecyclerAdapter arquivoRecyclerAdapter;
    /**
     * Owner and type filters come only from the filter dialog and are sent unchanged on every
     * fetch, including later scroll pages.
     */
    private int proprietarioDosArquivos;
    private String tipoDeArquivo;
    private MenuItem gridItemMenu;
    private MenuItem listItemMenu;
    /**
     * Passed to each new adapter, so rows match the current layout; true for one column, false for
     * the grid.
     */
    private boolean isList;

    private SwipeRefreshLayout swipeLayout;
    /**
     * Never reassigned in this class, so every full reload asks for the first page and later pages
     * come only from the scroll listener.
     */
    private int pageArquivos = 0;

    public ArquivosFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_arquivos, container, false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.arquivos));
        setHasOptionsMenu(true);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.live_grupo_11);
        swipeLayout.setOnRefreshListener(onRefreshArquivos());

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerArquivos);
        mRecyclerView.setHasFixedSize(true);
        return view;
    }


    /**
     * Uses three columns, shows the list menu item so the user can switch back, and reloads. The
     * reload is needed because the adapter takes the layout flag when it is built.
     */
    private void setGridLayout() {
        mGridLayoutManager = new GridLayoutManager(getBaseActivity(), 3);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        if (gridItemMenu != null && listItemMenu != null) {
            listItemMenu.setVisible(true);
            gridItemMenu.setVisible(false);
        }
        isList = false;
        startTask(taskArquivos(false));
    }

    /**
     * Uses a single column and swaps which layout menu item is visible. The menu may not exist yet
     * when onResume calls this, hence the null check.
     */
    private void setListLayout() {
        mGridLayoutManager = new GridLayoutManager(getBaseActivity(), 1);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        if (gridItemMenu != null && listItemMenu != null) {
            listItemMenu.setVisible(false);
            gridItemMenu.setVisible(true);
        }
        isList = true;
        startTask(taskArquivos(false));
    }

    /**
     * A swipe refresh is the only caller that passes true for refresh, and it is tied to the swipe
     * container so that view shows the progress.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshArquivos() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startTask(taskArquivos(true), R.id.swipe_container);
            }
        };
    }

    /**
     * Builds a fresh load task. The result replaces the arquivos field wholesale, so any
     * end-of-list marker added earlier is dropped on reload.
     */
    private Task taskArquivos(final boolean refresh) {
        return new LivecomTask() {

            @Override
            public void preExecute() throws Exception {
                super.preExecute();
                goneView(R.id.tNoResults);
            }

            @Override
            public void execute() throws Exception {
                super.execute();
                arquivos = LivecomServiceV2.getArquivos(proprietarioDosArquivos, tipoDeArquivo, query, pageArquivos, refresh);
            }

            @Override
            public void updateView() {
                super.updateView();
                // The swipe spinner is stopped on success and on both error paths, so it cannot
                // stay spinning after a load.
                onRefreshComplete();
                if (ListUtils.isNotEmpty(arquivos)) {
                    showView(mRecyclerView);
                    // A new adapter is created on each load, not updated in place, so it always
                    // reflects the current isList value and the new list.
                    arquivoRecyclerAdapter = new ArquivoRecyclerAdapter(getContext(), arquivos, arquivoListener(), isList);
                    mRecyclerView.setAdapter(arquivoRecyclerAdapter);

                    // The scroll listener gets the same arquivos list and adapter, so new pages
                    // and the end marker are appended to the list shown on screen.
                    addEndlessScrollViewListener(mRecyclerView, arquivos, new EndlessScrollViewListener.Callback() {

                        @Override
                        public List onScrollGetNextList(int nextPage) throws Exception {
                            // Later pages reuse the current filters and query but always pass
                            // refresh as false.
                            return LivecomServiceV2.getArquivos(proprietarioDosArquivos, tipoDeArquivo, query, nextPage, false);
                        }

                        @Override
                        public void onScrollFinished() {
                            addNaoHaResultados();
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        }
                    }, false, arquivoRecyclerAdapter).setOfflineMode(true);
                } else {
                    // Both an empty list and a null result show the no-results text instead of the
                    // list.
                    showView(R.id.tNoResults);
                    hideView(mRecyclerView);
                }
            }

            @Override
            public boolean onError(Throwable e) {
                onRefreshComplete();
                return super.onError(e);
            }

            @Override
            public boolean onErrorNetworkUnavailable() {
                onRefreshComplete();
                return super.onErrorNetworkUnavailable();
            }
        };
    }

    //  Adiciona ultima linha com a msg sem mais resultados
    private void addNaoHaResultados() {
        // Adds a placeholder item with the special id to the shared list; the adapter is expected
        // to draw it as the last row.
        Arquivo naoHaMaisArquivos = new Arquivo();
        naoHaMaisArquivos.id = Arquivo.ID_NAO_HA_MAIS_NOTICIAS;
        arquivos.add(naoHaMaisArquivos);
    }

    private void onRefreshComplete() {
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads in list layout only when nothing has been loaded yet, so returning to the screen
        // keeps the current list and layout.
        if (arquivos == null || arquivos.size() == 0) {
            setListLayout();
        }
        verifyConnection(AndroidUtils.isNetworkAvailable3G(), AndroidUtils.isNetworkAvailableWifi());
    }

    private ArquivoRecyclerAdapter.ArquivoListener arquivoListener() {
        return new ArquivoRecyclerAdapter.ArquivoListener() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClickArquivo(View view, int arquivoPosition, Arquivo arquivo) {
                // Without a connection the tap is only logged and nothing opens.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    LogUtil.log("Erro: sem conexão");
                    return;
                }

                if (ImageUtil.isVideo(arquivo.extensao)) {
                    VideoUtil.show(getBaseActivity(), arquivo.url);
                }else if (ImageUtil.isImage(arquivo.extensao)) {
                    // The gallery receives only image items, so the tapped index is shifted down
                    // once for every non-image at or before it. Example: with items [doc, img,
                    // doc, img] and a tap on index 3, indexes 0 and 2 are non-images at or before
                    // 3, so the position becomes 1, which is the second image in listImagens.
                    Bundle bundle = new Bundle();
                    List<Arquivo> listImagens = new ArrayList<>();
                    final int posicaoClicada = arquivoPosition;
                    for (int x = 0; x < arquivos.size(); x++) {
                        // The tapped item was judged by its extension, but the items in this loop
                        // are judged by their name.
                        if (ImageUtil.isImage(arquivos.get(x).nome)) {
                            listImagens.add(arquivos.get(x));
                        }else{
                            if(x  <= posicaoClicada){
                                arquivoPosition--;
                            }
                        }
                    }
                    // The gallery opens only when at least one item passes the name check.
                    if (listImagens.size() > 0) {
                        bundle.putSerializable("ListaArquivos", (Serializable) listImagens);
                        bundle.putInt("fotoPosition", arquivoPosition);
                        getBaseActivity().show(GaleriaImagensActivity.class, bundle);
                    }
                }
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Keeps references to the grid and list items so the layout methods can toggle which one
        // is visible.
        getBaseActivity().getMenuInflater().inflate(R.menu.menu_activity_arquivos_recycler, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        gridItemMenu = menu.findItem(R.id.action_grid);
        listItemMenu = menu.findItem(R.id.action_list);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        final EditText search_src_text = (EditText) searchView.findViewById(R.id.search_src_text);
        final ImageView closeIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);

        // The search text colour and close icon are set by hand on the SearchView's inner views,
        // which are found by their resource ids.
        search_src_text.setTextColor(res.getColor(R.color.branco));
        closeIcon.setImageResource(R.drawable.ic_fechar);

        searchView.setOnQueryTextListener(onQueryText(searchItem));
        search_src_text.setHint("Buscar Arquivos");

        // Collapse handling clears an active query, so closing the search box brings back the
        // unfiltered list.
        MenuItemCompat.setOnActionExpandListener(searchItem, onActionExpand());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each handled item returns true so the event is consumed; other ids go to the superclass.
        if (id == R.id.action_filtro) {
            LogUtil.log("filtro", "clicou no botao filtrar!");
            showFiltrarArquivosDialog();
            return true;
        } else if (id == R.id.action_list) {
            LogUtil.log("filtro", "clicou no botao layout list!");
            setListLayout();
            return true;
        } else if (id == R.id.action_grid) {
            LogUtil.log("filtro", "clicou no botao layout grid!");
            setGridLayout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showFiltrarArquivosDialog() {
        FiltrarArquivosDialogFragment.show(getSupportFragmentManager(), proprietarioDosArquivos, this);
    }

    //OnQueryText listener
    private SearchView.OnQueryTextListener onQueryText(final MenuItem searchItem) {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Empty submissions are ignored, so the current query and list stay as they are.
                if (StringUtils.isNotEmpty(s)) { // Clicked search
                    query = s;
                    startTask(taskArquivos(false));
                }
                // Returning false lets the SearchView also run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        };
    }

    private MenuItemCompat.OnActionExpandListener onActionExpand() {
        return new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true allows the search item to expand.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // A reload runs only when a query was active, so collapsing an unused search box
                // does not refetch. This reload is tied to the progress view instead of the swipe
                // container.
                if (StringUtils.isNotEmpty(query))
                {
                    query = null;
                    startTask(taskArquivos(false), R.id.progress);
                }
                return true;
            }
        };
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int proprietarioArquivos, String tipoArquivos) {
        // Both filters are replaced before the reload so the first page and later scroll pages use
        // the new values.
        proprietarioDosArquivos = proprietarioArquivos;
        tipoDeArquivo = tipoArquivos;
        startTask(taskArquivos(false));
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
    }
}
