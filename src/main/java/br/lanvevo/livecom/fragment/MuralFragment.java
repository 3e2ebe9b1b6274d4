/*
 * Shows a scrolling feed of posts loaded through LivecomServiceV2, with pull-to-refresh, search, a
 * status filter, paged loading on scroll and a notification badge in the toolbar. taskListaPosts
 * fetches a Mural into the shared fields posts, badges and listStatusPost. Its updateView then
 * either creates the PostRecyclerAdapter, patches the adapter's list with new and updated posts on
 * a sync run, or hands it a new list. postInfo holds the query state (tag, search text, status,
 * favoritos flag, paging marker) that every fetch reads and that search, refresh and status picks
 * change. The fragment is on the application's Otto bus from onCreate to onDestroy, so bus events,
 * push notifications and chat broadcasts trigger reloads, badge fetches or in-place edits of
 * single posts. The static addMuralWithUser helpers log in when no user is stored and then place a
 * new instance into a container.
 */
package br.lanvevo.livecom.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.lanvevo.activity.BaseActivity;
import br.lanvevo.fragment.BaseFragment;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.NotificacaoActivity;
import br.lanvevo.livecom.activity.NovoPostActivity;
import br.lanvevo.livecom.activity.PostActivity;
import br.lanvevo.livecom.activity.PostsActivity;
import br.lanvevo.livecom.activity.TagsActivity;
import br.lanvevo.livecom.adapters.PostRecyclerAdapter;
import br.lanvevo.livecom.chat.ChatVO;
import br.lanvevo.livecom.chat.activity.DeveloperOptionsActivity;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.Badges;
import br.lanvevo.livecom.domain.Categoria;
import br.lanvevo.livecom.domain.Mural;
import br.lanvevo.livecom.domain.Notifications;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.PostInfo;
import br.lanvevo.livecom.domain.StatusPost;
import br.lanvevo.livecom.domain.Tag;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.livecom.domain.exceptions.ForaHorarioException;
import br.lanvevo.livecom.domain.exceptions.LogoutException;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.fragment.dialog.WhatsNewDialog;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.service.PostIntentService;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.AlertUtils;
import br.lanvevo.livecom.utils.LivecomUtils;
import br.lanvevo.livecom.utils.Constantes;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.NetworkUtils;
import br.lanvevo.utils.NotificationUtil;
import br.lanvevo.utils.Pref;
import br.lanvevo.utils.StringUtils;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself to the PostRecyclerAdapter constructor as the click delegate, so taps on posts,
 * items and attachments come back through onClickPost, onClickItem, onClickArquivo and
 * onClickEditar.
 */
public class MuralFragment extends LivecomFragment implements PostRecyclerAdapter.OnClickPostDelegate {

    /**
     * Stays null until the first taskListaPosts finishes; updateView uses that null check to
     * decide between building the adapter and attaching the scroll listener, or updating the
     * existing one.
     */
    public PostRecyclerAdapter adapter;
    /**
     * Set by addMuralWithUser before the fragment is attached; when false, neither onCreateView
     * nor setToolbarProperties touches the toolbar title.
     */
    public boolean showToolbarTitle = true;
    /**
     * Replaced by each non-sync fetch and handed to the adapter and the EndlessListener when they
     * are created; a null or empty list makes onResume and onResumeFromViewPager start a load.
     */
    public List<Post> posts;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager linearLayoutManager;

    private SwipeRefreshLayout swipeLayout;
    private FloatingActionButton fab;
    private FloatingActionButton fabFrag;
    private TextView viewBadgeToolbar;
    private ActionBar actionBar;
    private MenuItem searchItem;
    private LinearLayout lNovosPosts;

    /**
     * Posts reported as new by sync responses that the user has not yet revealed; each batch goes
     * to the front, the count shows in the "+N" banner, and the list is emptied on refresh and
     * after the banner is tapped.
     */
    private List<Post> newPosts = new ArrayList<>();
    private User user;
    private Badges badges;
    /**
     * Shared query state for every fetch; onCreate makes sure it is non-null, so the rest of the
     * class reads its fields without null checks.
     */
    private PostInfo postInfo;
    /**
     * Filled at most once while it stays empty, and only when the user's settings turn status
     * filtering on for the current category; a non-empty list makes the status bar visible.
     */
    private List<StatusPost> listStatusPost;
    /**
     * Computed in onCreateView; it gates the floating button and the start of PostIntentService
     * after each list load.
     */
    boolean hasPermissionPublicar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here pairs with the unregister in onDestroy, so the @Subscribe handlers
        // below also run while the fragment is paused or its view is gone.
        LivecomApplication.getInstance().getBus().register(this);

        user = getUserLogado();

        Bundle params = getArguments();
        if (params != null) {
            // Arguments may be present without a PostInfo, so a blank one takes its place.
            postInfo = (PostInfo) params.getSerializable(PostInfo.KEY);
            postInfo = postInfo != null ? postInfo : new PostInfo();
            boolean goToPost = params.getBoolean("goToPost", false);
            // With goToPost the same arguments bundle is reused to open PostActivity straight
            // away, with the keyboard forced off.
            if (goToPost) {
                params.putBoolean("SHOW_KEYBOARD", false);
                showForResult(PostActivity.class, params, Constantes.REQUEST_CODE_POST_DETALHE_ACTIVITY);
            }
        }

        //TODO melhorar para não gerar objeto sem utilidade
        if(postInfo == null){
            // Runs when there were no arguments at all, so postInfo is never null once onCreate
            // returns.
            postInfo = new PostInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mural, container, false);

        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
        actionBar = getSupportActionBar();
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(linearLayoutManager);

        SimpleItemAnimator anim = new DefaultItemAnimator();
        // With change animations off, notifyItemChanged (used by sync merges and bus updates)
        // redraws a row in place instead of cross-fading it.
        anim.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(anim);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.live_grupo_11);
        swipeLayout.setOnRefreshListener(onRefreshPosts());

        int colorNaoHaPosts = LivecomApplication.getInstance().getConfig().colorNaoHaPosts();
        // A configured color of 0 means none was set, so the layout's own text color stays.
        if (colorNaoHaPosts != 0) {
            TextView naoHaPosts = (TextView) view.findViewById(R.id.naoHaPosts);
            naoHaPosts.setTextColor(colorNaoHaPosts);
        }
        lNovosPosts = (LinearLayout) view.findViewById(R.id.lNovosPosts);

        if (showToolbarTitle) {
            setTitle(getTitle());
        }

        // Publishing needs all three: the global permission, the user's "app.pode.postar"
        // parameter and the build's use_database_mural flag; a null user turns it off.
        boolean publicarRootOn = user != null && user.isParamentroOn("app.pode.postar");
        boolean publicarBool = getResources().getBoolean(R.bool.use_database_mural);
        hasPermissionPublicar = User.hasPermissaoPublicar() && publicarRootOn && publicarBool;

        if (hasPermissionPublicar) {
            // Tenta achar FAB na Activity
            fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);

            // Se não achar FAB, tenta achar FAB da própria View
            fabFrag = (FloatingActionButton) view.findViewById(R.id.fab);
            if (fab == null) {
                fab = fabFrag;
            } else {
                fabFrag.setVisibility(View.GONE);
            }
            // Both the new-post click and visibility are applied to whichever button was chosen
            // above.
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(onClickNovoPost());
        }

        return view;
    }

    @NonNull
    private View.OnClickListener onClickNovoPost() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();

                if (postInfo.tag != null) {
                    bundle.putSerializable(Tag.KEY, postInfo.tag);
                }

                show(NovoPostActivity.class, bundle);
            }
        };
    }

    /**
     * Hides without checking the parameter, so it also clears a spinner shown under an earlier
     * setting.
     */
    private void hideProgressSync() {
        goneView(R.id.progressSync);
    }

    private void showProgressSync() {
        // The sync spinner only appears when the user's "app.mural.offline.default" parameter is
        // on (default false).
        boolean offlineMuralOn = user.isParamentroOn("app.mural.offline.default", false);
        if (offlineMuralOn) {
            showView(R.id.progressSync);
        }
    }

    /**
     * Atualiza badges de notificacoes e mensagens
     * @return
     */
    protected Task taskUpdateBadges() {
        // Shows the sync spinner, fetches badge counts, and then either starts a sync when the
        // server flags toUpdate, or hides the spinner. The badges field is written in execute and
        // applied to the toolbar in updateView.
        return new LivecomTask() {

            Notifications notification;

            @Override
            public void preExecute() throws Exception {
                super.preExecute();
                showProgressSync();
            }

            @Override
            public void execute() throws Exception {
                if (!AndroidUtils.isNetworkAvailable()) {
                    // Returning here leaves notification null, so updateView just hides the
                    // spinner and keeps the last known badges.
                    return;
                }

                notification = LivecomServiceV2.getNotificationsBadges();

                // A null response clears the shared badges, so neither this task nor a later
                // onClickPost passes stale counts on.
                badges = notification != null ? notification.badges : null;
            }

            @Override
            public void updateView() {
                super.updateView();

                if (notification != null && notification.toUpdate) {
                    // startSync keeps the spinner up; checkSync in that list task hides it when
                    // the sync finishes.
                    startSync();
                } else {
                    hideProgressSync();
                }

                if (badges != null) {
                    updateBadge(badges);
                }
            }

            @Override
            public boolean onError(Throwable e) {
                // The spinner is hidden on failure too, so it is not left on screen.
                hideProgressSync();
                return true;
            }

            @Override
            public boolean onErrorNetworkUnavailable() {
                return true;
            }
        };
    }

    /**
     * Sync mode follows the offline parameter; when that parameter is off this runs as an ordinary
     * fetch that replaces the list.
     */
    private void startSync() {
        boolean offlineMuralOn = user.isParamentroOn("app.mural.offline.default", false);
        startTask(taskListaPosts(false, offlineMuralOn), false);
    }

    /**
     * Runs on the UI thread because callers include task callbacks and menu setup. The count shown
     * is total plus mensagens, for example 3 and 2 give "5"; a sum of 0 hides the badge and resets
     * it to "0". The BadgesEvent is posted only once the menu has supplied the badge view.
     */
    private void updateBadge(final Badges badges) {
        if (badges != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (viewBadgeToolbar != null) {
                        long total = badges.total + badges.mensagens;
                        if (total > 0) {
                            viewBadgeToolbar.setVisibility(View.VISIBLE);
                            viewBadgeToolbar.setText(String.valueOf(total));
                        } else {
                            viewBadgeToolbar.setVisibility(View.INVISIBLE);
                            viewBadgeToolbar.setText("0");
                        }

                        postBus(new BusEvent.BadgesEvent(badges.total, badges.mensagens));
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a user who logged in after onCreate, so the load check below can pass.
        setUserLogado();
        setToolbarProperties();
        setFabButton();

        // Only an empty list triggers a load here, so returning to the screen keeps the posts and
        // scroll position already loaded.
        if (user != null && ListUtils.isEmpty(posts)) {
            startTaskOffline(taskListaPosts(false, false), R.id.progressMural);
        }

        if (isLivecomBaseActivity()) {
            getBaseActivity().trackEvent("livecom", "mural", User.getUserLogin());
        }

        // Passes the current mobile and wifi states to the base class's connection check.
        verifyConnection(AndroidUtils.isNetworkAvailable3G(), AndroidUtils.isNetworkAvailableWifi());
    }

    @Override
    protected void onResumeFromViewPager() {
        // Same first-load rule as onResume, for when the fragment becomes the visible page of a
        // ViewPager.
        super.onResumeFromViewPager();

        if (user != null && ListUtils.isEmpty(posts)) {
            startTaskOffline(taskListaPosts(false, false), R.id.progressMural);
        }
    }

    private void setUserLogado() {
        if (user == null) {
            user = LivecomApplication.getInstance().getUser_2();
        }
    }

    private void setFabButton() {
        // Only has an effect when onCreateView assigned both buttons, which happens only with
        // publishing permission; the favorites feed never shows a new-post button.
        if (postInfo.favoritos && fab != null && fabFrag != null) {
            fab.setVisibility(View.GONE);
            fabFrag.setVisibility(View.GONE);
        }
    }

    private void setToolbarProperties() {
        boolean showMenu = AndroidUtils.getContext().getResources().getBoolean(R.bool.menu_toolbar_mural);

        // The up arrow appears only outside the chat build and when the build's menu_toolbar_mural
        // flag is on.
        if (!LivecomApplication.getInstance().isBuildChat() && showMenu) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // Title priority: "Posts de " plus postInfo.title when arguments exist and the info is for
        // a user's posts, then the tag name, then getTitle. For example a PostInfo for a user
        // titled "Ana" shows "Posts de Ana".
        if (showToolbarTitle) {
            String nameTitle;
            if (getArguments() != null) {
                nameTitle = postInfo.isFromUser() ? postInfo.title : null;
            } else {
                nameTitle = null;
            }
            if (StringUtils.isNotEmpty(nameTitle)) {
                setTitle("Posts de " + nameTitle);
            } else if (postInfo.tag != null) {
                setTitle(postInfo.tag.nome);
            } else {
                setTitle(getTitle());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sync spinner is not left showing while the fragment is paused.
        hideProgressSync();
    }

    public SwipeRefreshLayout.OnRefreshListener onRefreshPosts() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh drops any search text, so the refreshed list is unfiltered.
                postInfo.query = null;
                MuralFragment.this.onRefresh(true);
            }
        };
    }

    private void onRefresh(boolean refresh) {
        // Passes only the refresh flag; sync is always false on this path.
        startTaskOffline(taskListaPosts(refresh, false), false);
    }

    /**
     * refresh asks the service for a fresh list and empties the pending newPosts; sync merges new
     * and updated posts into the adapter instead of replacing the list and shows the sync spinner
     * meanwhile.
     */
    private Task taskListaPosts(final boolean refresh, final boolean sync) {
        return new LivecomTask() {
            Mural mural = null;

            @Override
            public void preExecute() throws Exception {
                if (sync) {
                    showProgressSync();
                }
            }

            @Override
            public void execute() throws Exception {
                // The flags are written into postInfo before the user check so the service call
                // below sees them; onRefreshComplete resets refresh afterwards.
                postInfo.sync = sync;
                postInfo.refresh = refresh;
                if (user == null) {
                    return;
                }

                // An empty category name is used when there is no category, and the status list is
                // fetched only while it is still empty.
                String categoriaNome = getCategoria() != null ? getCategoria().getNome() : "";
                boolean categoriaStatusOn = user.isCategoriaStatusPost(categoriaNome);
                if (categoriaStatusOn && ListUtils.isEmpty(listStatusPost)) {
                    listStatusPost = LivecomServiceV2.getStatusPost();
                }

                // Page 0 is the first page; EndlessListener requests pages from 1 upwards.
                mural = LivecomServiceV2.getPosts(postInfo, 0);

                if (mural != null) {
                    // The list is replaced unless this is a sync with an adapter already in place
                    // and a sync payload. For example sync true, adapter present and mural.sync
                    // non-null keeps posts as they are, and updateView patches them.
                    if (!sync || adapter == null || mural.sync == null) {
                        posts = mural.posts;
                    }
                    // Badges come with every response, so they are taken even when the post list
                    // is kept.
                    badges = mural.badges;
                }
            }

            @Override
            public void updateView() {
                super.updateView();

                if (refresh) {
                    // A refreshed list makes the pending "+N" posts out of date, so they are
                    // dropped before the banner could show them.
                    newPosts.clear();
                }

                onRefreshComplete();

                // The empty-state view is switched only on non-sync loads, so a sync never hides a
                // list that is already shown.
                if (!sync) {
                    if (ListUtils.isNotEmpty(posts)) {
                        goneView(R.id.naoHaPosts);
                        showView(R.id.listView);
                    } else {
                        showView(R.id.naoHaPosts);
                        goneView(R.id.listView);
                    }
                }

                if (adapter == null) {
                    // The adapter and the endless scroll listener are created together on the
                    // first load, and both receive the posts list that exists at that moment.
                    adapter = new PostRecyclerAdapter(MuralFragment.this, getLivecomActivity(), posts, postInfo.favoritos, true);
                    recyclerView.setAdapter(adapter);
                    recyclerView.addOnScrollListener(new EndlessListener(recyclerView, posts));
                } else if (sync && mural != null && mural.sync != null) {

                    // Each sync batch goes in front of posts already waiting. For example 2
                    // waiting and 3 new show "+5" with the plural string; exactly one uses the
                    // singular.
                    newPosts.addAll(0, mural.sync.newPosts);
                    if (ListUtils.isNotEmpty(newPosts)) {
                        showView(lNovosPosts);

                        String strTxt = "+" + newPosts.size() + (newPosts.size() == 1 ? getString(R.string.publicacao) : getString(R.string.publicacoes));
                        setText(R.id.tTotalPosts, strTxt);
                        lNovosPosts.setOnClickListener(onClickNewsPosts());
                    }

                    // Updated posts replace their match by id at the same position, and only that
                    // row is redrawn; posts not found by contains are ignored.
                    List<Post> updatedPosts = mural.sync.updatedPosts;
                    if (ListUtils.isNotEmpty(updatedPosts)) {
                        List<Post> posts = adapter.getPosts();
                        for (Post updatePost : updatedPosts) {
                            if (posts.contains(updatePost)) {
                                for (int i = 0; i < posts.size(); i++) {
                                    Post p = posts.get(i);
                                    if (p.getId().equals(updatePost.getId())) {
                                        posts.remove(p);
                                        posts.add(i, updatePost);
                                        adapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Reached for non-sync loads, or a sync whose response carries no sync
                    // payload; the adapter then gets the posts list as fetched.
                    adapter.setList(posts);
                }

                if (badges != null) {
                    updateBadge(badges);
                }

                showLabelStatusPost(listStatusPost);
                // Runs after the adapter is updated, so a badge fetch it starts works with the
                // list already on screen.
                checkSync();
                sendPostsFromDB();
            }

            // After every list load, posts waiting in the local database get a chance to be sent,
            // but only for users allowed to publish.
            private void sendPostsFromDB() {
                if (hasPermissionPublicar) {
                    PostIntentService.start(getContext());
                }
            }

            // A sync run just hides its spinner. A normal run whose response had no badges fetches
            // them when the offline parameter is on, and that fetch may in turn start a sync if
            // the server asks for one.
            private void checkSync() {
                if (sync) {
                    //esconde sync
                    hideProgressSync();
                } else if (badges == null) {
                    boolean checkSync = user != null && user.isParamentroOn("app.mural.offline.default", false); //se offline on verifica
                    if (checkSync) {
                        startTask(taskUpdateBadges(), false);
                    }
                }
            }

            @Override
            public boolean onError(Throwable e) {
                // The swipe spinner stops on any error. Logout and outside-hours errors show their
                // message and close the activity once the alert is dismissed; any other error is
                // dropped quietly.
                onRefreshComplete();
                if(e instanceof LogoutException){
                    alert(e.getMessage(), true);
                    return true;
                }
                if (e instanceof ForaHorarioException) {
                    alert(e.getMessage(), true);
                    return true;
                }
                return true;
            }

            @Override
            public boolean onErrorNetworkUnavailable() {
                // Without network the swipe spinner is stopped and nothing else changes.
                onRefreshComplete();
                return true;
            }
        };
    }

    private View.OnClickListener onClickNewsPosts() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The pending posts go to the top of the adapter and are signalled as one range
                // starting at 0.
                adapter.addLists(newPosts, false, 0);
                adapter.notifyItemRangeInserted(0, newPosts.size());

                // The listener is removed with the banner so a second tap cannot insert the same
                // posts again.
                lNovosPosts.setOnClickListener(null);
                goneView(lNovosPosts);

                // Para dar tempo da calcular o tamanho da lista
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 500 ms later so the list has its new size. More than 10 inserted
                        // posts jump to the top, fewer scroll there smoothly, and only then is
                        // newPosts emptied, because its size is read here.
                        if(newPosts.size() > 10){
                            recyclerView.scrollToPosition(0);
                        }else{
                            recyclerView.smoothScrollToPosition(0);
                        }
                        newPosts.clear();
                    }
                }, 500);
            }
        };
    }

    /**
     * The status bar is shown, labelled and made clickable only when status values exist;
     * otherwise it is hidden.
     */
    private void showLabelStatusPost(final List<StatusPost> statusPostList) {
        if (ListUtils.isNotEmpty(statusPostList)) {
            showView(R.id.viewStatusIncidentes);
            setLabelStatusPost();
            setOnClickListener(R.id.viewStatusIncidentes, onClickStatusPost(statusPostList));
        } else {
            goneView(R.id.viewStatusIncidentes);
        }
    }

    private View.OnClickListener onClickStatusPost(final List<StatusPost> list) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists the status names in list order, so which is the index into the
                // same list.
                String[] items = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    items[i] = list.get(i).nome;
                }

                AlertUtils.alertListDialog(getActivity(), items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postInfo.statusPost = list.get(which);
                        if (StringUtils.equalsIgnoreCase(postInfo.statusPost.nome, "Todos")) {
                            postInfo.statusPost = null;
                        }
                        setLabelStatusPost();
                        startTask(taskListaPosts(true, false), R.id.progressMural);
                    }
                });
            }
        };
    }

    private void setLabelStatusPost() {
        String statusIncidente;
        if (postInfo.statusPost != null) {
            // Builds an HTML fragment of the lowercased title followed by the status name in bold,
            // in the status color. For example title "Comunicados", name "Aberto", cor "#f00"
            // gives "comunicados <font color =#f00><b>Aberto</b></font>", which fills the
            // mostrando_incidentes string.
            String categ = String.format("%1s <font color =%2s><b>%3s</b></font>", getTitle().toLowerCase(), postInfo.statusPost.cor, postInfo.statusPost.nome);
            statusIncidente = String.format(getString(R.string.mostrando_incidentes), categ);
        } else {
            statusIncidente = String.format(getString(R.string.mostrando_todos_incidentes), getTitle().toLowerCase());
        }

        // Android N and later take the FROM_HTML_MODE_LEGACY flag; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setText(R.id.tStatusPost, Html.fromHtml(statusIncidente, Html.FROM_HTML_MODE_LEGACY));
        } else {
            setText(R.id.tStatusPost, Html.fromHtml(statusIncidente));
        }
    }

    private void onRefreshComplete() {
        // Runs on the UI thread because error callbacks also call it. Resetting refresh keeps
        // later fetches, such as paging, from sending the refresh flag again.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                postInfo.refresh = false;
                swipeLayout.setRefreshing(false);
            }
        });
    }

    public void onClickPost(Post post) {
        if (post != null) {

            // A post that failed to send only shows a toast and does not open.
            if(post.showStatusNaoEnviado){
                toast(R.string.post_nao_enviado);
                return;
            }

            if (searchItem != null) {
                // The search action view is collapsed so it is not still expanded when the user
                // comes back.
                MenuItemCompat.collapseActionView(searchItem);
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable(Post.KEY, post);
            bundle.putBoolean("IS_LISTA_FAVORITOS", postInfo.favoritos);
            bundle.putBoolean("SHOW_KEYBOARD", false);
            // Badge counts are passed only when known.
            if (badges != null) {
                bundle.putSerializable(Badges.KEY, badges);
            }
            showForResult(PostActivity.class, bundle, Constantes.REQUEST_CODE_POST_DETALHE_ACTIVITY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The whole posts menu depends on the build's menu_toolbar_mural flag.
        boolean showMenu = AndroidUtils.getContext().getResources().getBoolean(R.bool.menu_toolbar_mural);
        if (showMenu) {
            inflater.inflate(R.menu.menu_posts, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        boolean showMenu = AndroidUtils.getContext().getResources().getBoolean(R.bool.menu_toolbar_mural);
        if (showMenu) {
            // The developer-options item is only made visible on a development device.
            if (AndroidUtils.isDevelopmentDevice()) {
                MenuItem action_chat_developer_options = menu.findItem(R.id.action_chat_developer_options);
                action_chat_developer_options.setVisible(true);
            }

            // An open drawer clears the menu; search, badge and overflow items are set up only
            // when the drawer reports closed.
            if (isMenuDrawerOpen()) {
                menu.clear();
            } else if (isMenuDrawerClosed()) {
                setMenuSearch(menu);
                setMenuBadge(menu);
                setMenuOverflow(menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean showMenu = AndroidUtils.getContext().getResources().getBoolean(R.bool.menu_toolbar_mural);
        if (showMenu) {
            int id = item.getItemId();

            if (id == R.id.escreverNovoPost) {
                // Without network the tap is consumed after logging, and NovoPostActivity is not
                // opened.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    LogUtil.log("Erro: sem conexão");
                    return true;
                }

                show(NovoPostActivity.class, null);
                return true;
            } else if (id == R.id.ver_meus_posts) {
                // A new PostInfo holding the user's id and name is sent to PostsActivity, so this
                // feed's own filters are not passed on.
                PostInfo postInfo = new PostInfo();
                Bundle bundle = new Bundle();
                postInfo.userId = user.id;
                postInfo.title = user.nome;
                bundle.putSerializable(PostInfo.KEY, postInfo);
                show(PostsActivity.class, bundle);
            } else if (id == R.id.ver_lista_tags) {
                Intent i = new Intent(getContext(), TagsActivity.class);
                getContext().startActivity(i);
            } else if (item.getItemId() == R.id.action_whats_new) {
                WhatsNewDialog.show(getActivity(), true);
                return true;
            } else if (item.getItemId() == R.id.action_chat_developer_options) {
                show(DeveloperOptionsActivity.class);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void setMenuOverflow(Menu menu) {

        // The overflow items are on by default unless the user's "app.mural_menu_overflow.on"
        // parameter is off; with no user they stay as inflated.
        boolean muralOn = user != null && user.isParamentroOn("app.mural_menu_overflow.on", true);
        if (muralOn) {
            setMenuWhatsNew(menu);
            // "My posts" is offered only when this feed is not already a user's posts, and the tag
            // list only when no tag is filtered.
            if (!postInfo.isFromUser()) {
                MenuItem action_ver_meus_posts = menu.findItem(R.id.ver_meus_posts);
                action_ver_meus_posts.setVisible(true);
            }
            if (postInfo.tag == null) {
                MenuItem action_ver_lista_tags = menu.findItem(R.id.ver_lista_tags);
                action_ver_lista_tags.setVisible(true);
            }

            boolean publicar = User.hasPermissaoPublicar();
            MenuItem escreverNovoPost = menu.findItem(R.id.escreverNovoPost);
            // The new-post item is only hidden, never shown, here; without permission it
            // disappears.
            if (!publicar) {
                escreverNovoPost.setVisible(false);
            }
        }
    }

    private void setMenuWhatsNew(Menu menu) {
        User user = getUserLogado();
        // Uses a fresh read of the logged user instead of the field, and stays off by default.
        boolean whatsNew = user != null && user.isParamentroOn("app.show.whats.news");

        if (whatsNew) {
            menu.findItem(R.id.action_whats_new).setVisible(true);
        } else {
            menu.findItem(R.id.action_whats_new).setVisible(false);
        }
    }

    private void setMenuSearch(Menu menu) {
        // Acha o menu notification
        final MenuItem notific = menu.findItem(R.id.action_notification);

        searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing search clears the query and reloads the full list without the refresh
                // flag.
                postInfo.query = "";
                startTask(taskListaPosts(false, false), R.id.progressMural);
                notific.setVisible(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                notific.setVisible(false);
                return true;
            }
        });

        final SearchView searchViewPosts = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchViewPosts != null) {
            // The hint is wrapped in a white font tag so it shows in white.
            searchViewPosts.setQueryHint(Html.fromHtml("<font color = #ffffff>" + getResources().getString(R.string.buscar_titulo) + "</font>"));
            // Only a submitted query searches; text changes are consumed without reloading.
            searchViewPosts.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    postInfo.query = query;
                    startTask(taskListaPosts(true, false), R.id.progressMural);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return true;
                }
            });
        }
    }

    private void setMenuBadge(Menu menu) {
        // Acha o menu notification
        MenuItem action_notificacao = menu.findItem(R.id.action_notification);
        action_notificacao.setVisible(true);
        View menuBadgeNotificacao = MenuItemCompat.getActionView(action_notificacao);
        // updateBadge writes into this view; until the menu is prepared it is null and badge
        // updates skip the toolbar.
        viewBadgeToolbar = (TextView) menuBadgeNotificacao.findViewById(R.id.tNotificationCount);
        menuBadgeNotificacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifications open only online; offline the user gets an alert instead.
                if (AndroidUtils.isNetworkAvailable()) {
                    show(NotificacaoActivity.class, null);
                } else {
                    alert(R.string.msg_online_required_notifications);
                }
            }
        });
        menuBadgeNotificacao.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press forces a badge fetch and shows a developer toast.
                startTask(taskUpdateBadges());
                toastDev("update badges!");
                return true; // Indicate we've handled the click
            }
        });
        // Applies counts loaded before the menu existed, since the menu can be rebuilt after data
        // arrives.
        updateBadge(badges);
    }

    @Override
    public void onNotificationReceived(String id, final String acao, String value) {
        super.onNotificationReceived(id, acao, value);

        // "refresh" reloads with refresh on when online. Any other action looks up a post in the
        // current list by comparing id with the post id's string form.
        if (StringUtils.equals(acao, "refresh")) {
            if (AndroidUtils.isNetworkAvailable()) {
                startTask(taskListaPosts(true, false), R.id.progressMural);
            }
        } else {
            Post post = null;
            if (posts != null) {
                for (Post p : posts) {
                    if (StringUtils.equals(id, p.id.toString())) {
                        post = p;
                        break;
                    }
                }
            }

            if (post != null) {
                if (StringUtils.equals(acao, "favoritou")) {
                    post.isfavorito = true;
                } else if (StringUtils.equals(acao, "desfavoritou")) {
                    post.isfavorito = false;
                } else if (StringUtils.equals(acao, "curtiu")) {
                    post.islike = true;
                } else if (StringUtils.equals(acao, "descurtiu")) {
                    post.islike = false;
                } else if (StringUtils.equals(acao, "comentario")) {
                    // Comment and like counts come as text; Long.valueOf throws
                    // NumberFormatException for a value that is not a number.
                    post.commentCount = Long.valueOf(value);
                } else if (StringUtils.equals(acao, "numeroCurtidas")) {
                    post.likeCount = Long.valueOf(value);
                } else if (StringUtils.equals(acao, "apagarComentario")) {
                    // A deleted comment lowers the count by one in place; "apagarPost" removes the
                    // post from posts.
                    post.commentCount--;
                } else if (StringUtils.equals(acao, "apagarPost")) {
                    posts.remove(post);
                }
            }
            if (adapter != null) {
                // The whole list is redrawn for every action except "comentarioEditado", even when
                // no post matched the id.
                if (StringUtils.notEquals(acao, "comentarioEditado")) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onActionBarHomePressed() {
        // A feed for a specific user, where userId is not -1, closes its activity before the base
        // handling runs.
        if (postInfo.userId != -1) {
            getBaseActivity().finish();
        }
        super.onActionBarHomePressed();
    }

    @Override
    public String getTitle() {
        // Priority: chat build title, then favorites, then postInfo.title if non-empty, then the
        // comunicados string.
        if (LivecomApplication.getInstance().isBuildChat()) {
            return getContext().getString(R.string.livecom_chat_title);
        }
        if (postInfo != null) {
            if (postInfo.favoritos) {
                return getContext().getString(R.string.favoritos);
            } else if (StringUtils.isNotEmpty(postInfo.title)) {
                return postInfo.title;
            } else {
                return getContext().getString(R.string.comunicados);
            }
        } else {
            return getContext().getString(R.string.comunicados);
        }
    }

    /**
     * Listen for postNotifications
     *
     * @param event
     */
    @Subscribe
    public void onBusPostNotificationsEvent(BusEvent.PostListUpdateStatusEvent event) {
        // A null event is ignored; otherwise the code selects a task or an in-place edit.
        if (event == null) {
            return;
        }

        String code = event.code;

        // New posts are added only once a list exists; before that the full load below picks them
        // up.
        if ("newPost".equals(code) && posts != null) {
            startTaskOffline(taskAddNewPost(event), false);
        } else if ("post_enviado".equals(code)) {
            startTaskOffline(updatePostEnviado(event, true), false);
        } else if ("post_edited".equals(code)) {
            startTaskOffline(updatePostEnviado(event, false), false);
        } else if ("foto_enviada".equals(code)) {
            int fotoValue = event.fotoValue;
            int fotoTotal = event.fotoTotal;

            // For example 2 of 5 gives "Enviando foto 2 de 5", which is shown on the post and
            // stored in Pref under "post_enviando_" plus the post id.
            String text = "Enviando foto " + fotoValue + " de " + fotoTotal;

            Post post = getPostFromList(event.post);
            if (post != null) {
                post.enviandoAnexos = text;
                Pref.setString("post_enviando_" + post.id, text);
            }

        } else if ("fotos_enviadas".equals(code)) {

            Post post = getPostFromList(event.post);
            if (post != null) {
                // Clearing the text removes the upload progress line from the post.
                post.enviandoAnexos = null;
            }
        }

        // With no adapter yet, a full load replaces any in-place work. Otherwise every code except
        // "newPost" redraws the list, since the add-post task updates the adapter itself.
        if (adapter == null) {
            startTaskOffline(taskListaPosts(false, false), false);
        } else if (!"newPost".equals(code) && posts != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts the event's post at the head of posts unless an equal post is already there, then gives
     * it to the adapter and scrolls to the top.
     */
    private Task taskAddNewPost(final BusEvent.PostListUpdateStatusEvent event) {
        return new BaseTask() {
            Post post;

            @Override
            public void execute() throws Exception {
                post = event.post;

                if (post != null && !posts.contains(post)) {
                    posts.add(0, post);
                }
            }

            @Override
            public void updateView() {
                if (post != null && adapter != null) {
                    adapter.addPost(post);
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        };
    }

    /**
     * Finds the event's post by id. For a post just sent, the existing list object is updated from
     * the event; for an edit, the event's post replaces it. Both posts and the adapter get the
     * result, and only that row is redrawn.
     */
    private Task updatePostEnviado(final BusEvent.PostListUpdateStatusEvent event, final boolean isNovoPost) {
        return new BaseTask() {
            Post post;
            int postIdx;

            @Override
            public void execute() throws Exception {
                postIdx = findPostIdx(event.post);

                if (postIdx != -1) {
                    if (isNovoPost) {
                        post = posts.get(postIdx);
                        post.updatePostDB(event);
                    } else {
                        post = event.post;
                    }

                    posts.set(postIdx, post);
                    adapter.setPost(postIdx, post);
                }
            }

            @Override
            public void updateView() {
                if (postIdx != -1) {
                    if (adapter != null) {
                        adapter.notifyItemChanged(postIdx, post);
                    }
                    // A system notification for the sent post appears only when the app is in the
                    // background.
                    if (isNovoPost && AndroidUtils.isAppOnBackground()) {
                        showNotificacaoPostEnviado(post);
                    }
                }
            }
        };
    }

    /**
     * Opens PostActivity for the post from the notification, using the post id's int value as id
     * and the post title as text.
     */
    private void showNotificacaoPostEnviado(Post post) {
        Intent postDetalhe = new Intent(getContext(), PostActivity.class);
        postDetalhe.putExtra(Post.KEY, post);
        NotificationUtil.createActivity(getContext(), post.id.intValue(), postDetalhe,
                R.drawable.ic_notification, "Post enviado", post.titulo);
    }

    /**
     * Matches on the ids' int values and returns the list's own instance, so changes made to it
     * show in the adapter; it returns null when the list is empty or has no match.
     */
    private Post getPostFromList(Post post) {
        if (ListUtils.isNotEmpty(posts)) {
            for (Post p : posts) {
                if (p.id.intValue() == post.id.intValue()) {
                    return p;
                }
            }
        }
        return null;
    }


    /**
     * Listen for bus event posts (from local)
     *
     * @param event
     */
    @Subscribe
    public void onBusPostEvent(BusEvent.PostEvent event) {
        // A delete whose post is in the list removes just that post; any other action, or a delete
        // for a post not in the list, reloads the whole list.
        if ("delete".equals(event.action)) {
            Post postEvent = event.post;
            int idx = findPostIdx(postEvent);
            if (idx > -1) {
                posts.remove(idx);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        startTask(taskListaPosts(false, false), R.id.progressMural);
    }

    /**
     * Listen for bus event updateUI code
     *
     * @param event
     */
    @Subscribe
    public void onBusUpdateUI(BusEvent.UpdateUIEvent event) {
        //atualiza o post
        if (event.post != null) {
            Post postEvent = event.post;
            // The index is found in posts and then used on adapter.getPosts(), so the two lists
            // must keep the same order.
            int idx = findPostIdx(postEvent);
            if (idx > -1) {
                if (adapter != null) {
                    Post post = adapter.getPosts().get(idx);
                    post.copyFrom(postEvent);
                    adapter.notifyItemChanged(idx);

                    // Code 0 with a matched post stops after the in-place copy; code 0 with no
                    // match falls through to the full reload.
                    if (event.code == 0) {
                        return;
                    }
                }
            }
        }
        if (event.code == BusEvent.UpdateUIEvent.UPDATE_BADGES) {
            startTask(taskUpdateBadges(), false);
        } else if (event.code == BusEvent.UpdateUIEvent.SET_BADGES_TO_ZERO) {

            // Badges are zeroed and redrawn only if some were loaded; the clear happens on the
            // same object that other code holds.
            if (badges != null) {
                badges.clear();
                updateBadge(badges);
            }
        }
        else{
            startTask(taskListaPosts(false, false), R.id.progressMural);
        }
    }

    /**
     * Chamado na chegada das push notifications
     *
     * @param event
     */
    @Subscribe
    public void onBusPushNotificationReceived(BusEvent.PushNotificationEvent event) {
        // Post-type pushes sync the feed; every other type only refreshes badges.
        if (event.notification != null) {
            if (event.notification.isTipoPost()) {
                startSync();
            } else {
                startTask(taskUpdateBadges(), false);
            }
        }
    }

    @Override
    public boolean onBroadcastChat(Bundle bundle, ChatVO chat) {

        // Incoming chat messages change the badge count, so badges are fetched again; false is
        // always returned.
        if (chat.isCodeReceivedMessage()) {
            startTask(taskUpdateBadges(), false);
        }
        return false;
    }

    /**
     * Compares ids with equals and returns the first match; -1 when the list, the post or its id
     * is null, or nothing matches.
     */
    private int findPostIdx(Post post) {
        if (posts != null && post != null && post.id != null) {
            for (int i = 0; i < posts.size(); i++) {
                Post p = posts.get(i);
                if (p.id.equals(post.id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Troca o post na lista atual de posts
     *
     * @param post
     * @param cmp  Compara por ID, senão por TIMESTAMP
     */
    private void changePostInList(Post post, boolean cmp) {
        if (this.posts != null) {
            for (int i = 0; i < this.posts.size(); i++) {
                Post p = this.posts.get(i);

                if (cmp) {
                    if (p.id.intValue() == post.id.intValue()) {
                        this.posts.set(i, post);
                        return;
                    }
                } else if (p.timestamp.equals(post.timestamp)) {
                    this.posts.set(i, post);
                    return;
                }
            }
        }
    }

    /**
     * Troca o post na lista atual de posts
     *
     * @param post Compara por TIMESTAMP
     */
    private void changePostInList(Post post) {
        // Matches on timestamp.
        changePostInList(post, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops bus delivery once the fragment is destroyed.
        LivecomApplication.getInstance().getBus().unregister(this);
    }

    @Override
    public void onClickEditar(Bundle b) {
    }

    @Override
    public void onClickItem(Post post) {
        // Webview posts open their site link when one exists, else an attachment that can open in
        // the app, else nothing; all other posts open the detail screen.
        Arquivo arquivo = post.hasAnexoToOpenOnApp();
        if (post.isWebview) {
            if (StringUtils.isNotEmpty(post.urlSite)) {
                LivecomUtils.tryOpenLinkOnApp(getBaseActivity(), getContext(), post);
            }else if (arquivo != null) {
                LivecomUtils.tryOpenAnexoOnApp(getBaseActivity(), getContext(), arquivo);
            }
        } else {
            onClickPost(post);
        }
    }

    @Override
    public void onClickArquivo(Arquivo arquivo) {
        LivecomUtils.tryOpenAnexoOnApp(getBaseActivity(), getContext(), arquivo);
    }

    @Override
    public void onConnectionChanged(boolean cel3gOn, boolean wifiOn) {
        super.onConnectionChanged(cel3gOn, wifiOn);
        // Losing both mobile and wifi hides the sync spinner, and any connection starts
        // PostIntentService.
        if(!cel3gOn && !wifiOn) {
            hideProgressSync();
        }

        if(cel3gOn || wifiOn){
            PostIntentService.start(getContext());
        }
    }

    private void alert(String msg, final boolean close) {
        // Nothing is shown when the fragment is detached. With close true the activity is finished
        // from the alert's callback, read again from getActivity at that time.
        if (getActivity() != null) {
            br.lanvevo.utils.AlertUtils.alert(getActivity(), msg, new Runnable() {
                @Override
                public void run() {
                    if (close) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    protected Categoria getCategoria() {
        // Builds the category from the menu parameter the first time and keeps it in postInfo, so
        // later calls return the same object.
        if (postInfo.categoria == null && postInfo.menuMobile != null && StringUtils.isNotEmpty(postInfo.menuMobile.parametro)) {
            postInfo.categoria = new Categoria(postInfo.menuMobile.parametro);
        }
        return postInfo.categoria;
    }

    /**
     * Receives the outcome of addMuralWithUser: the logged user on success, or the error when
     * login fails or there is no network.
     */
    public interface MuralLoginCallback {
        /**
         * Login com sucesso após adicionar o fragment mural
         *
         * @param user
         */
        void onLoginSucess(User user);

        /**
         * Erro ao tentar logar
         *
         * @param e
         */
        void onLoginError(Throwable e);
    }

    /**
     * The activity overloads pass a null fragment and a visible toolbar title; only the fragment
     * overload with tags turns the title off.
     */
    public static void addMuralWithUser(BaseActivity activity, String login, String pwd, int layoutRest, MuralLoginCallback callback) {
        addMuralWithUser(activity, null, login, pwd, layoutRest, callback, false, null, true);
    }

    public static void addMuralWithUser(BaseActivity activity, String login, String pwd, int layoutRest, MuralLoginCallback callback, boolean showOnlyFavoritos) {
        addMuralWithUser(activity, null, login, pwd, layoutRest, callback, showOnlyFavoritos, null, true);
    }

    public static void addMuralWithUser(BaseFragment fragment, String login, String pwd, int layoutRest, MuralLoginCallback callback) {
        addMuralWithUser(null, fragment, login, pwd, layoutRest, callback, false, null, true);
    }

    public static void addMuralWithUser(BaseActivity activity, String login, String pwd, int layoutRest, MuralLoginCallback callback, boolean showOnlyFavoritos, String tags) {
        addMuralWithUser(activity, null, login, pwd, layoutRest, callback, showOnlyFavoritos, tags, true);
    }

    public static void addMuralWithUser(BaseFragment fragment, String login, String pwd, int layoutRest, MuralLoginCallback callback, String tags) {
        addMuralWithUser(null, fragment, login, pwd, layoutRest, callback, false, tags, false);
    }

    /**
     * Ignores the activity argument and uses the fragment's child fragment manager.
     */
    private static void addMuralWithUser(BaseActivity activity, BaseFragment fragment, String login, String pwd, int layoutRest, MuralLoginCallback callback) {
        addMuralWithUser(null, fragment, login, pwd, layoutRest, callback, false, null, true);
    }

    /**
     * Loga (se necessário) e coloca o mural
     *
     * @param activity
     * @param fragment
     * @param login
     * @param pwd
     * @param layoutRest
     * @param callback
     * @param showOnlyFavoritos
     * @param tags
     */
    public static void setUpMural(BaseActivity activity, BaseFragment fragment, String login, String pwd, int layoutRest, MuralLoginCallback callback, boolean showOnlyFavoritos, String tags, boolean toolbar) {
        // Public entry that exposes every option, including whether the toolbar title is set.
        addMuralWithUser(activity, fragment, login, pwd, layoutRest, callback, showOnlyFavoritos, tags, toolbar);
    }

    /**
     * Login e coloca mural
     *
     * @param activity
     * @param fragment
     * @param login
     * @param pwd
     * @param layoutRest
     * @param callback
     * @param showOnlyFavoritos
     * @param tags
     * @param showToolbarTitle
     */
    private static void addMuralWithUser(final BaseActivity activity, final BaseFragment fragment, final String login, final String pwd, final int layoutRest,
                                         final MuralLoginCallback callback, final boolean showOnlyFavoritos, final String tags, final boolean showToolbarTitle) {

        // Logs in off the UI thread and stores the password. On success updateView stores the
        // user, builds the fragment and calls the callback; a null user from the service does
        // nothing, and the callback is not called.
        final BaseTask taskLogin = new BaseTask() {
            private User user;

            @Override
            public void execute() throws Exception {
                user = LivecomServiceV2.login(login, pwd);
                // The chat logs in with the saved password, as after Livecom's login screen.
                User.setSenhaPrefs(pwd);
            }

            @Override
            public void updateView() {
                if (this.user != null) {
                    LivecomApplication.getInstance().setUserLogado(user);
                    FragmentManager fm = null;
                    // The activity's support fragment manager wins; otherwise the fragment's child
                    // manager holds the feed.
                    if (activity != null) {
                        fm = activity.getSupportFragmentManager();
                    } else if (fragment != null) {
                        fm = fragment.getChildFragmentManager();
                    }
                    MuralFragment muralFragment = new MuralFragment();
                    muralFragment.showToolbarTitle = showToolbarTitle;
                    Bundle bundle = new Bundle();
                    PostInfo postInfo = new PostInfo();
                    // Only favorites and tags are set; every other PostInfo field keeps its
                    // default.
                    if (showOnlyFavoritos) {
                        postInfo.favoritos = true;
                    }
                    if (StringUtils.isNotEmpty(tags)) {
                        postInfo.tags = tags;
                    }
                    bundle.putSerializable(PostInfo.KEY, postInfo);
                    muralFragment.setArguments(bundle);
                    // replace swaps out whatever is in the container, and the tag "MuralFragment"
                    // lets callers find the instance later.
                    fm.beginTransaction().replace(layoutRest, muralFragment, "MuralFragment").commit();
                    if (callback != null) {
                        callback.onLoginSucess(user);
                    }
                }
            }

            @Override
            public boolean onError(Throwable e) {
                if (callback != null) {
                    callback.onLoginError(e);
                }
                return true;
            }

            @Override
            public boolean onErrorNetworkUnavailable() {
                if (callback != null) {
                    // With no network the callback gets an Exception with the message "Sem conexão
                    // com a internet".
                    callback.onLoginError(new Exception("Sem conexão com a internet"));
                }
                return true;
            }
        };
        // With no logged user, the login task runs through fragment, or activity when there is no
        // fragment. With a logged user the mural is added at once, and the callback gets the
        // current user.
        User user = LivecomApplication.getInstance().getUser_2();
        if (user == null && fragment != null) {
            fragment.startTask(taskLogin);
        } else if (user == null) {
            activity.startTask(taskLogin);
        } else {
            FragmentManager fm = null;
            if (activity != null) {
                fm = activity.getSupportFragmentManager();
            } else if (fragment != null) {
                fm = fragment.getChildFragmentManager();
            }
            // Same construction as in taskLogin's updateView, so a change to the arguments has to
            // be made in both places.
            MuralFragment muralFragment = new MuralFragment();
            muralFragment.showToolbarTitle = showToolbarTitle;
            Bundle bundle = new Bundle();
            PostInfo postInfo = new PostInfo();
            if (showOnlyFavoritos) {
                postInfo.favoritos = true;
            }
            if (StringUtils.isNotEmpty(tags)) {
                postInfo.tags = tags;
            }
            bundle.putSerializable(PostInfo.KEY, postInfo);
            muralFragment.setArguments(bundle);
            fm.beginTransaction().replace(layoutRest, muralFragment, "MuralFragment").commit();
            if (callback != null) {
                callback.onLoginSucess(user);
            }
        }
    }

    private void addNotConectionBottomView() {
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(getContext());
        // The flag keeps the no-connection view from being added twice to the container.
        if (!networkAvailable && !notConnectionViewAdded) {
            notConnectionViewAdded = true;
            addBottomView(R.id.container, R.layout.include_sem_conexao_posts);
        }
    }

    /**
     * Evento scroll para infinite loading
     */
    private class EndlessListener extends RecyclerView.OnScrollListener {

        private LinearLayoutManager layoutManager;

        /**
         * A threshold of 0 starts a page once the last item is on screen. For example 20 items, 5
         * visible and the first at 15 gives 15 <= 15, so a page loads.
         */
        private int visibleThreshold = 0;
        /**
         * Item count seen when the last page arrived; a larger total also clears loading, besides
         * the reset in updateView.
         */
        private int previousTotal = 0;
        private boolean loading = false;
        /**
         * Set once a page returns no posts; after that scrolling never requests again for this
         * listener.
         */
        private boolean lastLoad = false;
        /**
         * Page 0 came from taskListaPosts, so paging starts at 1. The counter grows only after
         * getPosts returns, so a page that throws is asked for again.
         */
        private int page = 1;

        private RecyclerView list;
        private List<Post> listPostsScroll;

        int visibleItemCount, totalItemCount, lastVisibleItem, firstVisibleItem;

        EndlessListener(RecyclerView listView, List<Post> listaPosts) {
            // New pages are appended to this list, the one given by the first load.
            list = listView;
            listPostsScroll = listaPosts;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Only scrolling down can trigger a load.
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1;

                if (lastLoad) {
                    return;
                }

                if (loading && (totalItemCount > previousTotal)) {
                    loading = false;
                    previousTotal = totalItemCount;
                }

                // loading blocks a second request while one is running.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    loading = true;

                    startTask(new LivecomTask() {

                        private List<Post> updatePosts;
                        private int insertStart;
                        private int insertCount;

                        @Override
                        public void updateView() {
                            if (list.getAdapter() instanceof PostRecyclerAdapter) {
                                final PostRecyclerAdapter adapter = (PostRecyclerAdapter) list.getAdapter();

                                // The posts appended by this page are signalled as one range.
                                if (insertCount > 0) {
                                    // Only posts actually added are signalled, starting where the
                                    // list ended before this page.
                                    adapter.notifyItemRangeInserted(insertStart, insertCount);
                                }
                                addNotConectionBottomView();

                                loading = false;

                                // A null or empty page ends paging and removes the progress row; a
                                // page of only duplicates still counts as non-empty.
                                if (ListUtils.size(updatePosts) == 0) {

                                    lastLoad = true;

                                    adapter.setScroll(false);

                                    adapter.dismissProgress();
                                } else {
                                    adapter.setScroll(true);
                                }
                            }
                        }

                        @Override
                        public void execute() throws Exception {

                            if (!postInfo.isOnLineSearch()) {
                                // Outside online search the service gets the last post held as a
                                // position marker for the next page.
                                postInfo.lastPostVisible = listPostsScroll.get(listPostsScroll.size() - 1);
                            }

                            Mural mural = LivecomServiceV2.getPosts(postInfo, page);
                            page++;
                            updatePosts = mural != null ? mural.posts : null;
                            // For example a list of 20 and a page of 10 with 2 already present
                            // gives insertStart 20 and insertCount 8; contains uses Post equality.
                            insertStart = listPostsScroll.size();

                            if (ListUtils.isNotEmpty(updatePosts) && list.getAdapter() instanceof PostRecyclerAdapter) {
                                for (Post n : updatePosts) {
                                    if (!listPostsScroll.contains(n)) {
                                        listPostsScroll.add(n);
                                        insertCount++;
                                    }
                                }
                            }
                        }

                        @Override
                        public boolean onErrorNetworkUnavailable() {
                            LogUtil.logError(getString(R.string.erro_sem_conexao_com_a_internet));
                            // Resetting loading lets the next downward scroll try the same page
                            // again.
                            loading = false;
                            return true;
                        }

                        @Override
                        public boolean onError(Throwable e) {
                            // Any error also clears loading, so paging is not left stuck.
                            loading = false;
                            return true;
                        }
                    }, false);
                }
            }
        }
    }
}
