/*
 * Shows the user's recently opened groups, kept as a JSON list under the preference key
 * GRUPOS_RECENTES, and lets the toolbar search query the service for groups instead. Each resume
 * reloads that list from preferences into recentsGrupos and fills the RecyclerView. Typing three
 * or more characters arms a 300 ms Handler message, and handleMessage then starts a task that
 * stores the results in searchWs and swaps them into the same adapter. The fromSearch flag records
 * which of the two lists the adapter shows, so clicks index the right one. Opening a group moves
 * it to the front of the recents and persists the list.
 */
package br.lanvevo.livecom.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.lanvevo.livecom.activity.GrupoActivity;
import br.lanvevo.livecom.activity.GruposActivity;
import br.lanvevo.livecom.adapters.GrupoAdapter;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.AlertUtils;
import br.lanvevo.livecom.utils.Pref;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GruposRecentFragment extends LivecomFragment implements Handler.Callback {

    /**
     * Debounce delay in milliseconds between the last qualifying keystroke and the search request.
     */
    private static final int SEACH_TIMER = 300;
    /**
     * Cap on stored recents; the eviction code removes index 9, which is the last slot when the
     * list holds this many.
     */
    private static int MAX_GRUPOS_RECENTS = 10;
    private RecyclerView recyclerGrupoRecents;
    private GrupoAdapter adapter;
    private List<Grupo> recentsGrupos;
    private SearchView searchView;
    private MenuItem searchItem;
    private Handler handler;
    private String query;
    /**
     * Latest search result; starts empty, is replaced wholesale by each search task, and
     * populateRecycler compares against it by reference.
     */
    private List<Grupo> searchWs = new ArrayList<>();
    /**
     * True while the adapter is bound to searchWs rather than recentsGrupos; collapsing the search
     * view resets it.
     */
    boolean fromSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grupos_recent, container, false);

        // Needed so onCreateOptionsMenu is called and the search and clear items appear.
        setHasOptionsMenu(true);

        recyclerGrupoRecents = (RecyclerView) view.findViewById(R.id.recyclerGruposRecents);
        recyclerGrupoRecents.setHasFixedSize(true);
        recyclerGrupoRecents.setLayoutManager(new LinearLayoutManager(getContext()));

        // Messages posted here are delivered to this fragment's handleMessage, which drives the
        // debounced search.
        handler = new Handler(this);

        setTitle(getString(R.string.grupos));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads from preferences on every resume, so groups added by addOrUpdateGrupoToRecentes
        // while another screen was open show up on return.
        Task task = taskLoadRecentsGrupos();
        startTaskOffline(task);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_grupo_recents, menu);
        setSearchView(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_limpar_recentes) {
            // Writes null under the key; both loaders in this class treat a null read as an empty
            // list.
            Pref.setJson("GRUPOS_RECENTES", null);
            // The in-memory list is cleared too, because the adapter may be bound to it.
            if (recentsGrupos != null) {
                recentsGrupos.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            setText(R.id.tNoResults, R.string.nenhum_grupos_recente);
            showView(R.id.tNoResults);
            goneView(R.id.tTitleGruposRecentes);

        } else if (i == R.id.action_ver_todos_grupos) {
            show(GruposActivity.class);
        }
        return true;
    }

    /**
     * Moves grupo to the front of the persisted recents without touching any fragment state.
     * Example: with [A,B,C] stored, adding C gives [C,A,B]; with ten stored and a new K, the tenth
     * is dropped and K is inserted first, keeping ten. Matching uses List.contains, so it follows
     * Grupo.equals.
     */
    public static void addOrUpdateGrupoToRecentes(Grupo grupo) {
        Type listType = new TypeToken<List<Grupo>>() {}.getType();
        List<Grupo> recentGrupos = (List<Grupo>) Pref.getJson("GRUPOS_RECENTES", listType);
        if (recentGrupos == null) {
            recentGrupos = new ArrayList<>();
        }
        if (ListUtils.isNotEmpty(recentGrupos)) {
            if (recentGrupos.contains(grupo)) {
                recentGrupos.remove(grupo);
            } else if (recentGrupos.size() == MAX_GRUPOS_RECENTS) {
                recentGrupos.remove(9);
            }
        }
        recentGrupos.add(0, grupo);
        Pref.setJson("GRUPOS_RECENTES", recentGrupos);
    }

    /**
     * Wires the search action view only if the menu item has one; without it no search can start.
     */
    private void setSearchView(Menu menu) {
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setOnQueryTextListener(onQueryText());
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // fromSearch follows the list shown, set in populateRecycler.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing makes clicks index recentsGrupos again, even before the list is
                    // refilled.
                    fromSearch = false;
                    return true;
                }
            });
        }
    }

    private SearchView.OnQueryTextListener onQueryText() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; searches run
                // only from text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                query = newText;
                // Clearing the text restores the recents list and its title.
                if (StringUtils.isEmpty(query)) {
                    showView(R.id.tTitleGruposRecentes);
                    fillValues(recentsGrupos);
                    return false;
                }

                // One or two characters do nothing, so the previously shown list stays on screen.
                if (query != null && query.length() >= 3) {
                    windUpTimer();
                }

                return false;
            }
        };
    }

    /**
     * Drops any pending search message before posting a new one, so only the last change within
     * 300 ms triggers a request. Example: typing abc and then abcd 200 ms later sends one search,
     * for abcd. The message object is not read later; the task uses the query field as it is when
     * it runs.
     */
    public void windUpTimer() {
        handler.removeMessages(1);
        Message m = new Message();
        m.what = 1;
        m.obj = query;
        handler.sendMessageDelayed(m, SEACH_TIMER);
    }

    /**
     * execute replaces the recentsGrupos field with a fresh list read from preferences; updateView
     * then binds it.
     */
    private Task taskLoadRecentsGrupos() {
        return new BaseTask() {
            @Override
            public void execute() throws Exception {
                Type listType = new TypeToken<List<Grupo>>() {}.getType();
                recentsGrupos = (List<Grupo>) Pref.getJson("GRUPOS_RECENTES", listType);
                if (recentsGrupos == null) {
                    recentsGrupos = new ArrayList<>();
                }
            }

            @Override
            public void updateView() {
                fillValues(recentsGrupos);
            }
        };
    }

    /**
     * Toggles between the empty message and the list; an empty list hides the recycler entirely.
     */
    private void fillValues(List<Grupo> recentsGrupos) {
        if (ListUtils.size(recentsGrupos) == 0) {
            setText(R.id.tNoResults, getString(R.string.nenhum_grupos_recente));
            showView(R.id.tNoResults);
            goneView(R.id.tTitleGruposRecentes);
            goneView(recyclerGrupoRecents);
        } else {
            goneView(R.id.tNoResults);
            showView(R.id.tTitleGruposRecentes);
            showView(recyclerGrupoRecents);
            populateRecycler(recentsGrupos);
        }
    }

    private void populateRecycler(List<Grupo> recentsGrupos) {
        // Reference comparison: only the exact searchWs object counts as search results, so a copy
        // holding the same groups would not.
        fromSearch = recentsGrupos == searchWs;
        // The adapter is created once and afterwards only pointed at the new list.
        if (adapter == null) {
            adapter = new GrupoAdapter(getContext(), recentsGrupos, onClickGrupo());
            recyclerGrupoRecents.setAdapter(adapter);
        } else {
            adapter.setGrupos(recentsGrupos);
            adapter.notifyDataSetChanged();
        }
    }

    private GrupoAdapter.OnClick onClickGrupo() {
        return new GrupoAdapter.OnClick() {
            @Override
            public void onClick(int position, ImageView imgGrupo) {
                Grupo grupo;
                try {
                    // position comes from the adapter, so it must index the list the adapter was
                    // last given; if the lookup throws, the recents entry at that position is
                    // used.
                    grupo = fromSearch ? searchWs.get(position) : recentsGrupos.get(position);
                } catch (Exception e) {
                    grupo = recentsGrupos.get(position);
                }

                // When this resource flag is true, a tap opens nothing.
                boolean showGruposFromPreferences = getResources().getBoolean(R.bool.show_grupos_from_preferences);
                if (!showGruposFromPreferences) {
                    showGrupo(imgGrupo, grupo);
                }
            }

            @Override
            public boolean onLongClick(Grupo grupo, int position, ImageView img, ProgressBar mProgressBar) {
                createDialogGrupo(grupo, position, img);
                return true;
            }
        };
    }

    private void showGrupo(ImageView imgGrupo, Grupo grupo) {
        String key = getString(R.string.transition_key);
        Bundle bundle = new Bundle();
        bundle.putSerializable("grupo", grupo);

        showWithTransition(GrupoActivity.class, bundle, imgGrupo, key);

        // Leaving search collapses it, which resets fromSearch through the expand listener, and
        // empties the search results.
        if (searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
            searchWs.clear();
        }

        // The group is moved to the top of the recents 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                updateGruposIndx(grupo);

            }
        }, 500);

    }

    private void createDialogGrupo(Grupo grupo, int position, ImageView img) {
        // Long click shows the options dialog only when the silenciar_grupos resource is true;
        // otherwise it does nothing.
        boolean silenciarGrupos = getResources().getBoolean(R.bool.silenciar_grupos);
        if (silenciarGrupos) {
            final String[] itemsDialog = grupo.getItensClickDialog(getContext(), true);
            AlertUtils.alertListDialog(getBaseActivity(), itemsDialog, onclickAlertNotificationGrupo(itemsDialog, grupo, position, img));
        }
    }

    private DialogInterface.OnClickListener onclickAlertNotificationGrupo(final String[] itemsDialog, Grupo grupo, int position, ImageView imgGrupo) {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String item = itemsDialog[which];

                boolean notification = false;

                // The silence entry and the enable-notification entry both start
                // taskSilenciarGrupo.
                if (Grupo.SILENCIAR.equals(item) || Grupo.ATIVAR_NOTIFICACAO.equals(item)) {
                    notification = true;
                }
                if (notification) {
                    startTask(taskSilenciarGrupo(grupo, position), false);
                } else if (Grupo.VER_GRUPO.equals(item)) {
                    showGrupo(imgGrupo, grupo);
                } else if (Grupo.REMOVER_RECENTES.equals(item)) {

                    // remover o grupo dos recentes
                    recentsGrupos.remove(grupo);
                    // Persists the shortened list; once the last entry is gone, the empty state
                    // below is shown.
                    Pref.setJson("GRUPOS_RECENTES", recentsGrupos);
                    adapter.notifyDataSetChanged();
                    if (ListUtils.size(recentsGrupos) == 0) {
                        setText(R.id.tNoResults, getString(R.string.nenhum_grupos_recente));
                        showView(R.id.tNoResults);
                        goneView(R.id.tTitleGruposRecentes);
                        goneView(recyclerGrupoRecents);
                    }

                }

                //atualiza o indice dos grupos
                if (!Grupo.REMOVER_RECENTES.equals(item) && !notification) {
                    // Items other than the removal and the notification toggles, VER_GRUPO
                    // included, also move the group to the front 500 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateGruposIndx(grupo);
                        }
                    }, 500);
                }
            }
        };
    }

    /**
     * Applies the same move-to-front and ten-entry cap as addOrUpdateGrupoToRecentes, but to the
     * in-memory list, and then persists it. Example: with recents [A,B], opening B gives [B,A].
     */
    private void updateGruposIndx(Grupo grupo) {
        if (adapter != null) {
            if (ListUtils.isNotEmpty(recentsGrupos)) {
                if (recentsGrupos.contains(grupo)) {
                    recentsGrupos.remove(grupo);
                } else if (recentsGrupos.size() == MAX_GRUPOS_RECENTS) {
                    recentsGrupos.remove(9);
                }
            }
            recentsGrupos.add(0, grupo);
            Pref.setJson("GRUPOS_RECENTES", recentsGrupos);
            // A size of one means the list was empty before, so the empty state is replaced and
            // the adapter is pointed back at recentsGrupos, which also clears fromSearch.
            if (recentsGrupos.size() == 1) {
                goneView(R.id.tNoResults);
                showView(R.id.tTitleGruposRecentes);
                showView(recyclerGrupoRecents);

                populateRecycler(recentsGrupos);
            }

            adapter.notifyDataSetChanged();

        } else {
            // With no adapter yet, fillValues creates one if the list is non-empty.
            fillValues(recentsGrupos);
        }
    }

    private Task taskSilenciarGrupo(final Grupo grupo, final int position) {
        return new BaseTask() {
            @Override
            public void preExecute() throws Exception {
                super.preExecute();
            }

            @Override
            public void execute() throws Exception {
                LivecomServiceV2.silenciarGrupo(grupo);
            }

            @Override
            public void updateView() {
                // Only the long-pressed row is redrawn, so position must still match the list the
                // adapter holds.
                adapter.notifyItemChanged(position);
            }

            @Override
            public boolean onError(Throwable e) {
                return super.onError(e);
            }
        };
    }

    @Override
    public boolean handleMessage(Message message) {
        // The message content is ignored; each delivered message starts a search task with page 0
        // and no refresh, using R.id.progress as the progress view.
        startTask(TaskListGrupos(0, false), R.id.progress);
        return false;
    }

    private Task TaskListGrupos(int page, boolean refresh) {
        return new LivecomTask() {

            private boolean fromCache;

            @Override
            public void preExecute() throws Exception {
                super.preExecute();

                goneView(R.id.tNoResults);
                goneView(R.id.tTitleGruposRecentes);

            }

            @Override
            public void execute() throws Exception {
                // Reads the query field at run time; if it has been cleared in the meantime,
                // searchWs keeps its previous content.
                if (StringUtils.isNotEmpty(query)) {
                    searchWs = LivecomServiceV2.getGrupos(refresh, query);
                }
            }

            @Override
            public void updateView() {
                super.updateView();

                if (ListUtils.isNotEmpty(searchWs) || ListUtils.isNotEmpty(searchWs)) {

                    goneView(R.id.tNoResults);
                    // The recents title is shown with results only when the query is empty.
                    if (StringUtils.isEmpty(query))
                        showView(R.id.tTitleGruposRecentes);
                    showView(recyclerGrupoRecents);

                    populateRecycler(searchWs);
                } else {
                    // No matches hide the recycler with hideView rather than goneView, unlike the
                    // empty recents state.
                    setText(R.id.tNoResults, getString(R.string.nenhum_grupo));
                    showView(R.id.tNoResults);
                    goneView(R.id.tTitleGruposRecentes);
                    hideView(recyclerGrupoRecents);
                }
            }
        };
    }

}
