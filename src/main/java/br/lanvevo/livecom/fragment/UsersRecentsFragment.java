/*
 * Shows a list of recently opened users, kept as JSON in preferences under the USUARIOS_RECENTES
 * key, and lets the search view swap that list for web-service search results. onResume loads the
 * recents in a task, and fillValues and populateRecycler put them into the RecyclerView. Typing in
 * the search view schedules a delayed handler message, and handling it runs the search task, whose
 * results replace the shown list. Opening a user by tap or from the long-press menu moves that
 * user to the front of the recents and saves them again. shownUsers records which list the adapter
 * shows, so dialog positions resolve against it.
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

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.UserActivity;
import br.lanvevo.livecom.activity.UsersListActivity;
import br.lanvevo.livecom.adapters.UserListAdapter;
import br.lanvevo.livecom.chat.activity.ChatUserActivity;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.event.BusEvent;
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

public class UsersRecentsFragment extends LivecomFragment implements UserListAdapter.Listener, Handler.Callback {

    /**
     * Cap on the recents list: when a new user is added to a list of exactly this size, the last
     * entry is dropped first, so the size stays at 10.
     */
    private static int MAX_USERS_RECENTS = 10;
    /**
     * Atraso em milissegundos antes de executar a busca
     */
    private static final int SEACH_TIMER = 300;
    /**
     * Recents in most-recent-first order, shared by the load task, the menu actions and
     * updateUserIndx, and written back to preferences after each change.
     */
    private List<User> recentsUsers;
    private RecyclerView recyclerUsersRecents;
    private UserListAdapter adapter;
    private MenuItem searchItem;
    private SearchView searchView;
    /**
     * Latest search text. The search task reads this field when it runs, not the text stored in
     * the message.
     */
    private String query;
    private List<User> searchWs;
    /**
     * The list most recently given to the adapter, either recentsUsers or searchWs, so adapter
     * positions can be mapped back to users.
     */
    private List<User> shownUsers;
    /**
     * Created with this fragment as callback, so delayed search messages arrive in handleMessage.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_users_recents, container, false);
        setHasOptionsMenu(true);
        recyclerUsersRecents = (RecyclerView) view.findViewById(R.id.recyclerUsersRecents);
        recyclerUsersRecents.setHasFixedSize(true);
        recyclerUsersRecents.setLayoutManager(new LinearLayoutManager(getContext()));
        handler = new Handler(this);

        setTitle(getString(R.string.usuarios));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads recents on every resume, so users saved meanwhile through
        // addOrUpdateUserToRecentes appear here.
        startTaskOffline(taskLoadRecentsUsers());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_fragment_user_recents, menu);
        setSearchView(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        if (i == R.id.action_limpar_recentes) {
            // Writes null under the recents key; getUserRecents turns a null read into an empty
            // list.
            Pref.setJson("USUARIOS_RECENTES", null);
            if(recentsUsers!=null){
                recentsUsers.clear();
            }
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
            setText(R.id.tNoResults, R.string.nenhum_usuario_recente);
            showView(R.id.tNoResults);
            goneView(R.id.tTitleUsersRecentes);
        }else if (i == R.id.action_ver_todos_users) {
            show(UsersListActivity.class);
        }
        return true;
    }

    private void setSearchView(Menu menu) {
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setOnQueryTextListener(onQueryText());
        }
    }

    private SearchView.OnQueryTextListener onQueryText() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                query = newText;
                // Clearing the search restores the recents list without calling the web service.
                if (StringUtils.isEmpty(query)) {
                    showView(R.id.tTitleUsersRecentes);
                    fillValues(recentsUsers);
                    return false;
                }

                // A search starts only from three characters on; with one or two characters the
                // current list stays as it is.
                if (query != null && query.length() >= 3) {
                    windUpTimer();
                }

                return false;
            }
        };
    }

    /**
     * Task que busca usuários no ws pela query passada
     */
    private Task TaskListUsuarios(final int page, final boolean refresh) {
        // Runs a search for the current query and puts the results in the recycler, or shows the
        // no-user message when there are none.
        return new LivecomTask() {

            private boolean fromCache;

            @Override
            public void preExecute() throws Exception {
                super.preExecute();
                goneView(R.id.tNoResults);
                goneView(R.id.tTitleUsersRecentes);
            }

            @Override
            public void execute() throws Exception {
                // With an empty query, execute leaves searchWs unchanged, so updateView shows the
                // previous results.
                if (StringUtils.isNotEmpty(query)) {
                    searchWs = LivecomServiceV2.getUsers(-1L, page, refresh, query);
                }
            }

            @Override
            public void updateView() {
                super.updateView();

                if (ListUtils.isNotEmpty(searchWs) || ListUtils.isNotEmpty(searchWs)) {
                    goneView(R.id.tNoResults);
                    // The query may have been cleared while the request ran; the recents title is
                    // shown only in that case.
                    if (StringUtils.isEmpty(query)) {
                        showView(R.id.tTitleUsersRecentes);
                    }
                    showView(recyclerUsersRecents);
                    populateRecycler(searchWs);
                } else {
                    setText(R.id.tNoResults, getString(R.string.nenhum_usuario));
                    showView(R.id.tNoResults);
                    goneView(R.id.tTitleUsersRecentes);
                    hideView(recyclerUsersRecents);
                }
            }
        };
    }


    /**
     * Debounces typing: each call cancels any pending message 1 and posts a new one SEACH_TIMER ms
     * later. Typing "ana" and then "anab" within 300 ms therefore triggers a single search, for
     * "anab".
     */
    public void windUpTimer() {

        handler.removeMessages(1);
        Message m = new Message();
        m.what = 1;
        m.obj = query;
        handler.sendMessageDelayed(m, SEACH_TIMER);
    }


    private Task taskLoadRecentsUsers() {
        return new BaseTask() {

            @Override
            public void execute() throws Exception {
                getUserRecents();
            }

            @Override
            public void updateView() {
                // Runs after execute has loaded recentsUsers, so the recycler is filled with the
                // stored list.
                fillValues(recentsUsers);
            }
        };
    }


    /**
     * Recupera lista recentes do shared pref
     */
    private void getUserRecents() {
        Type listType = new TypeToken<List<User>>() {
        }.getType();

        // The TypeToken gives Gson the generic List<User> type, so the JSON deserializes into User
        // objects rather than generic maps.
        recentsUsers = (List<User>) Pref.getJson("USUARIOS_RECENTES", listType);

        if (recentsUsers == null) {
            recentsUsers = new ArrayList<>();
        }
    }


    /**
     * popula lista de usuarios recentes ou set view vazia
     */
    private void fillValues(List<User> list) {

        // An empty list shows the no-recent-users text and hides the title and the recycler;
        // otherwise the reverse.
        if (ListUtils.size(list) == 0) {
            setText(R.id.tNoResults, getString(R.string.nenhum_usuario_recente));
            showView(R.id.tNoResults);
            goneView(R.id.tTitleUsersRecentes);
            goneView(recyclerUsersRecents);
        } else {
            goneView(R.id.tNoResults);
            showView(R.id.tTitleUsersRecentes);
            showView(recyclerUsersRecents);
            populateRecycler(list);
        }
    }

    private void populateRecycler(List<User> recentsUsers) {
        // Set before the adapter is touched, so long-press positions always index the list now on
        // screen.
        shownUsers = recentsUsers;

        // The adapter is created once and bound to the recycler; later calls swap its list and
        // refresh it.
        if (adapter == null) {
            adapter = new UserListAdapter(getLivecomActivity(), recentsUsers, false, this);
            recyclerUsersRecents.setAdapter(adapter);
        } else {
            adapter.setList(recentsUsers);
            adapter.notifyDataSetChanged();
        }


    }


    @Override
    public void onClickUser(final User user, ImageView imgUser) {

        Bundle bundle = new Bundle();

        String urlFotoThumb = user.getUrlFotoUsuarioThumb();
        bundle.putSerializable("user", user);
        bundle.putSerializable("appBarImage", urlFotoThumb);

        // The user photo view is passed as the shared element for the transition into
        // UserActivity.
        showWithTransition(UserActivity.class, bundle, imgUser, getString(R.string.transition_key));


        // Collapsing the search view after opening a profile takes it out of search mode when the
        // user returns.
        if (searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }


        // The recents update is posted 500 ms later, after the activity transition has started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                updateUserIndx(user);

            }
        }, 500L);
    }


    /**
     * Atualiza dados de usuário recente
     */
    private void updateUserIndx(User user) {
        if (adapter != null) {
            if (ListUtils.isNotEmpty(recentsUsers)) {
                // contains and remove rely on User.equals. A user already in the list is moved
                // rather than duplicated, so with 5 entries and the user at index 3, the list
                // still has 5 entries with that user at index 0.
                if (recentsUsers.contains(user)) {
                    recentsUsers.remove(user);
                } else {
                    // Trims only when the user is new and the list is exactly full: with 10
                    // entries, index 9 is removed before the insert, so the size stays 10.
                    if (recentsUsers.size() == MAX_USERS_RECENTS) {
                        recentsUsers.remove(MAX_USERS_RECENTS - 1);
                    }
                }
            }

            recentsUsers.add(0, user);

            Pref.setJson("USUARIOS_RECENTES", recentsUsers);

            // A size of 1 means the list was empty before this insert, so the empty-state views
            // are swapped for the list.
            if (recentsUsers.size() == 1) {
                showView(recyclerUsersRecents);
                goneView(R.id.tNoResults);
                showView(R.id.tTitleUsersRecentes);
            }


            // Assumes the adapter is showing recentsUsers; the list is changed in place, so only a
            // refresh is needed.
            adapter.notifyDataSetChanged();
        } else {
            fillValues(recentsUsers);
        }
    }


    /**
     * Same move-to-front and trim rule as updateUserIndx, but it works only on the stored
     * preferences and touches no views, so it can be called without a fragment instance.
     */
    public static void addOrUpdateUserToRecentes(final User user) {
        Type listType = new TypeToken<List<User>>() {
        }.getType();

        List<User> recentsUsers = (List<User>) Pref.getJson("USUARIOS_RECENTES", listType);

        if (recentsUsers == null) {
            recentsUsers = new ArrayList<>();
        }
        if (ListUtils.isNotEmpty(recentsUsers)) {
            if (recentsUsers.contains(user)) {
                recentsUsers.remove(user);
            } else {
                if (recentsUsers.size() == MAX_USERS_RECENTS) {
                    recentsUsers.remove(MAX_USERS_RECENTS - 1);
                }
            }
        }

        recentsUsers.add(0, user);

        Pref.setJson("USUARIOS_RECENTES", recentsUsers);
    }


    @Override
    public void onLongClickUser(int position, ImageView imgUser) {
        // The order of the three options gives the which values 0, 1 and 2 handled in
        // onClickDeleteUser.
        AlertUtils.alertListDialog(getLivecomActivity(), new String[]{"Ver Perfil", "Conversar", "Excluir dos recentes"}, onClickDeleteUser(position, imgUser));
    }


    private DialogInterface.OnClickListener onClickDeleteUser(final int position, final ImageView imgUser) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // position indexes the list the adapter currently shows, recents or search results.
                final User user = shownUsers.get(position);
                if (which == 0) {
                    onClickUser(user, imgUser);
                } else if (which == 1) {
                    // Opens the chat with this user, then posts a GoToChat event on the
                    // application bus one second later.
                    ChatUserActivity.showWithUser(getLivecomActivity(), user);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LivecomApplication.getInstance().getBus().post(new BusEvent.GoToChat());
                        }
                    }, 1000L);
                } else if (which == 2) {
                    // Removes the user by equality from recentsUsers; if that user is not among
                    // the recents, the list stays the same but is still saved.
                    recentsUsers.remove(user);
                    Pref.setJson("USUARIOS_RECENTES", recentsUsers);
                    adapter.notifyDataSetChanged();

                    if(ListUtils.size(recentsUsers) == 0){
                        setText(R.id.tNoResults, getString(R.string.nenhum_usuario_recente));
                        showView(R.id.tNoResults);
                        goneView(R.id.tTitleUsersRecentes);
                        goneView(recyclerUsersRecents);
                    }
                }

                // Viewing the profile or chatting both count as a visit, so those two choices move
                // the user to the front of the recents 500 ms later.
                if (which != 2) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateUserIndx(user);
                        }
                    }, 500L);
                }
            }
        };
    }

    @Override
    public boolean handleMessage(Message message) {
        // Every debounced message starts the search at page 0 with refresh false, passing
        // R.id.progress to startTask; returning false leaves the message marked as not handled.
        startTask(TaskListUsuarios(0, false), R.id.progress);
        return false;
    }
}
