/*
 * Chat screen for a single conversation. onCreate reads the launch extras: a NotificationVO or a
 * pushId marks a notification as clicked, a User or a Conversa fills the toolbar name and picture,
 * and the whole bundle becomes the ChatFragment's arguments. The static show helpers build that
 * bundle. show refuses to open when offline and the conversation is not stored locally;
 * showWithUser adds the user and can reuse an instance at the top of the stack. A launch from a
 * notification makes finish ask the application to navigate to the Chat menu item. The toolbar
 * setters post their work to the UI thread, so they can be called from other threads.
 */
package br.lanvevo.livecom.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.chat.LivecomChat;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.fragment.ChatFragment;
import br.lanvevo.livecom.domain.NotificationVO;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.LivecomPushHelper;
import br.lanvevo.utils.AlertUtils;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.view.CircleImageView;

import com.squareup.picasso.Picasso;

public class ChatUserActivity extends LivecomActivity {

    public static final String FLAG_OPEN_EDIT_GRUPO = "FLAG_OPEN_EDIT_GRUPO";
    ChatFragment chatFragment;
    private NotificationVO notification;
    private TextView tNome;
    private CircleImageView imgFoto;
    private TextView tToolbarStatus;

    // Se veio pelo clique da notification
    private boolean fromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_user);

        // toolbar
        setupToolbar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();

        tNome = (TextView) findViewById(R.id.tNome);
        imgFoto = (CircleImageView) findViewById(R.id.imgFoto);
        tToolbarStatus = (TextView) findViewById(R.id.tStatus);

        // Shared-element transitions match views by this name, so it has to equal the name used on
        // the launching side.
        ViewCompat.setTransitionName(
                imgFoto,
                getString(R.string.transition_key)
        );


        // With no extras none of the steps below run, and that includes adding the fragment, so
        // the container stays empty.
        if (bundle != null) {
            // Novo push
            notification = (NotificationVO) bundle.getSerializable("notification");
            if (notification != null) {
                // Seta o nome já com o push recebido
                setToolbarNome(notification.nomeUsuario);
                startTaskClicouNotificacao(getContext(), notification.pushId);
            }

            String push_id = bundle.getString("pushId");
            if (StringUtils.isNotEmpty(push_id)) {
                startTaskClicouNotificacao(getContext(), push_id);

                // Defaults to 0 when the extra is missing, and removePushId then receives 0.
                long conversaId = bundle.getLong("conversaId", 0);
                LivecomChat.getInstance().removePushId(conversaId);
            }

            // Se veio pelo clique da notification
            fromNotification = bundle.getBoolean("fromNotification", false);

            final User u = (User) bundle.getSerializable("user");

            // A user takes precedence over a Conversa, so with both present the conversation's
            // name and group image are ignored.
            if (u != null) {
                setToolbarNome(u.nome);
                setToolbarImg(u.urlFotoUsuario, R.drawable.placeholder_usuario);
            } else {
                Conversa c = (Conversa) bundle.getSerializable(Conversa.KEY);
                if (c != null) {
                    if (c.isGrupo()) {
                        // Only group chats get a placeholder here; a private chat keeps the image
                        // the layout gives imgFoto.
                        setToolbarImg(R.drawable.placeholder_grupo);
                        setToolbarNome(c.grupoNome);
                    } else {
                        // conversa privada
                        setToolbarNome(c.getNomeAmigo());
                    }
                }
            }

            // Only on a first creation; on recreation the fragment manager restores the existing
            // fragment, and chatFragment stays null in that case.
            if(savedInstanceState == null){
                chatFragment = new ChatFragment();
                chatFragment.setArguments(bundle);

                addFragment(this, chatFragment, R.id.container);
            }
        }
    }


    private void startTaskClicouNotificacao(Context context, String push_id) {
        String tipo = "2";// tipo chat
        LivecomPushHelper.startTaskClicouNotificacao(context, push_id, tipo);
    }

    public void setToolbarStatus(int msg) {
        tToolbarStatus.setText(msg);
    }

    public void setToolbarStatus(String msg) {
        tToolbarStatus.setText(msg);
    }

    public void setToolbarNome(final String nome) {
        // Null or empty names are ignored, so a name already set, for example from the
        // notification, stays when a later call passes an empty one.
        if (StringUtils.isNotEmpty(nome)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tNome.setText(nome);
                }
            });
        }
    }

    public void setToolbarImg(final int imgResId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Picasso loads the image asynchronously and sets it into imgFoto when it is
                // ready.
                Picasso.with(getContext()).load(imgResId).into(imgFoto);
            }
        });
    }

    public void setToolbarImg(final String url, final int placeHolder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Picasso.with(getContext()).load(url).placeholder(placeHolder).into(imgFoto);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_chat_user, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean b = super.onPrepareOptionsMenu(menu);
        AndroidUtils.isDevelopmentDevice();
        return b;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.action_chat_developer_options) {

            show(DeveloperOptionsActivity.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActionBarHomePressed() {
        onBackPressed();
    }

    @Override
    public void finish() {
        if (fromNotification) {
            // voltar para chats ao finalizar
            LivecomApplication.getInstance().setNavigateToItemMenu("Chat");
        }
        super.finish();
    }

    public static boolean show(LivecomActivity activity, Conversa c, Bundle b) {
        boolean isNetWorkAvailable = AndroidUtils.isNetworkAvailable();
        // The local table is checked only when offline and a conversation is given. For example,
        // offline with a conversation id that is not stored, the method shows an alert and returns
        // false without opening anything.
        if (!isNetWorkAvailable && c != null) {
            boolean conversaCarregada = SqlUtils.get(Conversa.class, c.id) != null;
            if (!conversaCarregada) {// se nao tiver a conversa no offline, sai
                AlertUtils.alert(activity, R.string.erro_offline_conversa_not_found);
                return false;
            }
        }

        // b must be non-null when c is given, because the conversation is stored into it before
        // the launch.
        if (c != null) {
            b.putSerializable(Conversa.KEY, c);
        }

        activity.show(ChatUserActivity.class, b);

        return true;
    }

    public static boolean showWithUser(LivecomActivity activity, User user) {
        return showWithUser(activity, user, new Bundle());
    }

    public static boolean showWithUser(LivecomActivity activity, User user, Bundle b) {
        return showWithUser(activity, user, b, false);
    }

    public static boolean showWithUser(LivecomActivity activity,
                                       User user, Bundle b, boolean singleTop) {
        // Writes the user into the caller's bundle, which then becomes the intent extras.
        b.putSerializable("user", user);

        Intent intent = new Intent(activity, ChatUserActivity.class);
        intent.putExtras(b);
        // With SINGLE_TOP, an instance already at the top of the task receives the intent instead
        // of a new instance being created.
        if (singleTop) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);

        // Unlike show, this method does no offline check and always returns true.
        return true;
    }
}
