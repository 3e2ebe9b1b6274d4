/*
 * Shows users in a RecyclerView with search, pull-to-refresh, a group filter and several picking
 * modes chosen by the fragment arguments. TaskListUsuarios loads users from the application cache
 * or the service and hands them to populateRecycler, which builds the adapter and, for paged
 * lists, an endless-scroll loader. Search filters usersAll locally first and falls back to the
 * service only when nothing matches. Selection lives on the User objects through toogleSelected
 * and is mirrored in usersSelected. desmarcaTodos clears the marks when a selection ends and when
 * the fragment is destroyed.
 */
package br.lanvevo.livecom.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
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

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.PostsActivity;
import br.lanvevo.livecom.activity.UserActivity;
import br.lanvevo.livecom.activity.UsersListActivity;
import br.lanvevo.livecom.adapters.UserListAdapter;
import br.lanvevo.livecom.chat.activity.ChatUserActivity;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.livecom.domain.service.LivecomService;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.SearchUtils;
import br.lanvevo.view.EndlessScrollViewListener;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.DialogUtis;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UsersListFragment extends LivecomFragment implements UserListAdapter.Listener, UserFilterDialogFragment.OnClickListener {
    /**
     * Read from the "login" argument. When not empty, every finished load opens UserActivity with
     * this fragment's arguments.
     */
    private String userId;
    private String mTitle;
    private boolean highlightMode;
    private boolean pickerUsers;
    private SearchView searchView;
    private String query;
    private MenuItem searchItem;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Built again by each populateRecycler call, so click handlers always notify the adapter that
     * is currently bound.
     */
    public UserListAdapter adapter;
    /**
     * Either the application cache list itself or the latest service result. Search results never
     * replace it.
     */
    public List<User> usersAll;
    public List<User> usersSelected = new ArrayList<>();
    /**
     * The list currently bound to the adapter, which may be a search result. onLongClickUser uses
     * it to turn an adapter position into a User.
     */
    private List<User> usersShown;
    private boolean pickerUser;
    /**
     * Index of the last option picked in the group dialog. It is passed back to the dialog the
     * next time it opens.
     */
    private int ultimoFiltroEscolhido;
    private List<Grupo> listaGrupos;
    /**
     * Stays null until a group is picked. While it is null, loads may use the application cache
     * and paged scrolling may write back to it.
     */
    private Long grupoEscolhido;
    private boolean pickerUserWithBus;
    private boolean marcacaoMode;
    public RecyclerView recyclerView;
    private ActionMode actionMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every mode flag stays false and the title falls back to the default
        // string.
        if (getArguments() != null) {
            mTitle = getArguments().getString("title");
            highlightMode = getArguments().getBoolean("highlightMode", false);
            pickerUsers = getArguments().getBoolean("PARAM_PICKER_USERS", false);
            pickerUser = getArguments().getBoolean("PARAM_PICKER_USER", false);
            pickerUserWithBus = getArguments().getBoolean("PARAM_PICKER_USER_WITH_BUS", false);
            marcacaoMode = getArguments().getBoolean("PARAM_MARCACAO_MODE", false);

            userId = getArguments().getString("login", "");
        }
        setTitle(StringUtils.isNotEmpty(mTitle) ? mTitle : getString(R.string.usuarios));
        // Registered here and unregistered in onDestroy, so bus events reach the fragment for its
        // whole lifetime, not only while its view exists.
        registerBus(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_users_list, container, false);
        setHasOptionsMenu(true);
        // A retained instance keeps usersAll across configuration changes, which lets
        // onViewCreated skip a reload.
        setRetainInstance(true);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Only marcacaoMode makes the button visible here. Its click listener is attached in every
        // mode.
        if (marcacaoMode) {
            fab.setVisibility(View.VISIBLE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishSelectUsers();
            }
        });
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.live_grupo_11);
        swipeLayout.setOnRefreshListener(onRefreshUsers());
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerSelecionaParticipantes);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));

        return view;
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshUsers() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Always restarts from page 0 with refresh set. Per TaskListUsuarios, an
                // unfiltered list with a filled cache still comes from the cache.
                startTask(TaskListUsuarios(0, true), R.id.swipe_container);
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean hasUsers = false;
        // A list kept by the retained instance counts as loaded, so returning to the view does not
        // fetch again.
        if (usersAll != null && usersAll.size() > 0) {
            hasUsers = true;
        }
        // When offline with no users, no load starts and the recycler gets no adapter here.
        if (AndroidUtils.isNetworkAvailable() && !hasUsers) {
            startTask(TaskListUsuarios(0, false), R.id.progress);
        }

        if (searchView != null) {
            closeSearchView(searchItem);
        }
        getBaseActivity().trackEvent("livecom", "users", User.getUserLogin());
        boolean connected3G = AndroidUtils.isNetworkAvailable3G();
        boolean connectedWifi = AndroidUtils.isNetworkAvailableWifi();
        verifyConnection(connected3G, connectedWifi);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchItem != null) {
            searchItem.collapseActionView();
        }
    }

    /**
     * With a query, the service result goes into searchWs and usersAll is left alone. Without one
     * and without a chosen group, the application cache is preferred and the service is only
     * called when the cache is empty, even on pull-to-refresh.
     */
    private Task TaskListUsuarios(final int page, final boolean refresh) {
        // fromCache and searchWs are set on the worker side in execute and read in updateView.
        return new LivecomTask() {
            private boolean fromCache;
            private List<User> searchWs;

            @Override
            public void preExecute() throws Exception {
                super.preExecute();
                goneView(R.id.tNoResults);
            }

            @Override
            public void execute() throws Exception {
                // Reads the query field at run time, so the latest search text is used, not the
                // text present when the task was created.
                if (StringUtils.isNotEmpty(query)) {
                    searchWs = LivecomServiceV2.getUsers(grupoEscolhido, page, refresh, query);
                } else {
                    usersAll = LivecomApplication.getInstance().getUsuarios();
                    // Example: no group chosen and a cache of 120 users gives fromCache true and
                    // no service call. populateRecycler then binds all 120 without paging.
                    if (grupoEscolhido == null && ListUtils.isNotEmpty(usersAll)) {
                        fromCache = true;
                    } else {
                        // The service result replaces usersAll but is not written to the cache
                        // here. Only onScrollFinished writes it back.
                        usersAll = LivecomServiceV2.getUsers(grupoEscolhido, page, refresh, "");
                    }
                }
            }

            @Override
            public void updateView() {
                super.updateView();

                if (ListUtils.isNotEmpty(usersAll) || ListUtils.isNotEmpty(searchWs)) {
                    showView(recyclerView);
                    populateRecycler(refresh, StringUtils.isNotEmpty(query) ? searchWs : usersAll, fromCache);
                } else {
                    showView(R.id.tNoResults);
                    hideView(recyclerView);
                }

                // Runs after every load, including refreshes and searches, not only the first one.
                if (StringUtils.isNotEmpty(userId)) {
                    show(UserActivity.class, getArguments());
                }
            }
        };
    }

    /**
     * The list parameter shadows the field. useAll picks the adapter constructor without the extra
     * 50 and skips the endless-scroll listener.
     */
    private void populateRecycler(final boolean refresh, final List<User> usersAll, boolean useAll) {
        // Set before binding so long clicks index into exactly the list the adapter shows.
        usersShown = usersAll;
        if (useAll) {
            adapter = new UserListAdapter(getLivecomActivity(), usersAll, highlightMode, this);
        } else {
            adapter = new UserListAdapter(getLivecomActivity(), usersAll, highlightMode, this, 50);
        }

        recyclerView.setAdapter(adapter);
        if (!useAll) {
            addEndlessScrollViewListener(recyclerView, usersAll, new EndlessScrollViewListener.Callback() {
                @Override
                public void onScrollFinished() {
                    // Compares identity, not contents. A search result is a different list, so
                    // only the unfiltered field list with no group chosen is saved to the cache.
                    // Example: after clearing the query, populateRecycler receives the field
                    // itself, so finishing the scroll caches it.
                    if (usersAll == UsersListFragment.this.usersAll && grupoEscolhido == null) {
                        LivecomApplication.getInstance().setUsuarios(usersAll);
                    }
                }

                @Override
                public List onScrollGetNextList(int page) throws Exception {
                    // Next pages keep the group and the search of the first one. Offline a search is
                    // read whole at once, so it has no further page.
                    if (StringUtils.isNotEmpty(query) && !AndroidUtils.isNetworkAvailable()) {
                        return null;
                    }
                    // The page number comes from the scroll listener. grupoEscolhido and query are
                    // read when each page is requested.
                    return LivecomServiceV2.getUsers(grupoEscolhido, page, refresh, query);
                }
            }, false, adapter).setOfflineMode(true);
        }
    }


    private Task TaskListGrupos() {
        return new LivecomTask() {
            @Override
            public void execute() throws Exception {
                sleep(2000);
                listaGrupos = LivecomServiceV2.getAllGrupos(false);
                Grupo.addTodos(getContext(), listaGrupos);
            }

            @Override
            public void updateView() {
                // Runs after the groups load. Picking an option comes back through
                // onDialogPositiveClick.
                UserFilterDialogFragment.show(getSupportFragmentManager(), listaGrupos, ultimoFiltroEscolhido, UsersListFragment.this);
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_seleciona_participantes, menu);
        setSearchView(menu);
    }

    private void setSearchView(Menu menu) {
        searchItem = menu.findItem(R.id.action_search);
        menu.findItem(R.id.action_filter);
        // Both callbacks return true, so the search item can always expand and collapse.
        MenuItemCompat.setOnActionExpandListener(searchItem, onActionExpand());
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The action view can be null, and the text listener is only attached when it exists.
        if (searchView != null) {
            searchView.setOnQueryTextListener(onQueryText());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private SearchView.OnQueryTextListener onQueryText() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling. Searching
                // happens on every text change instead.
                return false;

            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Stored before any task starts, so TaskListUsuarios and the next-page requests
                // see the same text.
                query = newText;

                if (StringUtils.isEmpty(query)) {
                    // Clearing the search rebinds the full list with paging and makes no network
                    // call.
                    populateRecycler(false, usersAll, false);
                    return false;
                }
                if (query != null) {
                    startTaskOffline(new BaseTask() {
                        List<User> search;

                        @Override
                        public void preExecute() throws Exception {
                            showView(R.id.progress);
                        }

                        @Override
                        public void execute() throws Exception {
                            // Filters the local usersAll with SearchUtils off the UI thread. Each
                            // keystroke starts its own task.
                            search = (List) SearchUtils.search((List) usersAll, query);
                        }

                        @Override
                        public void updateView() {
                            // Example: typing a name with no local match starts TaskListUsuarios
                            // with that query, which asks the service instead.
                            if (ListUtils.isNotEmpty(search)) {
                                goneView(R.id.progress);
                                populateRecycler(false, search, false);
                            } else {
                                startTask(TaskListUsuarios(0, false), R.id.progress);
                            }
                        }
                    }, false);
                }
                return false;
            }
        };
    }

    private MenuItemCompat.OnActionExpandListener onActionExpand() {
        return new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_filter) {
            // The groups are fetched again every time the filter item is tapped.
            startTask(TaskListGrupos(), true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickUser(User user, ImageView imgUser) {
        // While the action mode is active, a tap only toggles selection. The boolean returned by
        // toogleSelected decides whether the user is added or removed.
        if (actionMode != null) {
            if (user.toogleSelected()) {
                usersSelected.add(user);
            } else {
                usersSelected.remove(user);
            }
            // Deselecting the last user ends the action mode.
            updateActionModeTitle();
            adapter.notifyDataSetChanged();
        } else {
            // pickerUser is checked first and returns a single user even if other picker flags are
            // also set.
            boolean pickerMode = pickerUsers || pickerUser || pickerUserWithBus;
            if (pickerMode) {
                if (pickerUser) {
                    finishSelectUser(user);
                } else {
                    // This branch adds to or removes from usersSelected as the mark toggles.
                    if (pickerUsers) {
                        if (user.toogleSelected()) {
                            usersSelected.add(user);
                        } else {
                            usersSelected.remove(user);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // The fragment is itself registered on the bus, so onBusUsersListFragmentEvent
                    // also receives this event. The screen stays open so more users can be marked.
                    if (marcacaoMode) {
                        boolean fromShare = getArguments().getBoolean("from_share", false);
                        postBus(new BusEvent.UserPickerSelectedEvent(user, fromShare));
                    } else {
                        // Outside marcacaoMode, a tap ends the picking only when the host is
                        // UsersListActivity.
                        Activity activity = getActivity();
                        if (activity instanceof UsersListActivity) {
                            finishSelectUsers();
                        }
                    }
                }
            } else {
                // Normal mode opens the profile with a shared-element transition on the tapped
                // avatar.
                Bundle bundle = new Bundle();
                String urlFotoThumb = user.getUrlFotoUsuarioThumb();
                bundle.putSerializable("user", user);
                bundle.putSerializable("appBarImage", urlFotoThumb);
                showWithTransition(UserActivity.class, bundle, imgUser, getString(R.string.transition_key));
            }
        }
    }

    @Subscribe
    public void onBusUsersListFragmentEvent(BusEvent.UserPickerSelectedEvent event) {
        if (event.user != null) {
            // The result of buscaId is used directly as an index into usersAll, and only
            // marcacaoMode acts on it.
            int position = User.buscaId(usersAll, event.user);
            if (marcacaoMode) {
                usersAll.get(position).toogleSelected();
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void finishSelectUser(User user) {
        // In bus mode the picked user goes out as an event instead of an activity result.
        if (pickerUserWithBus) {
            boolean fromShare = getArguments().getBoolean("from_share", false);
            postBus(new BusEvent.UserPickerSelectedEvent(user, fromShare));
            getActivity().finish();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            Bundle arguments = getArguments();
            if (arguments != null) {
                // The arguments are copied before "user" is set, so the picked user overrides any
                // argument with that key.
                bundle.putAll(arguments);
            }
            bundle.putSerializable("user", user);
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    private void finishSelectUsers() {
        if (pickerUsers) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Here the arguments are copied after "users" is set, so an argument with that key
            // would replace the selection.
            bundle.putSerializable("users", (Serializable) usersSelected);

            Bundle arguments = getArguments();
            if (arguments != null) {
                bundle.putAll(arguments);
            }
            intent.putExtras(bundle);
            // Marks are cleared only after the selected list is put into the bundle.
            User.desmarcaTodos(usersAll);
            adapter.notifyDataSetChanged();
            getActivity().setResult(Activity.RESULT_OK, intent);
        }

        // The activity finishes in every mode. A result is set only when pickerUsers is true.
        getActivity().finish();
    }

    @Override
    public void onLongClickUser(int position, ImageView imgUser) {
        // Outside multi-pick, a long click opens an options dialog for the user at that position
        // in usersShown.
        if (!pickerUsers) {
            String[] listItems = LivecomService.getOpcoesDialogUser(getContext(), LivecomApplication.getInstance().getUser_2());
            DialogUtis.alertListDialog(getContext(), listItems, onClickOpcao(listItems, usersShown.get(position), imgUser));
            return;
        }
        // A second long click during an active selection does nothing.
        if (actionMode != null) {
            return;
        }
        // Starts the contextual action mode and selects the long-pressed user as the first entry.
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(getActionModeCallback());

        User user = usersShown.get(position);
        user.toogleSelected();
        adapter.notifyDataSetChanged();
        usersSelected.add(user);
        updateActionModeTitle();
    }

    private DialogInterface.OnClickListener onClickOpcao(final String[] opcoes, final User user, final ImageView imgUser) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The chosen option is matched by its text against string resources. An option
                // matching none of them does nothing.
                String op = opcoes[i];
                boolean abrirChat = StringUtils.equals(op, getContext().getString(R.string.abrir_chat));
                boolean abrirMural = StringUtils.equals(op, getContext().getString(R.string.ver_mural));
                boolean abrirPerfil = StringUtils.equals(op, getContext().getString(R.string.abrir_perfil));
                if (abrirMural) {
                    Intent intent = new Intent(getContext(), PostsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("buscaPorUser", user.id);
                    bundle.putString("buscaPorUserNome", user.nome);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }

                if (abrirChat) {
                    // A GoToChat event is posted on the bus before the chat screen opens.
                    LivecomApplication.getInstance().getBus().post(new BusEvent.GoToChat());
                    ChatUserActivity.showWithUser(getLivecomActivity(), user, new Bundle());
                }

                if (abrirPerfil) {
                    Bundle bundle = new Bundle();
                    String urlFotoThumb = user.getUrlFotoUsuarioThumb();
                    bundle.putSerializable("user", user);
                    bundle.putSerializable("appBarImage", urlFotoThumb);
                    showWithTransition(UserActivity.class, bundle, imgUser, getString(R.string.transition_key));
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBus(this);
        // The users may be the application cache objects themselves, so their marks are cleared to
        // keep them from showing on the next screen.
        if (usersAll != null && usersAll.size() > 0) {
            User.desmarcaTodos(usersAll);
        }
    }

    private void updateActionModeTitle() {
        if (actionMode != null) {
            // Example: three selected users give the title "3". Zero users finish the mode, which
            // runs onDestroyActionMode.
            if (usersSelected.size() >= 1) {
                actionMode.setTitle("" + usersSelected.size());
            } else if (usersSelected.size() == 0) {
                actionMode.finish();
            }
        }
    }

    private ActionMode.Callback getActionModeCallback() {
        return new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_frag_seleciona_participantes_context, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false means the inflated context menu is not changed after creation.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == R.id.action_done) {

                    finishSelectUsers();
                }

                // Any action item ends the mode, and only action_done returns the selection first.
                mode.finish();

                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
                // A new list, so the one already handed out as the result keeps its users.
                usersSelected = new ArrayList<>();
                User.desmarcaTodos(usersAll);
                adapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int opcaoEscolhida) {
        ultimoFiltroEscolhido = opcaoEscolhida;
        // listaGrupos is the list from the last TaskListGrupos run. With a group set, the reload
        // bypasses the cache and pages from 0 with refresh.
        grupoEscolhido = listaGrupos.get(opcaoEscolhida).id;
        startTaskOffline(TaskListUsuarios(0, true), R.id.progress);
    }

    @Override
    public String getTitle() {
        // Always returns the default users string, even when a "title" argument set a different
        // title in onCreate.
        return getString(R.string.usuarios);
    }
}
