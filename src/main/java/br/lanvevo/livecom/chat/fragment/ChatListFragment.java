/*
 * Shows the logged-in user's chat conversations and keeps them current. LivecomChatService
 * supplies the list, and the LivecomChat socket instance pushes live changes. onCreate reads the
 * arguments and registers on the bus. onResume then either runs taskListConversas, whose
 * updateView builds the adapter and starts the socket, or redraws the existing list and calls
 * startChat. Later changes arrive through three channels: @Subscribe bus handlers, onBroadcastChat
 * for socket messages, and onNotificationReceived. Each ends in reloadAdapter, setAdapter or a new
 * list task. The conversas list, the adapter and the flags syncing, scrolling, onBackground,
 * firstTime and starting are shared by all these paths and decide whether the list is redrawn,
 * reloaded or reconnected.
 */
package br.lanvevo.livecom.chat.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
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
import br.lanvevo.livecom.chat.ChatUtils;
import br.lanvevo.livecom.chat.ChatVO;
import br.lanvevo.livecom.chat.LivecomChat;
import br.lanvevo.livecom.chat.activity.ChatPickerConversaActivity;
import br.lanvevo.livecom.chat.activity.ChatUserActivity;
import br.lanvevo.livecom.chat.activity.DeveloperOptionsActivity;
import br.lanvevo.livecom.chat.activity.EditGrupoActivity;
import br.lanvevo.livecom.chat.activity.NovoGrupoActivity;
import br.lanvevo.livecom.chat.adapters.ChatListAdapter;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.chat.event.ChatEvent;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.bd.MensagemControleVersao;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.livecom.domain.service.LivecomChatService;
import br.lanvevo.livecom.fragment.AtualizarVersaoDialogFragment;
import br.lanvevo.livecom.fragment.LivecomFragment;
import br.lanvevo.livecom.fragment.dialog.WhatsNewDialog;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.SearchUtils;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AlertUtils;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.BrowserUtils;
import br.lanvevo.utils.DialogUtis;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.NetworkUtils;
import br.lanvevo.utils.NotificationUtil;
import br.lanvevo.utils.ProgressDialogUtils;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.ThreadUtils;
import br.lanvevo.view.EndlessScrollViewListener;
import br.veltaren.view.ViewUtils;

import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Acts as the click callback for every ChatListAdapter it creates and as the listener of the
 * version-update dialog; the bus registration made in onCreate is undone in onDestroy.
 */
public class ChatListFragment extends LivecomFragment implements ChatListAdapter.OnClickListener, AtualizarVersaoDialogFragment.AtualizarVersaoDialogListener {
    /** BUNDLE Compartilhar */
    public static final String PARAM_SHARE = "PARAM_SHARE";

    public static final String GO_TO_CHAT = "GO_TO_CHAT";

    /**
     * The list the main adapter shows; it is replaced by the list tasks, by onBroadcastChat (from
     * LivecomChat's own list) and by taskMarkAllAsRead, and is mutated in place when a group is
     * deleted or left.
     */
    private List<Conversa> conversas;
    private RecyclerView recyclerView;
    private ChatListAdapter adapter;
    /**
     * Set when home is pressed; the next startChat consumes it, forcing a full fetch and resending
     * the online user status.
     */
    private boolean onBackground;
    /**
     * Page size given to every ChatListAdapter built here, including the temporary search
     * adapters.
     */
    private int pageSize = 10;
    /**
     * When true the screen is used to pick a conversation: no title is set, the search-only menu
     * is inflated and the host activity finishes once a conversation opens.
     */
    private boolean pickerConversaMode;
    /**
     * Deep-link target friend id; when positive, taskListConversas opens the matching conversation
     * and then resets this to 0 so it opens only once.
     */
    private long userId;
    /**
     * Set true each time the view is created and cleared inside startChat, so only the first
     * onResume after view creation asks startChat for a full fetch.
     */
    private boolean firstTime = false;
    private boolean fromShare;
    private boolean running;
    /**
     * True while the list is not idle; reloadAdapter skips notifyDataSetChanged in that state.
     */
    private boolean scrolling;
    /**
     * True from SyncChat START until hideProgress; while set, onBroadcastChat does not redraw the
     * list.
     */
    private boolean syncing;
    /**
     * Horizontal progress dialog for a sync run; null when none is showing, which the UPDATE
     * handler checks.
     */
    private ProgressDialog progressSyncChat;
    private boolean showBadge;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The search menu item, kept so it can be collapsed on resume and after a conversation opens.
     */
    private MenuItem item;
    /**
     * True from onCreate to the end of onResume; while set, onConnectionChanged leaves the
     * reconnect to onResume.
     */
    private boolean starting;
    ActionBar actionBar;
    /**
     * Clears a conversation's typing indicator: onBroadcastChat posts the conversation here 3000
     * ms after each "typing" event, and the handler resets lastChatEvent and redraws that row.
     */
    @SuppressLint("HandlerLeak")
    final Handler handlerCancellIsTyping = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.obj is null when LivecomChat had no conversation for the typing event's id,
            // hence the check.
            Conversa c = (Conversa) msg.obj;
            if (c != null) {
                c.lastChatEvent = null;
                adapter.notifyCorrectItemChangedFromConversa(c.id);
            }
        }
    };

    private SearchView searchView;
    /**
     * Last version-control message received by onBroadcastChat; the dialog's positive click opens
     * its link.
     */
    private MensagemControleVersao mensagemControleVersao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the defaults stay: not picker mode, not from share, no deep-link user.
        if (getArguments() != null) {
            pickerConversaMode = getArguments().getBoolean("pickerConversaMode", false);

            fromShare = getArguments().getBoolean(PARAM_SHARE, false);

            userId = getArguments().getLong("userId", 0L);
        }
        // Needed for the @Subscribe handlers below to receive events.
        registerBus(this);

        starting = true;
    }

    private void openConversation() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);

        actionBar = getSupportActionBar();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Pull-to-refresh is wired to onRefreshConversas, which forces a full resync through
        // LivecomChat.
        setupRecyclerView(view, recyclerView, onRefreshConversas());

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        if (!pickerConversaMode) {
            setTitle(R.string.livecom_chat_title);
        }

        setHasOptionsMenu(true);
        // With the instance retained, conversas and adapter survive a configuration change, so
        // onResume can redraw instead of refetching, and onCreate (with its bus registration) does
        // not run again.
        setRetainInstance(true);

        // The FAB belongs to the host activity's layout, so it is looked up there; hosts without
        // it simply get no listener.
        View fabChat = getActivity().findViewById(R.id.fab);
        if (fabChat != null) {
            fabChat.setOnClickListener(onClickFabChat());
        }

        firstTime = true;

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The colored bar reflects the socket status reported by LivecomChat at this moment.
        setChatStatusBarColor(LivecomChat.getInstance().getStatusColor());
    }

    @Override
    protected void onHomePressed() {
        super.onHomePressed();

        onBackground = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        LivecomChat instance = LivecomChat.getInstance();
        // Paired with setChatListOpen(false) in onDestroy.
        instance.setChatListOpen(true);

        // With no list yet, the task loads it and its updateView calls startChat(true). Otherwise
        // the list is redrawn and the socket restarted, and firstTime decides whether that restart
        // fetches everything.
        if (ListUtils.isEmpty(conversas)) {
            startTaskKeepAliveOffline(taskListConversas(false));
        } else {
            reloadAdapter();

            // Iniciar a conexao do socket
            startChat(firstTime);
        }

        running = true;
        showBadge = true;

        getLivecomActivity().trackEvent("livecom", "chat", User.getUserLogin());

        // Shows or hides the offline header from the current network state, not from the socket.
        setHeaderConexao(AndroidUtils.isNetworkAvailable());

        // Add a chat do Share
        share();

        // Cleared only after the chat start above has been triggered, so onConnectionChanged does
        // not start a second one.
        starting = false;

        if(item!=null) item.collapseActionView();
    }

    /**
     * Runs on a background thread through ThreadUtils. Example: home is pressed and the user
     * returns, so onResume calls startChat(false). onBackground is true, so getAll becomes true
     * and, if the socket is connected, the online status is sent. Every conversation's
     * lastChatEvent is cleared so old typing indicators disappear before reconnecting.
     */
    private void startChat(final boolean paramGetAll) {
        ThreadUtils.start(new Runnable() {
            @Override
            public void run() {

                boolean getAll = paramGetAll;
                if (onBackground) {
                    onBackground = false;
                    getAll = true;
                    if (LivecomChat.getInstance().isChatConnected()) {
                        ChatUtils.sendUserStatus(true);
                    }
                }

                firstTime = false;

                if (ListUtils.isNotEmpty(conversas)) {
                    for (Conversa c : conversas) {
                        c.lastChatEvent = null;
                    }
                }
                // Iniciar a conexao do socket
                LivecomChat.getInstance().start(getContext(), getAll);
            }
        });
    }

    /**
     * Adiciona a chat do share.
     */
    private void share() {
        // The share arguments are copied into a new bundle for the picker. fromShare is cleared
        // and the share keys removed so that a later onResume, or onClickConversa (which copies
        // all arguments), does not repeat the share.
        if (fromShare) {
            Bundle bundle = new Bundle();
            bundle.putAll(getArguments());
            ChatPickerConversaActivity.pickerConversa(getLivecomActivity(), bundle);
            fromShare = false;
            getArguments().remove("Acao");
            getArguments().remove("tipo");
            getArguments().remove("fileLivecom");
        }
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshConversas() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The service work runs in the task's execute, so the success toast appears only
                // after LivecomChat.start returns without an exception.
                startTask(new BaseTask() {
                    @Override
                    public void execute() throws Exception {
                        // Faz a sincronizacao dos dados e traz as mensagens novas se houver
                        LivecomChat.getInstance().lastGetAll=0;
                        LivecomChat.getInstance().start(getContext(), true);
                    }

                    @Override
                    public void updateView() {
                        toast("Chat sincronizado com sucesso.");
                    }
                }, R.id.swipe_container);
            }
        };
    }

    /**
     * Delegates with onlyReloadAdapter false, so a fresh adapter and scroll listener are built.
     */
    protected Task taskListConversas(boolean refresh) {
        return taskListConversas(refresh, false);
    }

    /**
     * Builds the task that loads page 0 of the list with an empty query, passing refresh to the
     * service. With onlyReloadAdapter true the list stays visible and an existing adapter is
     * reused. After the list is shown, startChat(true) always runs and any deep-linked
     * conversation is opened.
     */
    protected Task taskListConversas(final boolean refresh, final boolean onlyReloadAdapter) {
        return new LivecomTask() {

            private Conversa conversaDeepLink;

            @Override
            public void preExecute() throws Exception {
                super.preExecute();

                // Hides the list during the load unless only the adapter is being refreshed.
                if (!onlyReloadAdapter) {
                    goneView(recyclerView);
                }
            }

            @Override
            public void execute() throws Exception {
                            conversas = LivecomChatService.getConversas("", 0, refresh);

                // Deep link: the scan stops at the first conversation whose friend id equals
                // userId.
                if (userId > 0) {
                    for (Conversa c : conversas) {
                        if (c.getIdAmigo().equals(userId)) {
                            conversaDeepLink = c;
                            return;
                        }
                    }
                }
            }

            @Override
            public void updateView() {
                super.updateView();

                setAdapter(onlyReloadAdapter);

                startChat(true);

                if (conversaDeepLink != null) {
                    // Reset before opening so a later list load does not open the same
                    // conversation again.
                    userId = 0;
                    onClickConversa(conversaDeepLink, null, 0);
                }
            }
        };

    }

    /**
     * Shows the placeholder when the list is empty, leaving the list view as it was. In reload
     * mode with an existing adapter, it swaps in the new list and hides the sync bar. Otherwise it
     * builds a new adapter and attaches an endless-scroll listener in offline mode. That listener
     * fetches page n with an empty query and updates the scrolling flag.
     */
    private void setAdapter(boolean onlyReloadAdapter) {
        if (ListUtils.isEmpty(conversas)) {
            showView(R.id.naoHaConversas);
        } else {
            showView(recyclerView);
            goneView(R.id.naoHaConversas);

            if (onlyReloadAdapter && this.adapter != null) {
                hideProgressGetAll();
                if (this.adapter != null) {
                    this.adapter.setConversas(conversas);
                    this.adapter.notifyDataSetChanged();
                }
            } else {
                adapter = new ChatListAdapter(getLivecomActivity(), conversas, this, false, pageSize);
                recyclerView.setAdapter(adapter);

                addEndlessScrollViewListener(recyclerView, conversas, new EndlessScrollViewListener.Callback() {
                    @Override
                    public void onScrollFinished() {

                    }

                    @Override
                    public List onScrollGetNextList(int page) throws Exception {
                        return LivecomChatService.getConversas("", page, false);
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Any state other than idle (dragging or settling) counts as scrolling for
                        // reloadAdapter.
                        boolean stopped = newState == RecyclerView.SCROLL_STATE_IDLE;
                        scrolling = !stopped;
                    }

                }, false, adapter).setOfflineMode(true);

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated only while the navigation drawer is closed.
        if (isMenuDrawerClosed()) {

            int menuRes;
            if (!pickerConversaMode) {
                menuRes = R.menu.menu_frag_chat_list;
            } else {
                menuRes = R.menu.menu_frag_chat_list_search;
            }
            inflater.inflate(menuRes, menu);

            // Searching is wired only when the inflated menu has an action view for the search
            // item.
            item = menu.findItem(R.id.action_search);
            searchView = (SearchView) MenuItemCompat.getActionView(item);
            if (searchView != null) {
                searchView.setOnQueryTextListener(searchOnQueryTextListener(searchView));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The refresh and mark-all-read branches do not return early, so
        // super.onOptionsItemSelected also runs for them.
        if (id == R.id.action_refresh) {
            startTask(taskListConversas(true));
        } else if (id == R.id.action_escrever_nova_conversa) {
            startNewConversation();
            return true;
        } else if (id == R.id.action_criar_grupo) {
            show(NovoGrupoActivity.class, null);
            return true;
        } else if (item.getItemId() == R.id.action_chat_developer_options) {
            show(DeveloperOptionsActivity.class);
            return true;
        } else if (item.getItemId() == R.id.action_whats_new) {
            WhatsNewDialog.show(getLivecomActivity(), true);
            return true;
        } else if (item.getItemId() == R.id.action_chat_marcar_todas_lidas) {
            startTaskOffline(taskMarkAllAsRead());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // What's New depends on the user's "app.show.whats.news" parameter; developer options
        // become visible whenever a user is logged in.
        User userLogado = getUserLogado();
        if (userLogado != null) {
            boolean whatsNewOn = userLogado.isParamentroOn("app.show.whats.news");
            menu.findItem(R.id.action_whats_new).setVisible(whatsNewOn);
            menu.findItem(R.id.action_chat_developer_options).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @NonNull
    private SearchView.OnQueryTextListener searchOnQueryTextListener(final SearchView searchView) {
        // Submitting searches the server when a network is available and shows the result through
        // a temporary adapter. The adapter field is not replaced, so reloadAdapter keeps notifying
        // the full list. Clearing the query rebuilds the main adapter. Non-empty text is filtered
        // locally only at lengths that are multiples of 3: "ana" filters, "anab" keeps the
        // previous result, "anabel" filters again.
        return new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(final String query) {
                if (AndroidUtils.isNetworkAvailable()) {
                    startTask(new LivecomTask() {
                        private List<Conversa> listaBusca;

                        @Override
                        public void execute() throws Exception {
                            listaBusca = LivecomChatService.getConversas(query, 0, false);
                        }

                        @Override
                        public void updateView() {
                            // A null result leaves the current adapter in place; an empty one
                            // shows the placeholder.
                            if (listaBusca != null) {
                                ChatListAdapter adapterBusca = new ChatListAdapter(getLivecomActivity(), listaBusca, ChatListFragment.this, false, pageSize);
                                recyclerView.setAdapter(adapterBusca);
                                if (listaBusca.size() > 0) {
                                    goneView(R.id.naoHaConversas);
                                } else {
                                    showView(R.id.naoHaConversas);
                                }
                            }
                        }
                    });
                }
                // Returns true even when offline, so the submission counts as handled with no
                // search run.
                return true;
            }

            public boolean onQueryTextChange(String newText) {
                if (recyclerView != null &&
                        searchView.getQuery().toString().equals("")) {
                    adapter = new ChatListAdapter(getLivecomActivity(), conversas, ChatListFragment.this, false, pageSize);
                    recyclerView.setAdapter(adapter);
                    goneView(R.id.naoHaConversas);

                } else if (StringUtils.isNotEmpty(newText) && newText.length() % 3 == 0) {
                    List<Conversa> listQuery = (List) SearchUtils.search((List)conversas, newText);
                    recyclerView.setAdapter(new ChatListAdapter(getLivecomActivity(), listQuery, ChatListFragment.this, false, pageSize));
                }
                return true;
            }
        };
    }

    /**
     * Opens the user picker; the chosen user comes back on the bus as UserPickerSelectedEvent and
     * onBusPickerUser opens a chat with them.
     */
    public void startNewConversation() {
        UsersListActivity.pickerUser(getLivecomActivity(), true);
    }

    private View.OnClickListener onClickFabChat() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewConversation();
            }
        };
    }


    /**
     * The confirmation names the group for group chats and the friend otherwise; confirming runs
     * taskApagarConversa, declining does nothing.
     */
    @Override
    public void apagarConversa(Conversa conversa) {
        LivecomApplication application = LivecomApplication.getInstance();
        application.getLogoAlert();

        String nome;
        if (conversa.isGrupo()) {
            nome = conversa.grupoNome;
        } else {
            nome = conversa.getNomeAmigo();
        }
        String message = "Deletar chat com "+nome+"?";

        AlertUtils.alertConfirm(getActivity(), message, R.string.deletar, R.string.nao, onClickApagarConversa(conversa), null);
    }


    /**
     * Groups open EditGrupoActivity with the conversation; one-to-one chats open UserActivity with
     * the friend's login and the conversation.
     */
    @Override
    public void onAdapterShowContato(Conversa conversa) {
        Bundle bundle = new Bundle();
        if (conversa.isGrupo()) {
            bundle.putSerializable(Conversa.KEY, conversa);
            getLivecomActivity().show(EditGrupoActivity.class, bundle);
        } else {
            String loginUserClicado = conversa.getLoginAmigo();
            bundle.putSerializable("login", loginUserClicado);
            bundle.putSerializable(Conversa.KEY, conversa);
            getLivecomActivity().show(UserActivity.class, bundle);
        }
    }

    private Runnable onClickApagarConversa(final Conversa conversa) {
        return new Runnable() {
            @Override
            public void run() {
                startTask(taskApagarConversa(conversa));
            }
        };
    }

    /**
     * Deletes on the server; on success reloadAdapter redraws whatever the shared list holds, and
     * this task does not remove the entry itself.
     */
    private Task taskApagarConversa(final Conversa conversa) {
        return new LivecomTask() {

            boolean ok;

            @Override
            public void execute() throws Exception {
                ok = LivecomChatService.apagarConversa(conversa);
            }

            @Override
            public void updateView() {
                if (ok) {
                    toast(getString(R.string.conversa_excluida_com_sucesso));
                    reloadAdapter();
                }
            }
        };
    }

    /**
     * Evento bus disparado no picker de user.
     */
    @Subscribe
    public void onBusPickerUser(BusEvent.UserPickerSelectedEvent event) {
        // A pick event without a user is ignored.
        User user = event.user;
        if (user != null) {
            ChatUserActivity.showWithUser(getLivecomActivity(), user);
        }
    }

    @Override
    public void onClickConversa(Conversa conversa, ImageView imgFoto, int position) {
        if (conversa != null) {
            Bundle b = new Bundle();
            b.putSerializable(Conversa.KEY, conversa);
            b.putBoolean("fromLista", true);
            // Do not show badge Event, because user is inside chat
            showBadge = false;

            if (getArguments() != null) {
                b.putAll(getArguments());
            }

            boolean ok = ChatUserActivity.show(getLivecomActivity(), conversa, b);
            if (!ok) {
                return;
            }

            if (pickerConversaMode) {
                getActivity().finish();
            }

            // The notification id is the conversation id narrowed to int.
            NotificationUtil.cancell(getContext(), conversa.id.intValue());

            if (item != null && Build.VERSION.SDK_INT >= 14){ //ICE_CREAM_SANDWICH
                item.collapseActionView();
            }
        }
    }

    /**
     * Ignored when offline. Otherwise it opens the group editor or the friend's profile with a
     * shared-element transition from the tapped photo; the profile also receives the friend's
     * thumbnail URL as "appBarImage".
     */
    @Override
    public void onAdapterClickFoto(Conversa conversa, ImageView imgFoto, int position) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            return;
        }
        if (conversa != null) {
            if (conversa.isGrupo()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Conversa.KEY, conversa);
                showWithTransition(EditGrupoActivity.class, bundle, imgFoto, getString(R.string.transition_key));
            } else {
                Bundle bundle = new Bundle();
                String login = conversa.getLoginAmigo();
                String urlFotoThumb = conversa.getUrlFotoThumbAmigo();
                bundle.putSerializable("login", login);
                bundle.putSerializable("appBarImage",urlFotoThumb);
                bundle.putSerializable(Conversa.KEY, conversa);

                showWithTransition(UserActivity.class, bundle, imgFoto, getString(R.string.transition_key));
            }
        }
    }

    /**
     * Leaving goes through runnableSairDoGrupo; cancelling runs the no-op runnable.
     */
    @Override
    public void sairDoGrupo(final Conversa conversa) {
        String message = "Sair do grupo \""+conversa.grupoNome+"\"?";

        DialogUtis.alertDialogConfirm(getActivity(),
                message,
                "SAIR", runnableSairDoGrupo(conversa),
                "CANCELAR", runnableCancelar());
    }

    @Override
    public void deletarGrupo(final Conversa conversa) {
        String message = "Deletar o grupo \""+conversa.grupoNome+"\"?";

        DialogUtis.alertDialogConfirm(getActivity(),
                message,
                "SIM", onClickDeletarGrupo(conversa),
                "NÃO", runnableCancelar());
    }

    private Runnable onClickDeletarGrupo(final Conversa conversa) {
        return new Runnable() {
            @Override
            public void run() {
                startTask(taskDeletarGrupo(conversa));
            }
        };
    }

    /**
     * Uses the same service call as deleting a conversation. On success the entry is removed from
     * the shared list by equals, and the adapter is notified only if something was removed.
     */
    private Task taskDeletarGrupo(final Conversa conversa) {
        return new BaseTask() {
            boolean ok;

            @Override
            public void execute() throws Exception {
                ok = LivecomChatService.apagarConversa(conversa);
            }

            @Override
            public void updateView() {
                if (ok && conversas != null && conversas.size() > 0) {
                    boolean removed = conversas.remove(conversa);
                    if (removed) {
                        adapter.notifyCorrectItemDeleted(conversa);
                    }
                }
            }
        };
    }

    private Runnable runnableSairDoGrupo(final Conversa conversa) {
        return new Runnable() {
            @Override
            public void run() {
                // Passes false as startTask's second argument, unlike the other tasks started
                // here.
                startTask(taskSairDoGrupo(conversa), false);
            }
        };
    }

    private Runnable runnableCancelar() {
        return new Runnable() {
            @Override
            public void run() {
                // NO-OP
            }
        };
    }

    /**
     * Leaves the group on the server as the logged-in user. On success it sends a "refresh"
     * notification through the activity, removes the conversation from the list and notifies the
     * adapter; on failure it only logs.
     */
    private LivecomTask taskSairDoGrupo(final Conversa conversa) {
        return new LivecomTask() {

            boolean removidoComSucesso;

            @Override
            public void execute() throws Exception {
                super.execute();

                removidoComSucesso = LivecomChatService.sairDaConversa(getUserLogado().id, conversa.grupoId);

            }

            @Override
            public void updateView() {
                super.updateView();

                if (removidoComSucesso) {
                    getLivecomActivity().sendNotification(null, "refresh", "");
                    conversas.remove(conversa);
                    adapter.notifyCorrectItemDeleted(conversa);
                } else {
                    LogUtil.log("Erro ao tentar sair do Grupo");
                }

            }
        };
    }

    @Override
    public void onAdapterLongClick(View itemView, int position) {

    }

    @Override
    public String getTitle() {
        return getString(R.string.livecom_chat_title);
    }

    /**
     * startTask takes precedence over refresh, and both over code. The code branches run only once
     * an adapter exists, so earlier events are dropped. removeConversation removes the entry from
     * LivecomChat's list before notifying the adapter.
     */
    @Subscribe
    public void onBusUpdateUIEvent(ChatEvent.UpdateUIEvent event) {
        if (event.startTask) {
            // Atualiza a lista de conversas
            startTask(taskListConversas(false));
        }
        else if (event.refresh) {
            // Refresh forçado
            startTask(taskListConversas(true));
        } else if (adapter != null) {
            String code = event.code;
            if ("removeConversation".equals(code)) {
                Conversa conversa = event.conversa;

                LivecomChat.getInstance().removeFromList(conversa);

                adapter.notifyCorrectItemDeleted(conversa);
            } else if ("newConversation".equals(code)) {
                // Atualiza a lista.
                reloadAdapter();
            } else if ("reloadList".equals(code)) {
                reloadAdapter();
            }
        }
    }


    @Override
    public void onNotificationReceived(String id, String acao, String value) {
        // Only read-receipt notifications go on; for them the id is the conversation id, and the
        // matching conversation's last message is marked with the blue double check and its
        // progress reset to 0.
        super.onNotificationReceived(id, acao, value);

        // Other notifications (posts, refresh) carry no conversation id.
        if (!StringUtils.equals(acao, "notificationLerMensagem")) {
            return;
        }

        Conversa conversa = null;
        // The id is parsed as a long and compared against each conversation id.
        Long idLong = Long.parseLong(id);
        for (Conversa c : conversas) {
            if (c.id.longValue() == idLong.longValue()) {
                conversa = c;
                break;
            }
        }

        if (StringUtils.equals(acao, "notificationLerMensagem")) {

            // Conversa status 2 check azul
            if (conversa != null) {
                Mensagem ultimaMensagem = conversa.getLastMessage();
                ultimaMensagem.status_check_2_azul = true;
                ultimaMensagem.progress = 0;
            }
        }
    }

    @Subscribe
    public void onBustChatSystemEvent(BusEvent.ChatSystemEvent event) {
        final boolean deleteConversa = "deleteConversa".equals(event.action);
    }

    /**
     * Checks in order: null chat goes to super; a getAll broadcast shows the sync bar; a finishing
     * activity stops; a version message opens the update dialog; with no adapter the list is
     * built. Otherwise code decides. Only pingOk, typing, refresh, userStatus and c2A return true.
     * "msg" hides the sync progress, and it, "msgs" and unknown codes fall through to a redraw
     * skipped while syncing.
     */
    @Override
    public boolean onBroadcastChat(Bundle data, ChatVO chat) {
        if(chat==null) {
            return super.onBroadcastChat(data, chat);
        }
        if (data.getBoolean("getAll")) {
            // Start Get All
            showProgressGetAll();
            return false;
        }

        if (getActivity().isFinishing()) {
            return false;
        }
        if (chat.mensagemControleVersao != null) {
            mensagemControleVersao = chat.mensagemControleVersao;
            AtualizarVersaoDialogFragment.show(getSupportFragmentManager(), chat.mensagemControleVersao, this);
            return false;
        }

        // Before any adapter exists, the list is taken from the LivecomChat instance and
        // setAdapter runs in reload mode. When the list is not empty and no adapter exists yet,
        // that mode builds a new one.
        if (adapter == null) {
            // Atualiza a lista de conversas
            conversas = LivecomChat.getInstance().getConversas();

            setAdapter(true);
        } else {
            String code = chat.code;
            if ("pingOk".equals(code)) {
                toast("Ping OK:" + chat.online);
                return true;
            } else if ("typing".equals(code)) {
                // Each typing event marks the row now and schedules its own clear 3000 ms later
                // through handlerCancellIsTyping.
                Message msg = new Message();
                Long conversaId = chat.conversaId;
                Conversa c = LivecomChat.getInstance().getConversaById(conversaId);
                msg.obj = c;
                handlerCancellIsTyping.sendMessageDelayed(msg, 3000);
                adapter.notifyCorrectItemChangedFromConversa(conversaId);
                return true;
            } else if (!"msgs".equals(code)) {
                // Nao reseta badges se nao for msg.
                if ("msg".equals(code)) {
                    // Remove do xml o textview "Sincronizando Mensagens"
                    hideProgress();
                }
                else if ("refresh".equals(code)) {
                    // Refresh forçado
                    getLivecomActivity().startTaskDialog(taskListConversas(true), R.string.msg_refresh_chat, true);
                    return true;
                }
                else if ("accessDenied".equalsIgnoreCase(code)) {
                    // Faz reset.
                    startTask(taskListConversas(true));
                    return false;
                }
                else if ("userStatus".equalsIgnoreCase(code)) {
                    // userStatus redraws by the sender's identity, c2A below by conversation id.
                    adapter.notifyCorrectItemChanged(chat.from);
                    return true;
                }
                else if ("c2A".equalsIgnoreCase(code)) {
                    adapter.notifyCorrectItemChangedFromConversa(chat.conversaId);
                    return true;
                }
            }

            if (!syncing) {
                reloadAdapter();
            }
        }

        return false;
    }

    /**
     * The sync bar also hides itself 15 seconds later through dispatchSwipeDismiss.
     */
    private void showProgressGetAll() {
        showView(R.id.progressSync);

        dispatchSwipeDismiss();
    }

    private void hideProgressGetAll() {
        goneView(R.id.progressSync);
    }
    /**
     * Bus events may come from any thread, so all UI work is posted to the UI thread. START sets
     * syncing at once on the calling thread, so onBroadcastChat stops redrawing before the dialog
     * appears. UPDATE moves the dialog to idx + 1, so idx 0 of max 20 shows 1/20. FINISH hides the
     * progress; FINISH_AND_REFRESH also reloads the list reusing the adapter.
     */
    @Subscribe
    public void onBusSyncChat(final BusEvent.SyncChat event) {

        if(event.status == BusEvent.SyncChat.SyncStatus.START) {
            syncing = true;

            ThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    showProgressGetAll();

                    String msg = getString(R.string.msg_sync_chat);
                    progressSyncChat = new ProgressDialog(getContext());
                    progressSyncChat.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressSyncChat.setMax(event.max);
                    progressSyncChat.setCancelable(true);
                    progressSyncChat.setTitle("");
                    progressSyncChat.setMessage(msg);
                    progressSyncChat.show();
                }
            });

            return;
        }
        if(event.status == BusEvent.SyncChat.SyncStatus.UPDATE) {
            ThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressGetAll();
                    // The dialog may already be gone when a late UPDATE arrives after
                    // hideProgress.
                    if (syncing && progressSyncChat != null) {
                        progressSyncChat.setProgress(event.idx + 1);
                    }
                }
            });

            return;
        }

        if(event.status == BusEvent.SyncChat.SyncStatus.FINISH) {
            ThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
        }

        if(event.status == BusEvent.SyncChat.SyncStatus.FINISH_AND_REFRESH) {
            ThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    startTask(taskListConversas(false, true));
                }
            });
        }
    }

    /**
     * Ends a sync: hides the bar, dismisses and drops the dialog, and clears syncing so broadcasts
     * redraw the list again.
     */
    private void hideProgress() {
        hideProgressGetAll();

        // Fecha o progress de sync
        ProgressDialogUtils.dismiss(getActivity(), progressSyncChat);

        progressSyncChat = null;

        syncing = false;
    }

    /**
     * Tira o progress apos um tempo.
     */
    private void dispatchSwipeDismiss() {
        // Hides the bar after 15 000 ms regardless of whether a sync is still running.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressGetAll();
            }
        }, 15 * 1000);
    }

    /**
     * Does nothing without an adapter or attached activity. Otherwise it posts the badge total,
     * redraws on the UI thread unless the list is scrolling, and toggles the empty placeholder.
     */
    private void reloadAdapter() {
        if (adapter == null || getActivity() == null) {
            return;
        }
        postBadgesToMural();
        if (!scrolling) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        if (ListUtils.isEmpty(conversas)) {
            showView(R.id.naoHaConversas);
        } else {
            goneView(R.id.naoHaConversas);
        }
    }

    /**
     * Postar Badges No livecom No Mural.
     */
    private void postBadgesToMural() {
        // Update badges do MuralFragment
        long countBadgesChat = 0;
        if (ListUtils.isNotEmpty(conversas)) {
            synchronized (conversas) {
                for (int i = 0; i < conversas.size(); i++) {
                    Conversa c = conversas.get(i);

                    long badge = c.getBadges();
                    countBadgesChat += badge;
                }
            }
        }
        BusEvent.BadgesEvent e = new BusEvent.BadgesEvent(-1L, countBadgesChat);
        postBus(e);
    }

    @Subscribe
    public void onBusChatSocketEvent(ChatEvent.ChatSocketEvent event) {
        // Any socket state change recolors the status bar from LivecomChat's current status.
        setChatStatusBarColor(LivecomChat.getInstance().getStatusColor());
    }

    /**
     * Cor da barra de status.
     */
    public void setChatStatusBarColor(int color) {
        View chatStatusBar = findViewById(R.id.chatStatusBar);

        ViewUtils.setBackgroundColor(chatStatusBar, color);
    }

    /**
     * With network the offline header hides and the chat restarts, unless onResume is still
     * starting it. Without network the socket is closed and the list redrawn.
     */
    @Override
    public void onConnectionChanged(boolean cel3gOn, boolean wifiOn) {
        boolean hasNetwork = cel3gOn || wifiOn;
        setHeaderConexao(hasNetwork);
        if (hasNetwork) {
            if (!starting) {
                // Se ja esta tentando reconectar nao precisa reconectar.
                startChat(false);
            }
        } else {
            LivecomChat.getInstance().close();

            // Atualiza a lista para mostrar barra de status offline.
            reloadAdapter();
        }
    }

    /**
     * Cor da barra de status.
     */
    private void setHeaderConexao(boolean hasNetwork) {
        if (hasNetwork) {
            // Esconder barra de status offline.
            goneView(R.id.layoutSemConexao);
            setChatStatusBarColor(LivecomChat.getInstance().getStatusColor());
        } else {
            // Barra de status offline.
            setChatStatusBarColor(R.color.chat_socket_status_1_offline);
            showView(R.id.layoutSemConexao);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus and tells LivecomChat that neither the list nor any
        // conversation is open.
        super.onDestroy();

        unregisterBus(this);

        LivecomChat.getInstance().setChatListOpen(false);
        LivecomChat.getInstance().setConversa(null);
    }

    @Override
    public void onAtualizarVersaoDialogPositiveClick(MensagemControleVersao mensagemLogin) {
        // Opens the stored version message's link in a browser when the dialog's message carries a
        // link.
        if (mensagemLogin.link != null) {
            BrowserUtils.openUrl(getContext(), mensagemControleVersao.link);
        }
    }

    @Override
    public void onAtualizarVersaoDialogNegativeClick(MensagemControleVersao mensagemLogin) {
        // Declining a message flagged isImpeditivo closes the host activity.
        if (mensagemLogin.isImpeditivo()) {
            getLivecomActivity().finish();
        }
    }


    /**
     * Replaces the shared list with the one returned by ChatUtils.markAllConversasAsRead, gives it
     * to the adapter, then reloadAdapter recounts badges and redraws before the toast.
     */
    private Task taskMarkAllAsRead() {
        return new LivecomTask() {
            @Override
            public void execute() throws Exception {
                conversas = ChatUtils.markAllConversasAsRead();
            }

            @Override
            public void updateView() {
                if (adapter != null) {
                    adapter.setConversas(conversas);
                }
                reloadAdapter();
                toast("Conversas lidas com sucesso.");
            }
        };
    }

}
