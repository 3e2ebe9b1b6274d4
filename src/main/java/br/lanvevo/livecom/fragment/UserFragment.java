/*
 * Shows a user's profile. onCreate reads the login, a fallback User, a Conversa and two flags from
 * the arguments (only when a user is logged in), then registers on the event bus. onResume either
 * fetches the user by login through LivecomServiceV2 or, when a User is already held, draws it
 * directly. Both paths end the same way: app bar title and photo, hiding the progress view,
 * inserting the notification and personal-data card fragments, and adding the user to the recent
 * users. The options menu offers the user's posts, chat and editing own data, with visibility set
 * from params and the flags.
 */
package br.lanvevo.livecom.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.CollapsingToolbarBaseActivity;
import br.lanvevo.livecom.activity.EditarMeusDadosActivity;
import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.activity.PicassoActivity;
import br.lanvevo.livecom.activity.PostsActivity;
import br.lanvevo.livecom.activity.UserActivity;
import br.lanvevo.livecom.chat.ChatVO;
import br.lanvevo.livecom.chat.activity.ChatUserActivity;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.fragment.CardStatusChatFragment;
import br.lanvevo.livecom.domain.PostInfo;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AndroidUtils;

import com.squareup.otto.Subscribe;

/**
 * Fragmento da {@link UserActivity} activity.
 * Exibe informações do usuário.
 *
 * @see LivecomFragment
 */
public class UserFragment extends LivecomFragment {
    /**
     * Null when the caller passed a "user" object instead of a login.
     */
    public String login;
    /**
     * Passed unchanged to the notifications card and may be null.
     */
    public Conversa mConversa;
    /**
     * Comes from the arguments or from the fetch and is null until then. The app bar, menu actions
     * and cards all check for this.
     */
    public User usuario;
    private NestedScrollView nestedScrollView;
    /**
     * fromMeusDados shows the edit entry and is forwarded to the data card; fromChat hides the
     * chat entry.
     */
    private boolean fromMeusDados, fromChat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isUserLogado()) {
            // Usa o login ou, na falta dele, o objeto do usuario passado nos argumentos.
            login = getArguments().getString("login");
            if (login == null) {
                usuario = (User) getArguments().getSerializable("user");
            }
            mConversa = (Conversa) getArguments().getSerializable(Conversa.KEY);
            // Both flags default to false when the keys are absent.
            fromMeusDados = getArguments().getBoolean("FROM_MEUS_DADOS", false);
            fromChat = getArguments().getBoolean("FROM_CHAT",false);
        }

        // Registration happens whether or not a user is logged in, and onDestroy undoes it. The
        // @Subscribe method below depends on it.
        registerBus(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);

        Bundle params = getArguments();
        if (params != null) {
            // The back arrow appears only when the caller sets "showBackInActionbar" to true.
            boolean showBack = getArguments().getBoolean("showBackInActionbar", false);
            if (showBack) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }

        // A retained instance keeps usuario across activity recreation, so the next onResume takes
        // the no-fetch branch.
        setRetainInstance(true);

        // Needed so the menu callbacks below are called for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        Task t = taskGetUser();

        if (isUserLogado()) {
            // The fetch runs only when usuario is null. A user already known is shown and added to
            // the recent users list.
            if (usuario == null) {
                if (AndroidUtils.isNetworkAvailable()) {
                    // Without network no fetch starts, so the title, photo and cards are not
                    // drawn.
                    startTaskOffline(t, false);
                }
            } else {
                setAppBarInfo();
                goneView(R.id.progress);
                loadCardsContato();
                UsersRecentsFragment.addOrUpdateUserToRecentes(usuario);
            }
        }
    }

    private void setAppBarInfo() {
        LivecomActivity activity = (LivecomActivity) getActivity();
        // Title and photo are set only when usuario is loaded and the host is a
        // CollapsingToolbarBaseActivity.
        if (usuario != null && activity instanceof CollapsingToolbarBaseActivity) {
            CollapsingToolbarBaseActivity ca = (CollapsingToolbarBaseActivity) activity;

            String title = usuario.nome;
            ca.setAppBarTitle(title);
            updateFoto(ca);
        }
    }

    private void updateFoto(final CollapsingToolbarBaseActivity ca) {
        // execute is empty, so all the work of this task is in updateView.
        startTask(new BaseTask() {
            @Override
            public void execute() throws Exception {
            }

            @Override
            public void updateView() {
                // Atualiza foto
                getArguments().getString("appBarImage");
                final String urlFoto = usuario.urlFotoUsuario;
                // The same URL feeds both the app bar and the photo click handler.
                ca.setAppBarImage(urlFoto);
                ca.appBarImg.setOnClickListener(onClickFoto(urlFoto));
            }

            @Override
            public boolean onError(Throwable e) {
                return true;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated through the host activity's inflater into the menu this fragment
        // receives.
        getBaseActivity().getMenuInflater().inflate(R.menu.menu_detalhe_user, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Before usuario is loaded, every item, editar_info included, returns false and does
        // nothing.
        if (usuario == null || usuario.id == null) {
            return false;
        }

        if (id == R.id.ver_posts) {
            Bundle bundle = new Bundle();
            PostInfo postInfo = new PostInfo();
            // PostsActivity receives a PostInfo filtered by this user's id and titled with the
            // name.
            postInfo.userId = usuario.id;
            postInfo.title = usuario.nome;
            bundle.putSerializable(PostInfo.KEY, postInfo);
            show(PostsActivity.class, bundle);
        } else if (id == R.id.abrir_chat) {
            // Posts GoToChat on the bus before opening the chat, then finishes this screen.
            LivecomApplication.getInstance().getBus().post(new BusEvent.GoToChat());

            ChatUserActivity.showWithUser(getLivecomActivity(), usuario, new Bundle());
            getActivity().finish();
        } else if (id == R.id.editar_info) {
            show(EditarMeusDadosActivity.class);
            // Only this branch returns true directly; the others fall through to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        boolean hasPermissaoChat = isParamOn("app.chat.on");
        // Chat is hidden when the "app.chat.on" param is off or when the screen was opened from
        // chat.
        menu.findItem(R.id.abrir_chat).setVisible(hasPermissaoChat && !fromChat);

        User usuarioLogado = getUserLogado();
        // Without a logged-in user, ver_posts and editar_info keep the visibility they were
        // inflated with.
        if (usuarioLogado != null) {
            boolean hasPermissaoMural = usuarioLogado.isParamentroOn("app.mural.on", true);
            menu.findItem(R.id.ver_posts).setVisible(hasPermissaoMural);
            menu.findItem(R.id.editar_info).setVisible(fromMeusDados);
        }

        super.onPrepareOptionsMenu(menu);
    }

    private Task taskGetUser() {
        return new LivecomTask() {

            @Override
            public void execute() throws Exception {
                // Overwrites usuario with the fetched User; updateView then draws it.
                usuario = LivecomServiceV2.getUser(login);
            }

            @Override
            public void updateView() {
                super.updateView();

                setAppBarInfo();

                goneView(R.id.progress);

                loadCardsContato();

                // Traz o foco para o final do scroll
                if (nestedScrollView != null) nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);

                // Both onResume paths end by recording the user among the recent users.
                UsersRecentsFragment.addOrUpdateUserToRecentes(usuario);
            }

        };

    }

    private View.OnClickListener onClickFoto(final String urlFoto) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("urlThumb", urlFoto);
                // The same URL serves as both thumbnail and full image in the viewer.
                bundle.putString("url", urlFoto);
                bundle.putString("title", getNomeUsuario());

                String transitionName = getString(R.string.transition_key);
                // Assumes the host is a UserActivity, whose appBarImg is the shared element for
                // the transition.
                ImageView imgView = ((UserActivity) getActivity()).appBarImg;
                showWithTransition(PicassoActivity.class, bundle, imgView, transitionName);
            }
        };
    }

    private void loadCardsContato() {
        // The notifications card is set before the personal-data card. The notifications card may
        // be skipped.
        setSecaoNotificacoes();
        setSecaoDadosUsuario();
    }

    private void setSecaoDadosUsuario() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", usuario);
        // The flag is forwarded under "fromMeusDados", a different key from the "FROM_MEUS_DADOS"
        // argument read in onCreate.
        bundle.putBoolean("fromMeusDados", fromMeusDados);
        CardDadosUsuarioFragment cardDadosUsuarioFragment = new CardDadosUsuarioFragment();
        cardDadosUsuarioFragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace with a fixed tag means each call swaps the card instead of stacking another one.
        ft.replace(R.id.fragCardDadosUsuarioFragment, cardDadosUsuarioFragment, "CardDadosUsuarioFragment").commit();
    }

    private void setSecaoStatusChat() {
        //Verifica se Chat está ativo
        boolean hasPermissaoChat = isParamOn("app.chat.on");

        if (!hasPermissaoChat) return;

        Bundle bundle = new Bundle();
        bundle.putSerializable("user", usuario);

        // Substitui o fragment pelo seu
        CardStatusChatFragment cardStatusFragment = new CardStatusChatFragment();
        cardStatusFragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragCardStatusChatFragment, cardStatusFragment, "CardStatusChatFragment").commit();
    }

    private void setSecaoNotificacoes() {
        // SO EH EXIBIDO NO CARD DE NOTIFICACOES SE O USUARIO NAO FOR O PROPRIO USUARIO
        boolean showNotificacoes = true;

        // For example, viewing user id 15 while logged in as user 15 skips the card. The ids are
        // compared as int values.
        if (usuario == null || usuario.id.intValue() == LivecomApplication.getInstance().getUser_2().id.intValue()) {
            showNotificacoes = false;
        }

        if (!showNotificacoes) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("user", usuario);
        // The Conversa from the arguments is forwarded as is.
        bundle.putSerializable(Conversa.KEY, mConversa);

        CardNotificacoesFragment cardNotificacoesFragment = new CardNotificacoesFragment();
        cardNotificacoesFragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragCardNotificacoesFragment, cardNotificacoesFragment, "CardNotificacoesFragment").commit();

    }

    @Override
    public boolean onBroadcastChat(Bundle bundle, ChatVO chat) {
        return super.onBroadcastChat(bundle, chat);
    }

    @Override
    public String getTitle() {
        // The title is the user's name, or empty before the user is loaded.
        return getNomeUsuario();
    }

    private String getNomeUsuario() {
        // O usuario pode ainda nao ter sido carregado a partir do login
        String nomeUsuario = usuario != null ? usuario.nome : "";
        return nomeUsuario;
    }

    @Subscribe
    public void onBusAtualizarFotoUsuarioEvent(BusEvent.UpdateFotoUsuario event) {
        if (isUserLogado() && usuario != null) {
            // Copies the logged-in user's photo URL onto usuario, when it is loaded, and
            // then redraws the app bar.
            usuario.urlFotoUsuario = getUserLogado().urlFotoUsuario;
            // Redraws the title and photo from the updated usuario.
            setAppBarInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerBus in onCreate, so no events arrive after destruction.
        unregisterBus(this);
    }

}
