/*
 * Lists the user's notifications from LivecomServiceV2 in a RecyclerView with pull-to-refresh and
 * endless scrolling. Taps, long presses and dialog choices become navigation, mark-as-read calls,
 * or answers to group and friendship requests. Each server call runs in a Task: execute fills a
 * field, and updateView applies it to the shared notifications list and adapter. The fragment
 * registers on the event bus in onCreate and unregisters in onDestroy. It posts UpdateUIEvent to
 * change badges, and on incoming update or push events it either updates one loaded row or reloads
 * the list.
 */
package br.lanvevo.livecom.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import br.lanvevo.livecom.activity.DetalheNotificacaoActivity;
import br.lanvevo.livecom.activity.GruposActivity;
import br.lanvevo.livecom.activity.MainActivity;
import br.lanvevo.livecom.activity.PostActivity;
import br.lanvevo.livecom.activity.UserActivity;
import br.lanvevo.livecom.adapters.NotificationAdapter;
import br.lanvevo.livecom.domain.NotificationVO;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.AlertUtils;
import br.lanvevo.view.EndlessScrollViewListener;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.NotificationUtil;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.ThreadUtils;
import br.lanvevo.utils.ToastUtils;

import com.squareup.otto.Subscribe;

import java.util.List;

public class NotificationsFragment extends LivecomFragment implements NotificationAdapter.OnClick {

    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    /**
     * Holds the list loaded by taskListNotificacoes and is replaced on every reload.
     * findNotificationIdx and the mark-all task walk it, and its indexes are used as adapter
     * positions.
     */
    private List<NotificationVO> notifications;

    /**
     * The row spinner of the last long-pressed item. OnLongClickNotification sets it and a normal
     * tap clears it. taskMarkAsRead shows and hides it only when it is not null.
     */
    private ProgressBar progressBarItemClicked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterBus in onDestroy, so bus events keep arriving for the fragment's
        // whole life, not just while a view exists.
        registerBus(this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        setupRecyclerView(view, recyclerView, onRefresh());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is loaded yet, so returning to the screen keeps the current
        // list. The tracking event is sent on every resume.
        if (ListUtils.isEmpty(notifications)) {
            startTask(taskListNotificacoes(), R.id.progress);
        }

        getBaseActivity().trackEvent(
                "livecom", "notifications", User.getUserLogin());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_activity_notificacoes, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_ler_todas) {
            // Marking all as read needs the network. Offline, the user only gets an alert and no
            // task starts.
            if (AndroidUtils.isNetworkAvailable()) {
                startTask(taskMarkAllAsRead(), R.id.progress);
            } else {
                alert(R.string.read_msg_online_required_notifications);
            }
        }
        return true;
    }

    protected Task taskListNotificacoes() {
        return new LivecomTask() {
            @Override
            public void execute() throws Exception {
                goneView(R.id.tNoResults);

                // Always fetches page 0, so a reload replaces any pages added by endless scrolling
                // and starts over.
                notifications = LivecomServiceV2.getNotifications(0, true);
            }

            @Override
            public void updateView() {
                super.updateView();

                if(ListUtils.isNotEmpty(notifications)) {
                    // When every loaded notification is already read, badges elsewhere are reset
                    // to zero.
                    boolean allRead = checkIfAllNotAreRead(notifications);
                    if(allRead) {
                        postBus(new BusEvent.UpdateUIEvent(BusEvent.UpdateUIEvent.SET_BADGES_TO_ZERO));
                    }

                    recyclerView.setVisibility(View.VISIBLE);
                    // The adapter is built once and reused. Later loads pass it the new list
                    // instead of setting a new RecyclerView adapter.
                    if (adapter == null) {
                        adapter = new NotificationAdapter(getBaseActivity(), notifications, NotificationsFragment.this);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setList(notifications);
                    }

                    // EndlessScroll
                    addEndlessScrollViewListener(recyclerView, notifications, new EndlessScrollViewListener.Callback() {
                        @Override
                        public List onScrollGetNextList(int page) throws Exception {
                            return LivecomServiceV2.getNotifications(page, false);
                        }

                        @Override
                        public void onScrollFinished() {

                        }
                    }, false, adapter);
                } else {
                    // An empty or missing result shows the no-results text and hides the list.
                    showView(R.id.tNoResults);
                    hideView(recyclerView);
                }
            }
        };
    }

    /**
     * position is the adapter row to refresh. A value of -1, as passed from showGrupo and
     * showPerfilUsuario, refreshes the whole list instead.
     */
    public Task taskMarkAsRead(final NotificationVO notificationClicada, final int position) {
        return new LivecomTask() {
            boolean ok;

            @Override
            public void preExecute() throws Exception {
                super.preExecute();
                if(progressBarItemClicked!=null) {
                    progressBarItemClicked.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void execute() throws Exception {
                ok = LivecomServiceV2.markAsRead(notificationClicada);
            }

            @Override
            public void updateView() {
                // The read flag follows the server result. False undoes the early change made in
                // onclickAlertNotification. True also tells listeners to update the badges for
                // this notification.
                if (!ok) {
                    notificationClicada.lida = false;
                    ToastUtils.toast(getBaseActivity(), R.string.notificacao_erro);
                } else {
                    notificationClicada.lida = true;
                    postBus(new BusEvent.UpdateUIEvent(notificationClicada, BusEvent.UpdateUIEvent.UPDATE_BADGES));
                }

                if (position >= 0) {
                    adapter.notifyItemChanged(position);
                } else {
                    adapter.notifyDataSetChanged();
                }
                if(progressBarItemClicked!=null) {
                    progressBarItemClicked.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onError(Throwable e) {
                // A thrown error also sets the flag back to unread and redraws the whole list,
                // whatever position was given.
                notificationClicada.lida = false;
                adapter.notifyDataSetChanged();
                if(progressBarItemClicked!=null) {
                    progressBarItemClicked.setVisibility(View.GONE);
                }
                return super.onError(e);
            }
        };
    }

    private Task taskMarkAllAsRead() {
        return new LivecomTask() {
            boolean ok;

            @Override
            public void execute() throws Exception {
                ok = LivecomServiceV2.markAllAsRead();
            }

            @Override
            public void updateView() {
                // Nothing changes locally when the server reports failure. On success every loaded
                // item is flagged read, system notifications are cancelled and badges go to zero.
                if (ok) {
                    if (notifications != null) {
                        for (NotificationVO n : notifications) {
                            n.lida = true;
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    NotificationUtil.cancellAll(getContext());
                    postBus(new BusEvent.UpdateUIEvent(BusEvent.UpdateUIEvent.SET_BADGES_TO_ZERO));
                    snack(getView(), "Todas as mensagens foram lidas!");
                }
            }
        };
    }

    /**
     * Returns true for an empty list, though taskListNotificacoes calls it only with a non-empty
     * one. Example: read flags [true, false] stop at the second item and give false.
     */
    private boolean checkIfAllNotAreRead(List<NotificationVO> notifications) {
        for (NotificationVO n : notifications) {
            if (!n.lida) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void OnClickNotification(NotificationVO notification, int position) {
        // A normal tap clears any spinner left from a long press, so mark-as-read calls started
        // from here show no row progress.
        progressBarItemClicked = null;
        Bundle args = new Bundle();
        // The checks run in this order and the first match wins. A MENSAGEM notification opens the
        // chat even if it has a postId, and a group notification with a postId opens the post
        // rather than the group.
        if (StringUtils.equalsIgnoreCase(notification.tipo, "MENSAGEM")) {
            MainActivity.showChat(getBaseActivity());

        } else if (notification.postId != null) {
            args.putSerializable("notification", notification);
            args.putSerializable("postId", notification.postId);
            show(PostActivity.class, args);

        } else if (notification.isTipoGrupo()) {
            // A group invitation that needs an answer opens the accept/decline dialog. Other group
            // notifications mark the item read and open the group.
            if(notification.isGrupoParticipar()){

                createDialogAceitarNoGrupo(notification);

            } else {
                showGrupo(notification);
            }
        } else if (notification.isSolicitouAmizade()) {
            createDialogAceitarAmizade(notification);

        } else if (notification.isAmizade()) {
            showPerfilUsuario(notification);
        } else {
            alert(R.string.sem_permissao);
        }
    }

    @Override
    public void OnLongClickNotification(final NotificationVO notificationVO, final int position, ProgressBar progressBar) {
        // The long-pressed row's progress bar is kept in a field. Later taskMarkAsRead calls use
        // it until a normal tap clears it.
        progressBarItemClicked = progressBar;
        // Friend requests and group join requests get their own answer dialogs. Every other kind
        // gets a generic list whose labels come from the notification itself.
        if (notificationVO.isSolicitouAmizade()){
            createDialogAceitarAmizade(notificationVO);

        } else if(notificationVO.isGrupoParticipar()){
            createDialogAceitarNoGrupo(notificationVO);

        } else {
            final String[] itemsDialog = notificationVO.getItemsDialogNotification();
            AlertUtils.alertListDialog(getBaseActivity(), itemsDialog,
                    onclickAlertNotification(itemsDialog, notificationVO, position));
        }
    }

    private void createDialogAceitarNoGrupo(final NotificationVO notificationVO) {
        final String[] itemsDialog = notificationVO.getItemsDialogAceitarNoGrupo();
        AlertUtils.alertListDialog(getBaseActivity(), itemsDialog,
                onclickAlertNotificationGrupo(itemsDialog, notificationVO));
    }

    private void createDialogAceitarAmizade(final NotificationVO notificationVO) {
        final String[] itemsDialog = notificationVO.getItemsDialogAmizade();
        AlertUtils.alertListDialog(getBaseActivity(), itemsDialog,
                onclickAlertNotificationAmizade(itemsDialog, notificationVO));
    }

    private DialogInterface.OnClickListener onclickAlertNotificationGrupo(final String[] itemsDialog, final NotificationVO notificationVO) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (notificationVO.isGrupoParticipar()) {
                    // Choices are matched by the exact label text at the chosen index. The labels
                    // from getItemsDialogAceitarNoGrupo must read "Ver perfil", "Aceitar" or
                    // "Recusar", and any other label does nothing.
                    switch (itemsDialog[which]) {
                        case "Ver perfil":
                            showPerfilUsuario(notificationVO);
                            break;

                        case "Aceitar":
                            // Aceitar na notificacao
                            startTaskKeepAlive(taskAceitarNoGrupo(notificationVO, true));
                            break;

                        case "Recusar":
                            // Recusar na notificacao
                            startTaskKeepAlive(taskAceitarNoGrupo(notificationVO, false));
                            break;
                    }
                }
            }
        };
    }

    private DialogInterface.OnClickListener onclickAlertNotification(final String[] itemsDialog, final NotificationVO notificationVO, final int position) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (StringUtils.equalsIgnoreCase(itemsDialog[which], "Marcar como lida")) {
                    // The row is marked read and redrawn before the server answers, and the
                    // confirmation toast is shown then too. If the call fails, taskMarkAsRead's
                    // updateView or onError sets it back to unread.
                    startTaskKeepAlive(taskMarkAsRead(notificationVO, position), false);

                    notificationVO.lida = true;
                    adapter.notifyItemChanged(position);

                    ToastUtils.toast(getBaseActivity(), R.string.notificacao_lida_ok);
                } else {
                    // Any label other than "Marcar como lida" (compared ignoring case) opens the
                    // detail screen.
                    showDetalheNotificacao(notificationVO);
                }
            }
        };
    }

    private DialogInterface.OnClickListener onclickAlertNotificationAmizade(final String[] itemsDialog, final NotificationVO notificationVO) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (notificationVO.isSolicitouAmizade()) {
                    // Uses the same exact-label matching as the group dialog, with "Conectar" as
                    // the accept label.
                    switch (itemsDialog[which]) {
                        case "Ver perfil":
                            showPerfilUsuario(notificationVO);
                            break;

                        case "Conectar":
                            // Aceitar amizade na notificacao
                            startTaskKeepAlive(taskAceitarAmizade(notificationVO, true));
                            break;

                        case "Recusar":
                            // Recusar amizade na notificacao
                            startTaskKeepAlive(taskAceitarAmizade(notificationVO, false));
                            break;
                    }
                }
            }
        };
    }

    private Task taskAceitarNoGrupo(final NotificationVO notificationVO, final boolean aprovar) {
        return new BaseTask() {
            String mensagem;

            @Override
            public void execute() throws Exception {
                mensagem = LivecomServiceV2.aceitarNoGrupo(notificationVO, aprovar);
            }

            @Override
            public void updateView() {
                // A non-empty reply message counts as success. It is shown to the user, the item
                // is marked read, and badges are updated. Without a message, a generic no-response
                // text is shown and the item stays as it was.
                if(StringUtils.isNotEmpty(mensagem)){
                    snack(getView(), mensagem);
                    notificationVO.lida = true;
                    adapter.notifyDataSetChanged();

                    postBus(new BusEvent.UpdateUIEvent(notificationVO, BusEvent.UpdateUIEvent.UPDATE_BADGES));
                } else {
                    snack(getView(), R.string.servidor_nao_respodeu_verifique_conexao);
                }
            }
        };
    }


    private Task taskAceitarAmizade(final NotificationVO notificationVO, final boolean aprovar) {
        return new BaseTask() {
            String mensagem;

            @Override
            public void execute() throws Exception {
                mensagem = LivecomServiceV2.aceitarAmizade(notificationVO, aprovar);
            }

            @Override
            public void updateView() {
                // Same success rule as taskAceitarNoGrupo: only a non-empty message from the
                // server marks the item read.
                if(StringUtils.isNotEmpty(mensagem)){
                    snack(getView(), mensagem);
                    notificationVO.lida = true;
                    adapter.notifyDataSetChanged();

                    postBus(new BusEvent.UpdateUIEvent(notificationVO, BusEvent.UpdateUIEvent.UPDATE_BADGES));
                } else {
                    snack(getView(), R.string.servidor_nao_respodeu_verifique_conexao);
                }
            }
        };
    }

    @Subscribe
    public void onBusUpdateUI(BusEvent.UpdateUIEvent event) {
        int code = event.code;

        // Badge resets carry no list change for this screen, so they are ignored. This fragment
        // posts them itself after loading or marking all as read.
        if (code == BusEvent.UpdateUIEvent.SET_BADGES_TO_ZERO){
            return;
        }

        // atualiza a notificacao na lista, se ja estiver carregada
        if (event.notification != null) {
            NotificationVO notification = event.notification;
            // If the event's notification is already in the loaded list, it is merged into that
            // entry with copyFrom and only its row is redrawn. Any other event falls through to a
            // full reload of page 0.
            int idx = findNotificationIdx(notification);
            if (idx > -1) {
                NotificationVO n = notifications.get(idx);
                n.copyFrom(notification);

                adapter.notifyItemChanged(idx);
                return;
            }
        }

        startTask(taskListNotificacoes());
    }

    @Subscribe
    public void onBusPushNotificationReceived(BusEvent.PushNotificationEvent event) {
        if (event.notification != null) {
            // The reload is posted to the UI thread, so the task starts there whatever thread
            // delivered the push event. Events without a notification are ignored.
            ThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    startTask(taskListNotificacoes());
                }
            });
        }
    }

    /**
     * Matches by id value, not by object. Example: with loaded ids 5, 9 and 12, a notification
     * with id 9 gives index 1. A null list, a notification with a null id, or no match gives -1.
     */
    private int findNotificationIdx(NotificationVO notification) {
        if (notifications != null && notification != null) {
            int i = 0;
            for (NotificationVO n : notifications) {
                if (notification.id != null) {
                    if (n.id.longValue() == notification.id.longValue()) {
                        return i;
                    }
                }
                i++;
            }
        }
        return -1;
    }

    private SwipeRefreshLayout.OnRefreshListener onRefresh() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 0 and uses the swipe container as the progress
                // indicator.
                startTask(taskListNotificacoes(), R.id.swipe_container);
            }
        };
    }

    private void showDetalheNotificacao(NotificationVO notificationVO) {
        Bundle args = new Bundle();
        args.putSerializable("notification", notificationVO);
        show(DetalheNotificacaoActivity.class, args);
    }

    private void showPerfilUsuario(NotificationVO notificationVO) {
        // Only friendship notifications are marked read on the way to the profile. The profile
        // opens for any notification type, using its loginUsuario.
        if (notificationVO.isAmizade()) {
            startTaskKeepAlive(taskMarkAsRead(notificationVO, -1), false);
        }
        Bundle args = new Bundle();
        args.putSerializable("login", notificationVO.loginUsuario);
        show(UserActivity.class, args);
    }

    private void showGrupo(NotificationVO notification) {
        // Marca como lida
        startTaskKeepAlive(taskMarkAsRead(notification, -1), false);

        if (MainActivity.containsMenuGrupos()) {
            Bundle args = new Bundle();
            args.putBoolean("GO_TO_GRUPOS", true);
            args.putLong("grupoId", notification.grupoId);
            show(GruposActivity.class, args);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterBus(this);
    }
}
