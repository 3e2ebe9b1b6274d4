/*
 * Shows one post in full, with its comments, and lets the user like, favourite, comment on,
 * silence, edit or delete it. onCreateView works out which post to show from a deep link, the
 * fragment arguments or the host intent, in that order. It hides all content, and onResume then
 * draws any post it was given and starts a server fetch. Each action runs as a LivecomTask whose
 * updateView redraws part of the screen from the shared fields post, listaComentarios and
 * paginaComentarios, and reports changes through the application bus and the host activity's
 * sendNotification. The fragment registers with the bus in onCreate and unregisters in onDestroy.
 */
package br.lanvevo.livecom.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import br.lanvevo.lib.layouts.FlowLayout;
import br.lanvevo.livecom.Livecom;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.ComentariosActivity;
import br.lanvevo.livecom.activity.EditarComentarioActivity;
import br.lanvevo.livecom.activity.GaleriaImagensActivity;
import br.lanvevo.livecom.activity.GruposActivity;
import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.activity.MainActivity;
import br.lanvevo.livecom.activity.NovoPostActivity;
import br.lanvevo.livecom.activity.PostActivity;
import br.lanvevo.livecom.activity.PostsActivity;
import br.lanvevo.livecom.activity.QuemCurtiuActivity;
import br.lanvevo.livecom.activity.RelatorioAudienciaActivity;
import br.lanvevo.livecom.activity.TagsActivity;
import br.lanvevo.livecom.activity.UserActivity;
import br.lanvevo.livecom.adapters.ArquivoPostAdapter;
import br.lanvevo.livecom.adapters.CommentAdapter;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.Badges;
import br.lanvevo.livecom.domain.Categoria;
import br.lanvevo.livecom.domain.Comment;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.NotificationVO;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.PostInfo;
import br.lanvevo.livecom.domain.Tag;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.livecom.domain.exceptions.LogoutException;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.AlertDialogFragment;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.livecom.utils.LivecomPushHelper;
import br.lanvevo.livecom.utils.LivecomUtils;
import br.lanvevo.livecom.utils.TextViewUtils;
import br.lanvevo.livecom.utils.WebViewUtils;
import br.lanvevo.livecom.utils.Constantes;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AlertUtils;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.BrowserUtils;
import br.lanvevo.utils.DialogUtis;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.ListViewUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.NetworkUtils;
import br.lanvevo.utils.NotificationUtil;
import br.lanvevo.utils.StringUtils;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * TaskListComments passes this fragment to each new CommentAdapter as its delegate, so the adapter
 * can drive the comment bar, scrolling, the comment gallery, comment editing, comment deletion and
 * row expansion.
 */
public class PostFragment extends LivecomFragment implements CommentAdapter.MudaBarraDelegate {

    private static final String TAG = PostFragment.class.getSimpleName();

    /**
     * Set only when the arguments carry a "notification" entry. setPost marks it read once and
     * posts a badge update for it instead of the usual post update.
     */
    private NotificationVO notification;
    /**
     * Null until a post is passed in or taskDetalhesPost fetches one, and each fetch replaces it
     * with a new object. Most click handlers return early while it is null.
     */
    public Post post;
    private WebView webViewMensagem;

    ActionBar actionBar;
    private EditText editComentario;

    /**
     * True while a comment is being sent. taskComentar clears it on success and on error, and
     * onResume also clears it.
     */
    boolean btnEnviarComentarioLocked = false;
    /**
     * Like and favourite locks ignore further taps until the running task's updateView clears
     * them.
     */
    protected boolean btnCurtirLocked;
    protected boolean btnFavoritoLocked;
    private View layoutQtdView;
    private ProgressBar barQtdViews;
    private FlowLayout flowLayoutTags;
    private LinearLayout layoutGrupos;
    /**
     * Taken from the menu in setUpMenuSilenciarPost. Until the menu has been prepared, tapping the
     * mute icon does nothing.
     */
    private MenuItem itemSilenciar;
    private ImageView imgMudo;
    /**
     * Captured in onCreateView and read by setupMenuDetalhePost to check menu flags.
     */
    Resources r;
    private ScrollView scrollView1;

    private ListView listViewArquivos;
    /**
     * Holds only the non-image attachments. setPost fills it only while it is empty, so later
     * redraws do not add duplicates. The item click listener keeps a reference to this same list.
     */
    private List<Arquivo> listArquivos = new ArrayList<>();
    private ArquivoPostAdapter adapterArquivoList;

    // id
    private Long postId;

    // Usado no ListView de comentários da task
    private ListView listView;
    /**
     * Null means comments were never loaded: onResume then reloads, and sending a comment is
     * ignored. setPost sets it to an empty list when there is nothing to fetch.
     */
    private List<Comment> listaComentarios;
    public CommentAdapter adapterComentario;

    /**
     * Read from the arguments or intent. showKeyboard focuses the comment field on resume, and
     * scrollDown makes the first comment load scroll to the end.
     */
    boolean showKeyboard;
    boolean scrollDown;

    boolean isListaFavoritos;

    /**
     * 1-based page of older comments, five per page. setPost resets it to 1, and each load-more
     * fetch passes the current value and then increments it.
     */
    private int paginaComentarios = 1;
    private Badges badges;
    private long userId;

    boolean isFromMural;
    boolean isFromNotification;
    private boolean fromDeepLink;
    /**
     * Set at the end of each onCreateView so the first onResume of that view draws and fetches
     * again. This is needed because setRetainInstance keeps listaComentarios across view
     * recreation.
     */
    private boolean viewNova;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing here lets the @Subscribe handlers receive events even while no view exists.
        LivecomApplication.getInstance().getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post, container, false);

        r = getResources();
        imgMudo = (ImageView) view.findViewById(R.id.imgMudo);

        // The action bar must be read before resetXml, which clears its title.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
        editComentario = (EditText) view.findViewById(R.id.editComentario);
        layoutGrupos = (LinearLayout) view.findViewById(R.id.layoutGrupos);
        webViewMensagem = (WebView) view.findViewById(R.id.webView);

        // When no user is logged in, only the layout is inflated. None of the widget fields are
        // set, and onResume does nothing.
        if (isUserLogado()) {

            // A deep link takes priority: when one is found, the arguments and intent extras are
            // not read at all.
            fromDeepLink = onNewIntent(getActivity().getIntent());

            if (!fromDeepLink) {
                Bundle params = getArguments();

                if (params != null) {
                    isListaFavoritos = params.getBoolean("IS_LISTA_FAVORITOS", false);
                    showKeyboard = params.getBoolean("SHOW_KEYBOARD", false);
                    scrollDown = params.getBoolean("SCROLL DOWN", false);

                    notification = (NotificationVO) params.getSerializable("notification");

                    if (notification != null) {
                        // For comment and comment-like notifications, the first comment load
                        // scrolls to the end.
                        if(notification.isComentario() || notification.isTipoLikeComentario()) {
                            scrollDown = true;
                        }

                        // In this branch postId is read from the activity intent, not from the
                        // arguments, and defaults to -1 when the extra is absent.
                        postId = getActivity().getIntent().getLongExtra("postId", -1L);
                        isFromNotification = true;
                        // Reports the click on this push to the server, passing its push id.
                        startTaskClicouNotificacao(getContext(), notification.pushId);
                        NotificationUtil.cancell(getActivity(), postId.intValue());

                        // Asks bus subscribers to refresh their UI with code 0.
                        postBus(new BusEvent.UpdateUIEvent(0));
                    } else {
                        // A post passed in from a list is drawn at once in onResume, before the
                        // server copy arrives.
                        post = (Post) params.getSerializable(Post.KEY);
                        if (post == null) {
                            // With only an id, post stays null until taskDetalhesPost fetches it.
                            // A missing id gives -1, and the notification is then not cancelled.
                            postId = params.getLong("postId", -1L);
                            if (postId > -1L) {
                                isFromNotification = true;
                                NotificationUtil.cancell(getActivity(), postId.intValue());
                            }
                        } else {
                            isFromMural = true;
                            postId = post.id;
                            NotificationUtil.cancell(getActivity(), postId.intValue());
                        }
                    }

                    // setPost uses the badges to decide whether its post update also asks for a
                    // badge refresh.
                    badges = (Badges) params.getSerializable(Badges.KEY);

                } else {

                    // Sem argumentos: lê os parâmetros da Intent
                    isListaFavoritos = getActivity().getIntent().getBooleanExtra("IS_LISTA_FAVORITOS", false);

                    showKeyboard = getActivity().getIntent().getBooleanExtra("SHOW_KEYBOARD", false);

                    scrollDown = getActivity().getIntent().getBooleanExtra("SCROLL DOWN", false);

                    post = (Post) getActivity().getIntent().getSerializableExtra(Post.KEY);

                    if (post == null) {
                        postId = getActivity().getIntent().getLongExtra("postId", -1L);
                        if (postId > -1L) {
                            isFromNotification = true;
                            NotificationUtil.cancell(getActivity(), postId.intValue());
                        }
                    } else {
                        isFromMural = true;
                        postId = post.id;
                    }
                }
            }

            TextView tTitulo = (TextView) view.findViewById(R.id.tTitulo);
            Livecom.setFont(tTitulo);

            layoutQtdView = view.findViewById(R.id.layout_qtdViews);
            barQtdViews = (ProgressBar) view.findViewById(R.id.progress_bar);
            flowLayoutTags = (FlowLayout) view.findViewById(R.id.flowLayoutTags);

            listView = (ListView) view.findViewById(R.id.listView);
            listView.setDividerHeight(0);

            listViewArquivos = (ListView) view.findViewById(R.id.listViewArquivos);
            listViewArquivos.setOnItemClickListener(onItemClickArquivo(listArquivos));

            scrollView1 = (ScrollView) view.findViewById(R.id.scrollViewLogin);

            // Seta os listeners e exibe ou não os widgets.
            User userLogado = LivecomApplication.getInstance().getUser_2();
            String usuarioLogin = null;
            if (post != null) {
                usuarioLogin = post.usuarioLogin;
            }

            // Ownership is decided once, here. When only an id was given, post is still null, so
            // usuarioLogin is null and donoDoPost is false for this view.
            boolean donoDoPost = userLogado != null && userLogado.login.equalsIgnoreCase(usuarioLogin);

            if (donoDoPost && User.hasPermissaoEditarExcluir()) {
                showView(view, R.id.layoutEngrenagem);
                setOnClickListener(view.findViewById(R.id.layoutEngrenagem), onClickEngrenagem());
            } else {
                hideView(view, R.id.layoutEngrenagem);
            }


            // The comment section is shown when the user can either write or only view comments.
            boolean hasCommentPermission = User.hasPermissaoComentar() || User.hasPermissaoVisualizarComentario();

            if (hasCommentPermission) {

                // A user who can only view comments still sees the comment button, but it has no
                // click listener.
                if (User.hasPermissaoComentar()) {
                    setOnClickListener(view.findViewById(R.id.layoutBtnComentar), onClickComentarios());
                }

                showView(view, R.id.layoutBtnComentar);

                setOnClickListener(view.findViewById(R.id.layoutCarregarMaisComentarios), onClickCarregarComentarios());
                if (User.hasPermissaoComentar()) {
                    showView(view, R.id.layoutBarraComentario);
                    setOnClickListener(view.findViewById(R.id.tEnviarMensagem), onClickEnviarComentario());
                    setOnClickListener(view.findViewById(R.id.tCancelarEdicaoComentario),
                            onClickCancelarEdicaoComentario());
                } else {
                    // Cleared so that onResume does not focus a comment bar that is gone.
                    showKeyboard = false;
                    goneView(view, R.id.layoutBarraComentario);
                }

            } else {
                showKeyboard = false;
                goneView(view, R.id.layoutBtnComentar);
                goneView(view, R.id.layoutBarraComentario);
                goneView(view, R.id.layoutCarregarMaisComentarios);
            }

            // The like permission also governs the favourite star. Without it both are hidden and
            // the spacers around the gear are swapped.
            boolean hasLikePermission = User.hasPermissaoLike();

            if (hasLikePermission) {

                view.findViewById(R.id.layoutBtnCurtir).setVisibility(View.VISIBLE);
                view.findViewById(R.id.imgFavorito).setVisibility(View.VISIBLE);
                setOnClickListener(view.findViewById(R.id.layoutBtnCurtir), onClickCurtir());
                setOnClickListener(view.findViewById(R.id.imgFavorito), onClickFavorito());

            } else {
                // Sem like: esconde favorito e curtir e ajusta os espaços
                view.findViewById(R.id.layoutFavorito).setVisibility(View.GONE);
                view.findViewById(R.id.layoutBtnCurtir).setVisibility(View.GONE);
                view.findViewById(R.id.espacoAntesEngrenagem).setVisibility(View.GONE);
                view.findViewById(R.id.espacoDepoisEngrenagem).setVisibility(View.VISIBLE);
            }

            setOnClickListener(view.findViewById(R.id.layoutQuemCurtiu), onClickQuemCurtiu());

            // The first two thumbnails open the gallery at their own index, 0 and 1. The "more
            // images" label opens it at index 0.
            setOnClickListener(view.findViewById(R.id.imgImagemPost), onClickImagemPost(0));
            setOnClickListener(view.findViewById(R.id.imgImagemPost2), onClickImagemPost(1));
            setOnClickListener(view.findViewById(R.id.layoutDestaque), onClickDestaque());

            setOnClickListener(view.findViewById(R.id.tMaisImagens), onClickImagemPost(0));

            // The info dialog is wired only on ten-inch tablets.
            if (AndroidUtils.isTablet10()) {
                setOnClickListener(view.findViewById(R.id.imgInfo), onClickInfo());
            }
            // Every piece of post content starts hidden, and setPost shows each piece only when
            // the post has data for it.
            resetXml(view);
            viewNova = true;
            view.findViewById(R.id.layoutEditComentario).setOnClickListener(onClickEditComentario());
        }

        // Keeps this fragment's fields when the activity is recreated, which is why viewNova
        // forces a redraw on the new view.
        setRetainInstance(true);
        return view;
    }

    /**
     * Reads the post id from the text after the last "id=" in the data string. For example,
     * "...post.htm?id=42" gives "42" and postId 42. Without "id=", lastIndexOf returns -1 and the
     * substring starts at index 2. Long.valueOf throws NumberFormatException when that text is not
     * a number. Returns true only for ACTION_VIEW intents that carry data.
     */
    protected boolean onNewIntent(Intent intent) {
        String action = intent.getAction();
        String data = intent.getDataString();

        if (Intent.ACTION_VIEW.equals(action) && data != null) {

            String replace = data.substring(data.lastIndexOf("id=") + 3);
            postId = Long.valueOf(replace);
            // Ids of 0 or more mark the screen as opened from a notification and cancel the system
            // notification keyed by the id's int value.
            if (postId > -1L) {
                isFromNotification = true;
                NotificationUtil.cancell(getActivity(), postId.intValue());
            }

            if (StringUtils.isNotEmpty(replace)) {
                return true;
            }
        }
        return false;
    }

    private void startTaskClicouNotificacao(Context context, String push_id) {
        // Passes the push id together with a fixed code to the helper that records the click.
        LivecomPushHelper.startTaskClicouNotificacao(context, push_id, "2");
    }

    /**
     * The click opens the tag screen with the whole post. The tag list parameter is not read.
     */
    private View.OnClickListener onClickListaTags(final List<Tag> listaTags) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Post.KEY, post);
                show(TagsActivity.class, bundle);
            }
        };
    }

    /**
     * Clears the tags first, so calling this on every setPost does not stack duplicates.
     * post.tagsList must be non-null, which setPost checks before calling.
     */
    private void setTags() {
        flowLayoutTags.removeAllViews();
        for (Tag tag : post.tagsList) {
            addTags(tag);
        }
    }

    private void addTags(Tag tag) {

        // Inflated without a parent and then added to the flow layout, which supplies the layout
        // params.
        View viewTags = getActivity().getLayoutInflater().inflate(R.layout.adapter_tags_post, null);
        setText(viewTags, R.id.tNomeTag, tag.nome);
        flowLayoutTags.addView(viewTags);
    }

    /**
     * Opens the detail dialog with the current post, and does nothing before the post has loaded.
     */
    private View.OnClickListener onClickInfo() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (post == null) {
                    return;
                }

                DetalhePostInfoDialog dialog = new DetalhePostInfoDialog();
                Bundle b = new Bundle();
                b.putSerializable(Post.KEY, post);
                dialog.setArguments(b);

                dialog.show(getSupportFragmentManager(), "DialogInfo");
            }
        };
    }

    /**
     * Puts the view in its empty state: content is GONE, header texts are INVISIBLE so they keep
     * their space, and the like and comment icons stay visible.
     */
    private void resetXml(View view) {
        actionBar.setTitle("");
        webViewMensagem.setVisibility(View.GONE);
        goneView(view.findViewById(R.id.tTitulo));
        goneView(view.findViewById(R.id.tMensagem));
        goneView(view.findViewById(R.id.layoutQuemCurtiu));
        goneView(view.findViewById(R.id.imgDestaque));
        goneView(view.findViewById(R.id.layoutDestaque));
        goneView(view.findViewById(R.id.tDestaqueTitulo));
        goneView(view.findViewById(R.id.tDestaqueUrl));
        goneView(view.findViewById(R.id.imgPostAgendado));
        goneView(view.findViewById(R.id.tMaisImagens));
        goneView(view.findViewById(R.id.layoutImagens));
        goneView(view.findViewById(R.id.layoutImagemPost2));
        goneView(view.findViewById(R.id.viewPager));
        goneView(view.findViewById(R.id.imgVideoOverlay));
        goneView(view.findViewById(R.id.imgTipoPost));
        goneView(view.findViewById(R.id.layoutCarregarMaisComentarios));

        hideView(view.findViewById(R.id.tHora));
        hideView(view.findViewById(R.id.tDataCreated));
        hideView(view.findViewById(R.id.tNomeUsuario));
        hideView(view.findViewById(R.id.tNumeroDeCurtidas));
        hideView(view.findViewById(R.id.tNumeroDeComentarios));
        hideView(view.findViewById(R.id.imgFotoUsuario));

        showView(view.findViewById(R.id.imgCurtir));
        showView(view.findViewById(R.id.imgComentar));
        goneView(view.findViewById(R.id.imgBtnAnexar));
        showView(view.findViewById(R.id.listView));

        goneView(view.findViewById(R.id.layoutBarraEditarComentario));
    }

    /**
     * Tapping the edit area moves focus to the comment field, but only when online. Offline, it
     * shows a toast instead.
     */
    private View.OnClickListener onClickEditComentario() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isNetworkAvailable()) {
                    toast(R.string.msg_offline);
                    return;
                }

                if (getView() != null) {
                    getView().findViewById(R.id.editComentario).requestFocus();
                }
            }
        };
    }

    /**
     * Cancelling an in-progress comment edit is handled entirely by the adapter, which may not
     * exist yet.
     */
    private View.OnClickListener onClickCancelarEdicaoComentario() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (adapterComentario != null) {
                    adapterComentario.onClickCancelarComentarioEditado();
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title comes from the application config for the current post, and post may still be
        // null here.
        setTitle(getTitle());
        // A comment task cancelled at pause never releases the send lock.
        btnEnviarComentarioLocked = false;

        if (isUserLogado()) {
            // editComentario is set only on the logged-in path of onCreateView, which is also the
            // only case reaching here.
            if (showKeyboard) {
                editComentario.requestFocus();
                AndroidUtils.showVirtualKeyboard(getContext(), editComentario);
            }

            // The post is loaded on the first resume of each new view, or when no comment list
            // exists yet. A post
            // passed in is drawn at once from what was received, and the server fetch then redraws
            // it and also loads the comments.
            if (listaComentarios == null || viewNova) {
                viewNova = false;
                // A post that arrived only by id is not drawn here. It appears when the fetch
                // finishes.
                if (post != null) {
                    setPost(false);
                }

                // Offline, only the received copy is shown and listaComentarios stays null, so
                // sending a comment is ignored until a later load succeeds.
                if (AndroidUtils.isNetworkAvailable()) {
                    startTask(taskDetalhesPost(), R.id.progressPost);
                }
            }

            // Kept for the ver_posts menu item, which filters by the author.
            if (post != null && post.usuarioId != null) {
                userId = post.usuarioId;
            }
        }
    }

    /**
     * Fetches the post by postId in the background and replaces the post field. updateView then
     * redraws with buscaComentarios true, which also loads the comments. If postId is null, the
     * old post is redrawn unchanged.
     */
    public Task taskDetalhesPost() {
        Task taskV2 = new LivecomTask() {

            @Override
            public void execute() throws Exception {

                if (postId != null) {
                    post = LivecomServiceV2.getPost(postId.toString());
                }
            }

            @Override
            public void updateView() {
                super.updateView();
                setPost(true);
            }

            @Override
            public boolean onError(Throwable error) {
                // A null error gets the base task's default handling.
                if (error == null) {
                    return super.onError(error);
                }

                // A logout error shows the server's message. Dismissing it posts a logout event
                // and closes the activity.
                if (error instanceof LogoutException) {
                    AlertDialogFragment.show(getSupportFragmentManager(), error.getMessage(),
                            getBaseActivity(),
                            new Runnable() {

                        @Override
                        public void run() {
                            LivecomApplication.getInstance().getBus().post(new BusEvent.LogoutEvent());
                            getActivity().finish();
                        }
                    });

                    return true;
                } else {
                    getBaseActivity().finish();
                    return true;
                }
            }
        };

        return taskV2;
    }

    /**
     * Draws the whole post from the post field. buscaComentarios is true only after a server
     * fetch, and only then are comments requested. The progress view is hidden even when there is
     * no post to draw.
     */
    private void setPost(boolean buscaComentarios) {

        goneView(R.id.progress);

        if (post == null) {
            return;
        }

        if (!isUserLogado()) {
            return;
        }


        String label;
        // The tracking label is the post title, or its id when the title is empty.
        label = StringUtils.isNotEmpty(post.getTitulo()) ? post.getTitulo() : post.id.toString();

        getBaseActivity().trackEvent("livecom", "post", label);

        // Atualiza o badge.
        if (notification != null && !notification.lida) {
            notification.lida = true;
            postBus(new BusEvent.UpdateUIEvent(notification, BusEvent.UpdateUIEvent.UPDATE_BADGES));
        } else {

            // Code 4 is used unless badges are missing or total 0, in which case the code is 0.
            // Either way the post's comment badge count is zeroed first.
            int code = 4;
            if (badges == null || badges.total == 0) {
                // Não atualiza badge
                code = 0;
            }
            post.commentBadgeCount = 0L;
            // The zeroed badge count is saved locally only when the mural database flag is on.
            boolean useDatabase = AndroidUtils.getContext().getResources()
                    .getBoolean(R.bool.use_database_mural);
            if (useDatabase) {
                post.save();
            }

            postBus(new BusEvent.UpdateUIEvent(post, code));
        }

        Resources res = getContext().getResources();
        // The mute icon is shown while push is off for this post. Tapping it runs the same silence
        // task as the menu item.
        boolean showSilent = res.getBoolean(R.bool.show_silent_post) || res.getBoolean(R.bool.menu_silenciar_detalhe_post);
        if(showSilent) {
            if(post.sendPush) {
                goneView(R.id.imgMudo);
                if(imgMudo != null){
                    imgMudo.setOnClickListener(null);
                }
            } else {
                showView(R.id.imgMudo);
                if(imgMudo != null) {
                    imgMudo.setOnClickListener(onClickSilenciar());
                }
            }
        } else {
            goneView(R.id.imgMudo);
        }

        // Paging restarts at 1 after every redraw, so "load more" begins again from the newest
        // page.
        postId = post.id;
        paginaComentarios = 1;

        setTitle(getTitle());

        // These listeners capture this particular post object, and they are rebound on each draw
        // because each fetch replaces post.
        setOnClickListener(getView().findViewById(R.id.imgFotoUsuario), onClickUser(post));
        setOnClickListener(getView().findViewById(R.id.tNomeUsuario), onClickUser(post));
        setOnClickListener(getView().findViewById(R.id.flowLayoutTags), onClickListaTags(post.tagsList));

        // Barra de icones (Curtir Comentar...)
        showView(R.id.lnBtns);

        showView(R.id.divisoriaComentarios);
        // setTextView hides a view whose text is empty or "0". INVISIBLE keeps the header layout
        // stable.
        setTextView(R.id.tHora, post.timeHHmm, View.INVISIBLE);
        setTextView(R.id.tDataCreated, post.dataPubStr, View.INVISIBLE);
        setTextView(R.id.tNomeUsuario, post.usuarioNome, View.INVISIBLE);

        // With zero likes, the count view keeps the state resetXml or an earlier draw left it in.
        if (post.likeCount > 0) {
            setTextView(R.id.tNumeroDeCurtidas, String.valueOf(post.likeCount), View.INVISIBLE);
        }

        if (post.commentCount > 0) {
            setTextView(R.id.tNumeroDeComentarios, String.valueOf(post.commentCount), View.INVISIBLE);
            setTextView(R.id.tTotalComentarios, String.valueOf(post.commentCount), View.INVISIBLE);
        } else {
            goneView(R.id.tNumeroDeComentarios);
            goneView(R.id.tTotalComentarios);
        }

        setImageView(R.id.imgFotoUsuario, post.urlFotoUsuarioThumb, R.drawable.placeholder_usuario, View.INVISIBLE);
        setTextView(R.id.tTitulo, post.titulo, View.GONE);

        setCategoria();

        String mensagem = post.mensagem;

        // The message goes to the WebView from a URL when the post is a web view with a site URL.
        // Otherwise, non-empty HTML is loaded as data. Anything else is drawn as BBCode in the
        // plain text view.
        boolean isHtml = post.isHtml && StringUtils.isNotEmpty(mensagem);
        boolean isWebview = post.isWebview && StringUtils.isNotEmpty(post.urlSite);

        if (isWebview) {
            WebViewUtils.loadFromURl(webViewMensagem, post.urlSite);
        } else if (isHtml) {
            WebViewUtils.loadFromData(webViewMensagem, mensagem);
        } else {
            TextView view = (TextView) getView().findViewById(R.id.tMensagem);
            TextViewUtils.setTextBBCode(view, mensagem);
        }

        // The counter shows at most 5, the size of the first page. For example, 12 comments show
        // "5" and 3 comments show "3". The load-more row appears only above 5.
        if (post.commentCount > 0 && User.hasPermissaoVisualizarComentario()) {

            setViewCarregarComentarios(R.id.layoutCarregarMaisComentarios,
                    String.valueOf(post.commentCount));

            setTextView(R.id.tMaisXComentarios,
                    post.commentCount < 5 ? String.valueOf(post.commentCount) : String.valueOf(5),
                    View.GONE);
        }

        goneView(R.id.layoutBarraEditarComentario);

        // The group label flag is checked again inside setGrupos.
        boolean showLabelGrupos = res.getBoolean(R.bool.post_show_label_grupos);

        if (showLabelGrupos) {
            layoutGrupos.setVisibility(View.VISIBLE);

            setGrupos();
        } else {
            layoutGrupos.setVisibility(View.GONE);
        }

        User user = getUserLogado();
        // The audience bar is shown only to the post's author, when the parameter is on. For
        // example, 3 interactions of 7 gives 300/7 = 42 in integer division, so the bar shows 42.
        // Requiring total >= 1 avoids dividing by zero.
        boolean showAudienciaPost = user != null && user.isParamentroOn("app.show.audiencia.post");

        if (showAudienciaPost) {
            if (StringUtils.equals(post.usuarioLogin, user.login)) {
                if (post.audiencia != null) {
                    if (post.audiencia.total >= 1 && post.audiencia.iteracao >= 0) {
                        int porcentagemInteracoes = Math
                                .round((post.audiencia.iteracao * 100) / post.audiencia.total);

                        barQtdViews.setProgress(porcentagemInteracoes);
                        setTextView(R.id.tQtdViews,
                                "Post visto por " + Integer.toString(post.audiencia.iteracao) + " de "
                                        + Integer.toString(post.audiencia.total) + " pessoas", View.VISIBLE);
                        layoutQtdView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            layoutQtdView.setVisibility(View.GONE);
        }

        // Icon priority is task and priority together, then task, then priority. With neither, the
        // icon stays GONE from resetXml.
        boolean tarefaEprioritario = post.isPostPrioritario && post.postTask != null;
        if (tarefaEprioritario) {
            showView(R.id.imgTipoPost);
            setImage(getView(), R.id.imgTipoPost, R.drawable.icn_tarefa_e_prioritario);
        } else if (post.postTask != null) {
            showView(R.id.imgTipoPost);
            setImage(getView(), R.id.imgTipoPost, R.drawable.icn_tarefas);
        } else if (post.isPostPrioritario) {
            showView(R.id.imgTipoPost);
            setImage(getView(), R.id.imgTipoPost, R.drawable.icn_prioritarios);
        }

        // Post Agendado
        if ("agendado".equalsIgnoreCase(post.status)) {
            showView(R.id.imgPostAgendado);
            setOnClickListener(getView().findViewById(R.id.imgPostAgendado), onClickImgPostAgendado(post));
        }

        // The highlight block is shown only when show() reports that it filled the views.
        if (post.destaque != null && post.destaque.isOk()) {

            TextView tTitulo = (TextView) getView().findViewById(R.id.tDestaqueTitulo);
            TextView tSubtitulo = (TextView) getView().findViewById(R.id.tDestaqueUrl);
            ImageView imgdestaque = (ImageView) getView().findViewById(R.id.imgDestaque);

            boolean isDestaqueOk = post.destaque.show(tTitulo, tSubtitulo, imgdestaque);
            getView().findViewById(R.id.layoutDestaque).setVisibility(isDestaqueOk ? View.VISIBLE : View.GONE);
        }

        // Above two images, a label such as "4" plus the images string appears. With two or more,
        // the thumbnails at indimg1 and indimg2 are shown. With exactly one, only the first slot
        // is used.
        if (ListUtils.isNotEmpty(post.arquivos)) {
            if (post.numeroDeImagens > 2) {
                showView(R.id.layoutImagens);
                setTextView(R.id.tMaisImagens,
                        String.valueOf(post.numeroDeImagens) + getString(R.string.imagens_com_espaco),
                        View.GONE);
            }

            if (post.numeroDeImagens >= 2) {
                showView(R.id.layoutImagens);
                showView(R.id.layoutImagemPost2);
                showView(R.id.imgImagemPost);
                showView(R.id.imgImagemPost2);

                setImagemPost(post.arquivos.get(post.indimg1), R.id.imgImagemPost);
                setImagemPost(post.arquivos.get(post.indimg2), R.id.imgImagemPost2);

            } else if (post.numeroDeImagens == 1) {
                goneView(R.id.layoutImagemPost2);
                goneView(R.id.imgImagemPost2);
                showView(R.id.layoutImagens);
                showView(R.id.imgImagemPost);

                setImagemPost(post.arquivos.get(post.indimg1), R.id.imgImagemPost);
            } else {
                goneView(R.id.layoutImagens);
                goneView(R.id.layoutImagemPost2);
                goneView(R.id.imgImagemPost);
                goneView(R.id.imgImagemPost2);
            }
        }

        // Runs only while the list is empty, so a second draw does not add the same files again.
        // The list is built only when the post has more files than images, and each file whose
        // name is not an image is added.
        if (listArquivos.size() == 0) {
            if (post.arquivos.size() > 0 && post.arquivos.size() > post.numeroDeImagens) {
                listViewArquivos.setVisibility(View.VISIBLE);

                for (int j = 0; j < post.arquivos.size(); j++) {
                    boolean isImage = ImageUtil.isImage(post.arquivos.get(j).nome);
                    if (!isImage) {
                        listArquivos.add(post.arquivos.get(j));
                    }
                }

                adapterArquivoList = new ArquivoPostAdapter(getBaseActivity(), listArquivos);
                listViewArquivos.setAdapter(adapterArquivoList);
                // The list view's height must be set from its children because the whole screen
                // scrolls inside one ScrollView.
                ListViewUtils.setListViewHeightBasedOnChildren(listViewArquivos);

            } else {
                listViewArquivos.setVisibility(View.GONE);
            }
        }

        // The favourite star is drawn from the post before the host activity is told.
        if (post.isfavorito) {
            setImage(R.id.imgFavorito, R.drawable.btn_favorito_on);
        } else {
            setImage(R.id.imgFavorito, R.drawable.btn_favorito_xml);
        }

        // These helpers notify the host activity of the post's state.
        favoritaPostMural();

        // A liked post draws the active icon and a blue count. curtirPostMural below sets the same
        // icon again.
        if (post.islike) {
            setImage(R.id.imgCurtir, R.drawable.btn_curtir_on);
            setTextColor(R.id.tNumeroDeCurtidas, ContextCompat.getColor(getContext(), R.color.livecom_azul_06));
        } else {
            setTextColor(R.id.tNumeroDeCurtidas, ContextCompat.getColor(getContext(), R.color.live_grupo_06));
            setImage(R.id.imgCurtir, R.drawable.btn_curtir_xml);
        }

        // Zero likes hide the "who liked" row. One like uses the singular string, and two or more
        // use the plural.
        if (post.likeCount <= 0) {
            goneView(R.id.layoutQuemCurtiu);

            hideView(R.id.tPessoasCurtiram);
            hideView(R.id.tNumeroDeCurtidas2);
        } else {
            showView(R.id.layoutQuemCurtiu);
            showView(R.id.tPessoasCurtiram);

            setTextView(R.id.tNumeroDeCurtidas2, String.valueOf(post.likeCount), View.INVISIBLE);
            if (post.likeCount == 1) {
                setText(R.id.tPessoasCurtiram, R.string.pessoa_curtiu);
            } else {
                setText(R.id.tPessoasCurtiram, R.string.pessoas_curtiram);
            }
        }

        curtirPostMural(post);

        // The comment icon and count colour follow whether any comment exists.
        if (post.commentCount > 0) {
            setImage(R.id.imgComentar, R.drawable.btn_comentar_on);
            setTextColor(R.id.tNumeroDeComentarios, ContextCompat.getColor(getContext(), R.color.livecom_azul_06));
        } else {
            setImage(R.id.imgComentar, R.drawable.btn_comentar);
            setTextColor(R.id.tNumeroDeComentarios, ContextCompat.getColor(getContext(), R.color.live_grupo_06));
        }

        comentariosPostMural(post);

        // Tags are drawn only when the resource flag is on and the post has at least one tag.
        boolean showTags = getResources().getBoolean(R.bool.post_show_tags);
        if (showTags && post != null && post.tagsList != null && post.tagsList.size() > 0) {
            flowLayoutTags.setVisibility(View.VISIBLE);
            setTags();
        }

        // Comments are fetched only after a server load, when online and the post has comments.
        // Otherwise an empty list is set so that sending a first comment works.
        if (buscaComentarios) {
            if (AndroidUtils.isNetworkAvailable() && post.commentCount > 0) {
                startTask(TaskListComments(scrollDown), R.id.progressComentarDialog);
            } else {
                listaComentarios = new ArrayList<Comment>();
            }
        }
    }

    /**
     * Does nothing once the view is gone. GIFs load from the local file path when there is one,
     * otherwise from the URL. Other images load the smaller thumbnail and then the larger one.
     */
    private void setImagemPost(Arquivo arquivo, int resId) {

        ImageView imgView = null;
        if (getView() != null) {
            imgView = (ImageView) getView().findViewById(resId);
        }

        if (imgView != null) {
            boolean isGif = arquivo.isGif();

            if (isGif) {
                String path = StringUtils.isEmpty(arquivo.filePath) ? arquivo.url : arquivo.filePath;

                ImageUtil.loadAsGif(path, imgView, View.GONE);
            } else {

                String maiorImagem = arquivo.getMaiorThumb(AndroidUtils.getContext());
                String menorImagem = arquivo.getMenorThumb(AndroidUtils.getContext());

                ImageUtil.setImage(AndroidUtils.getContext(), menorImagem, maiorImagem, imgView,
                        View.GONE);
            }
        }
    }

    /**
     * The task is started only when the menu has supplied itemSilenciar, whose title the task
     * updates.
     */
    private View.OnClickListener onClickSilenciar() {
        return new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       if (itemSilenciar != null) {
                           startTask(taskSilenciarPost(itemSilenciar));
                       }
                   }
               };
    }

    /**
     * A colour is applied only when it is non-empty and contains no "x". A missing "#" is added,
     * so "FF0000" becomes "#FF0000". Color.parseColor throws IllegalArgumentException for text it
     * cannot parse.
     */
    private void setCategoria() {
        View view = getView();

        if (view != null && post.categoria != null) {

            TextView tCategoria = (TextView) view.findViewById(R.id.tCategoria);

            tCategoria.setText(post.categoria.getNome());
            Livecom.setFont(tCategoria);

            boolean isCorOK = StringUtils.isNotEmpty(post.categoria.cor)
                    && !StringUtils.contains(post.categoria.cor, "x");
            if (isCorOK) {
                if (post.categoria.cor.startsWith("#")) {
                    tCategoria.setTextColor(Color.parseColor(post.categoria.cor));
                } else {
                    tCategoria.setTextColor(Color.parseColor("#" + post.categoria.cor));
                }
            }
        }
    }

    /**
     * A null visibility is written back into the post as "Grupos". That case lists the post's
     * group names, and any other value is shown as the visibility text itself.
     */
    private void setGrupos() {
        boolean showLabelGrupos = getResources().getBoolean(R.bool.post_show_label_grupos);
        if (getView() != null && showLabelGrupos) {

            TextView tListaGrupos = (TextView) getView().findViewById(R.id.tListaGrupos);
            post.visibilidade = post.visibilidade != null ? post.visibilidade : "Grupos";

            if (post.visibilidade.equalsIgnoreCase("Grupos")) {
                TextViewUtils.setTextViewFormat(tListaGrupos, R.string.para_qual_grupo, View.GONE, true,
                        post.getGruposNomes());
            } else {
                TextViewUtils.setTextViewFormat(tListaGrupos, R.string.para_qual_grupo, View.GONE, true,
                        post.visibilidade);
            }
        }
    }

    private View.OnClickListener onClickCategoria(final Categoria categoria) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("ObjetoCategoria", categoria);
            }
        };
    }

    /**
     * Tells the host activity whether the post is now favourited, keyed by the post id.
     */
    private void favoritaPostMural() {
        LivecomActivity activity = getLivecomActivity();
        if (post.isfavorito) {
            activity.sendNotification(String.valueOf(post.id), "favoritou", "");
        } else {
            activity.sendNotification(String.valueOf(post.id), "desfavoritou", "");
        }
    }

    /**
     * The toast uses the publish date of the post captured when setPost bound this listener.
     */
    private View.OnClickListener onClickImgPostAgendado(final Post post) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                toast(getContext().getString(R.string.post_agendado_para_publicacao) + " " + post.dataPubStr);
            }
        };
    }

    /**
     * Offline taps are ignored without a toast. The profile opens only when the see_user_profile
     * flag is on.
     */
    private View.OnClickListener onClickUser(final Post post) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean seeUserProfile = getResources().getBoolean(R.bool.see_user_profile);

                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    return;
                }

                if (post != null && seeUserProfile) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("login", post.usuarioLogin);
                    show(UserActivity.class, bundle);
                }
            }
        };
    }

    /**
     * Loads the post's full comment list, with no paging, into listaComentarios in the background.
     * updateView builds a new adapter each time, so any earlier adapter is dropped. rolarAteFinal
     * scrolls to the end and focuses the comment field 500 ms later.
     */
    public Task TaskListComments(final boolean rolarAteFinal) {
        Task taskV2 = new LivecomTask() {

            @Override
            public void execute() throws Exception {
                // Users without the view permission get an empty list instead of a server call.
                if (post != null) {

                    boolean hasCommentPermission = User.hasPermissaoVisualizarComentario();

                    if (hasCommentPermission) {
                        listaComentarios = LivecomServiceV2.getComentarios(post.id);
                    } else {
                        listaComentarios = new ArrayList<>();
                    }
                }
            }

            @Override
            public void updateView() {
                super.updateView();

                // An empty result hides the list, but listaComentarios is still non-null
                // afterwards.
                if (ListUtils.isNotEmpty(listaComentarios)) {

                    goneView(R.id.progress);
                    showView(R.id.listView);

                    setTextView(R.id.tNumeroDeComentarios, String.valueOf(post.commentCount),
                            View.INVISIBLE);
                    setTextView(R.id.tTotalComentarios, String.valueOf(post.commentCount),
                            View.INVISIBLE);
                    // The counter now shows how many comments are loaded rather than the
                    // first-page maximum.
                    setTextView(R.id.tMaisXComentarios, String.valueOf(listaComentarios.size()),
                            View.GONE);

                    adapterComentario = new CommentAdapter(getLivecomActivity(), listaComentarios);
                    adapterComentario.setDelegate(PostFragment.this);
                    listView.setAdapter(adapterComentario);

                    ListViewUtils.setListViewHeightBasedOnChildren(listView);
                    if (rolarAteFinal) {
                        // Cleared so that later reloads started from onResume do not scroll again.
                        scrollDown = false;
                        // rola o post até o fim
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                View view = getView();

                                // Skips the scroll if the view was destroyed during the 500 ms
                                // delay.
                                if (view != null) {
                                    scrollView1.fullScroll(ScrollView.FOCUS_DOWN);
                                    if (editComentario != null) {
                                        editComentario.requestFocus();
                                    }
                                }
                            }
                        }, 500);
                    }
                    listView.setDividerHeight(0);

                    setViewCarregarComentarios(R.id.layoutCarregarMaisComentarios,
                            String.valueOf(post.commentCount));
                    // The load-more listener is rebound after each reload.
                    setOnClickListener(getView().findViewById(R.id.layoutCarregarMaisComentarios),
                            onClickCarregarComentarios());

                    // Asks the host screens to refresh their badges now that the comments have
                    // been seen.
                    postBus(new BusEvent.UpdateUIEvent(BusEvent.UpdateUIEvent.UPDATE_BADGES));
                } else {
                    goneView(R.id.listView);
                }

            }
        };

        return taskV2;
    }

    /**
     * After a comment is deleted, the whole post is reloaded, which redraws the counts and reloads
     * the comments.
     */
    public void removeComment() {
        if (AndroidUtils.isNetworkAvailable()) {
            isFromMural = true;
            startTask(taskDetalhesPost(), R.id.progressPost);
        }
    }

    /**
     * Fetches while the loaded pages do not cover the count. For example, with 12 comments: 1*5 <
     * 12 fetches page 1 and the counter becomes 2. Then 10 < 12 fetches page 2 and it becomes 3.
     * The task's check 15 >= 12 hides the row.
     */
    private View.OnClickListener onClickCarregarComentarios() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isNetworkAvailable()) {
                    toast(R.string.msg_offline);
                    return;
                }

                // Carrega mais comentários enquanto houver páginas de 5
                if (paginaComentarios * 5 < post.commentCount ) {
                    Task taskCarregarMaisComentarios = taskCarregarMaisComentarios(getActivity(), true);
                    if (AndroidUtils.isNetworkAvailable()) {
                        startTask(taskCarregarMaisComentarios);
                    }
                }
            }
        };
    }

    protected Task taskCarregarMaisComentarios(final Activity activity, final boolean rolarAteFinal) {
        Task taskV2 = new LivecomTask() {
            List<Comment> listaMaisComentarios;

            @Override
            public void execute() throws Exception {

                // The post-increment sends the current page and advances the counter in the
                // background.
                listaMaisComentarios = LivecomServiceV2.getComentarios(post.id, paginaComentarios++, 5);
            }

            @Override
            public void updateView() {
                super.updateView();
                // Older comments are inserted at the top. listaComentarios and adapterComentario
                // must already exist from an earlier TaskListComments run.
                listaComentarios.addAll(0, listaMaisComentarios);
                adapterComentario.notifyDataSetChanged();
                setTextView(R.id.tMaisXComentarios, String.valueOf(listaComentarios.size()), View.GONE);
                ListViewUtils.setListViewHeightBasedOnChildren(listView);

                if (paginaComentarios * 5 >= post.commentCount) {
                    goneView(R.id.layoutCarregarMaisComentarios);
                }
            }
        };
        return taskV2;
    }

    /**
     * The gallery gets the whole post and the tapped position. The host is cast to PostActivity on
     * phones and 7-inch tablets, and to MainActivity otherwise, so a different host throws
     * ClassCastException.
     */
    private View.OnClickListener onClickImagemPost(final int fotoPosition) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (post == null) {
                    return;
                }

                if (!isNetworkAvailable()) {
                    toast(R.string.msg_offline);
                    return;
                }

                Bundle b = new Bundle();
                b.putSerializable(Post.KEY, post);
                b.putInt("fotoPosition", fotoPosition);


                if (AndroidUtils.isSmartOrTablet7()) {
                    PostActivity activity = (PostActivity) getActivity();
                    activity.showForResult(GaleriaImagensActivity.class, b, Constantes.REQUEST_CODE_GALERIA_IMAGENS);

                } else {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.showForResult(GaleriaImagensActivity.class, b, Constantes.REQUEST_CODE_GALERIA_IMAGENS);
                }
            }
        };
    }

    private View.OnClickListener onClickDestaque() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isNetworkAvailable()) {
                    toast(R.string.msg_offline);
                    return;
                }

                if (post == null) {
                    return;
                }

                try {
                    // Only types 3 and 1 act. An APK link is downloaded through the download
                    // manager, and other links try to open inside the app.
                    if (post.destaque.tipo.longValue() == 3L) { // LINK
                        if (post.destaque.isApk()) {
                            LivecomUtils.startDownloadManager(post.destaque.link);
                        } else {
                            LivecomUtils.tryOpenLinkOnApp(getBaseActivity(), getContext(), post);
                        }
                    } else if (post.destaque.tipo.longValue() == 1L) { // VIDEO
                        if (post.isYoutubeVideo()) {
                            BrowserUtils.openUrl(getContext(), post.urlVideo);
                        } else {
                            try {
                                Uri uri = Uri.parse(post.urlVideo);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "video/*");
                                getContext().startActivity(intent);
                            } catch (Exception e) {
                                LogUtil.logError("Erro ao abrir Video: " + e.getMessage(), e);
                            }
                        }
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private View.OnClickListener onClickFavorito() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isNetworkAvailable()) {
                    toast(R.string.msg_offline);
                    return;
                }

                if (post == null) {
                    return;
                }

                // The current favourite state is passed as the state before the toggle. The lock
                // drops repeat taps until the task's updateView runs.
                if (!btnFavoritoLocked) {
                    btnFavoritoLocked = true;

                    Task task = taskFavorito(getActivity(), post, post.isfavorito);
                    startTask(task, R.id.progressFavoritoPost);
                }
            }
        };
    }

    /**
     * After the service call, updateView redraws the star from post.isfavorito. It sends a bus
     * update and tells the host activity, then releases the lock.
     */
    private LivecomTask taskFavorito(final Context context, final Post post, final boolean favorito) {
        LivecomTask taskV2 = new LivecomTask() {

            @Override
            public void execute() throws Exception {

                LivecomServiceV2.favoritar(context, post, favorito);
                super.execute();
            }

            @Override
            public void updateView() {
                super.updateView();

                postBus(new BusEvent.UpdateUIEvent(post));

                if (post.isfavorito) {
                    setImage(R.id.imgFavorito, R.drawable.btn_favorito_on);
                } else {
                    setImage(R.id.imgFavorito, R.drawable.btn_favorito);
                }

                favoritaPostMural();
                btnFavoritoLocked = false;
            }
        };

        return taskV2;
    }

    private View.OnClickListener onClickCurtir() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isNetworkAvailable()) {
                    toast(R.string.msg_offline);
                    return;
                }

                if (post == null) {
                    return;
                }

                if (!btnCurtirLocked) {
                    btnCurtirLocked = true;

                    // Like requests run with startTaskParallel, so they do not wait behind other
                    // tasks of this screen.
                    Task task = taskCurtirPost(getActivity(), post, post.islike);
                    if (AndroidUtils.isNetworkAvailable()) {
                        startTaskParallel(task, R.id.progressCurtirPost);
                    }
                }
            }
        };
    }

    /**
     * Sends the like or unlike with the state before the tap. updateView then redraws the icon,
     * the count colour, the count and the "who liked" row from post.islike and post.likeCount, and
     * releases the lock.
     */
    private LivecomTask taskCurtirPost(final Context context, final Post post, final boolean curtido) {
        LivecomTask taskV2 = new LivecomTask() {

            @Override
            public void execute() throws Exception {
                super.execute();
                LivecomServiceV2.curtirPost(context, post, curtido);
            }

            @Override
            public void updateView() {
                super.updateView();

                //	atualiza a home
                postBus(new BusEvent.UpdateUIEvent(post));
                curtirPostMural(post);

                if (post.islike) {
                    setImage(R.id.imgCurtir, R.drawable.btn_curtir_on);
                    setTextColor(R.id.tNumeroDeCurtidas, ContextCompat.getColor(getContext(), R.color.livecom_azul_06));

                } else {
                    setTextColor(R.id.tNumeroDeCurtidas, ContextCompat.getColor(getContext(), R.color.live_grupo_06));
                    setImage(R.id.imgCurtir, R.drawable.btn_curtir_xml);

                }

                // The header count is rewritten here. Through setTextView, a count of 0 becomes
                // "0" and is hidden.
                setTextView(R.id.tNumeroDeCurtidas, String.valueOf(post.likeCount), View.INVISIBLE);

                if (post.likeCount <= 0) {
                    goneView(R.id.layoutQuemCurtiu);

                    hideView(R.id.tPessoasCurtiram);
                    hideView(R.id.tNumeroDeCurtidas2);
                } else {
                    showView(R.id.layoutQuemCurtiu);
                    showView(R.id.tPessoasCurtiram);

                    setTextView(R.id.tNumeroDeCurtidas2, String.valueOf(post.likeCount), View.INVISIBLE);

                    if (post.likeCount == 1) {
                        setText(R.id.tPessoasCurtiram, R.string.pessoa_curtiu);
                    } else {
                        setText(R.id.tPessoasCurtiram, R.string.pessoas_curtiram);
                    }
                }
                //	libera o botão
                btnCurtirLocked = false;
            }
        };

        return taskV2;
    }

    /**
     * Tells the host activity "curtiu" or "descurtiu" and then the new like count, and sets the
     * like icon to match.
     */
    private void curtirPostMural(Post post) {
        LivecomActivity activity = getLivecomActivity();
        if (post.islike) {
            activity.sendNotification(String.valueOf(post.id), "curtiu", "");
            setImage(R.id.imgCurtir, R.drawable.btn_curtir_on);
        } else {
            activity.sendNotification(String.valueOf(post.id), "descurtiu", "");
            setImage(R.id.imgCurtir, R.drawable.btn_curtir_xml);
        }
        activity.sendNotification(String.valueOf(post.id), "numeroCurtidas", String.valueOf(post.likeCount));
    }

    private View.OnClickListener onClickQuemCurtiu() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isNetworkAvailable()) {
                    toast(R.string.msg_offline);
                    return;
                }

                // Chama a tela do QuemCurtiuActivity
                Bundle bundle = new Bundle();
                // Opens the list of likers even before the post has loaded, in which case the
                // bundle carries null.
                bundle.putSerializable(Post.KEY, post);
                show(QuemCurtiuActivity.class, bundle);
            }
        };
    }

    private View.OnClickListener onClickComentarios() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isNetworkAvailable()) {
                    toast(R.string.msg_offline);
                    return;
                }

                if (post == null) {
                    return;
                }

                // Focuses the field and opens the keyboard, then scrolls to the bottom 500 ms
                // later so the comment bar is in view.
                editComentario.requestFocus();
                AndroidUtils.showVirtualKeyboard(getContext(), editComentario);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        scrollView1.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 500);

            }
        };
    }

    private View.OnClickListener onClickEnviarComentario() {
        return new View.OnClickListener() {

            // The logged-in user is read once, when the listener is created in onCreateView, not
            // at each tap.
            User userLogado = LivecomApplication.getInstance().getUser_2();

            @Override
            public void onClick(View v) {
                if (post == null) {
                    return;
                }

                // A null list means comments never loaded, for example offline. The send is then
                // ignored.
                if (listaComentarios == null) {
                    return;
                }

                if (!isNetworkAvailable()) {
                    toast(R.string.msg_offline);
                    return;
                }

                // Needs the lock free and non-empty text. If the user has logged out meanwhile,
                // the screen closes instead.
                if (!btnEnviarComentarioLocked && !StringUtils.isEmpty(getTextString(R.id.editComentario))) {
                    if (!isUserLogado()) {
                        getBaseActivity().finish();
                        return;
                    }
                    btnEnviarComentarioLocked = true;

                    final Comment c = new Comment();
                    // The comment carries postId, not post.id. setPost keeps the two equal after
                    // every draw.
                    c.postId = postId;
                    c.userId = userLogado.id;
                    c.nomeAutor = userLogado.nome;
                    c.urlFotoUsuario = userLogado.urlFotoUsuario;
                    c.mensagem = getTextString(R.id.editComentario);

                    // Atualiza o listview realtime
                    if (adapterComentario != null && listView != null) {
                        // Only refreshes the current list. The new comment is added when the
                        // server returns it in taskComentar.
                        adapterComentario.notifyDataSetChanged();
                        ListViewUtils.scrollToEnd(listView);
                    }

                    Task taskComentar = taskComentar(getActivity(), post, c);
                    if (AndroidUtils.isNetworkAvailable()) {
                        startTask(taskComentar, R.id.progressEnviarComentario);
                    } else {
                        // If the network dropped between the two checks, the lock is released so
                        // the user can retry.
                        btnEnviarComentarioLocked = false;
                    }
                }
            }
        };
    }

    /**
     * Posts the comment and keeps the server's copy. updateView adds it, increments the count,
     * clears and closes the input, refreshes the counters and icon, and then reloads the full list
     * scrolled to the end.
     */
    private LivecomTask taskComentar(final Context context, final Post post, final Comment novoComentario) {
        LivecomTask taskV2 = new LivecomTask() {
            Comment comentario;

            @Override
            public void execute() throws Exception {
                comentario = LivecomServiceV2.comentar(post, novoComentario);
                super.execute();
            }

            @Override
            public boolean onError(Throwable error) {
                // Releasing the lock on failure lets the user send again.
                btnEnviarComentarioLocked = false;
                return super.onError(error);
            }

            @Override
            public void updateView() {
                super.updateView();
                btnEnviarComentarioLocked = false;
                // The list the ListView shows changes here, on the UI thread, with its notify below.
                if (comentario != null) {
                    // A null result leaves the list and count unchanged, but the input is still
                    // cleared.
                    listaComentarios.add(comentario);
                    post.commentCount++;
                }

                if (editComentario != null) {
                    editComentario.setText(R.string.vazio);
                    AndroidUtils.closeVirtualKeyboard(getBaseActivity(), getView());
                }
                //	atualiza a home
                postBus(new BusEvent.UpdateUIEvent(post));

                if (adapterComentario != null) {
                    adapterComentario.notifyDataSetChanged();
                }
                ListViewUtils.setListViewHeightBasedOnChildren(listView);
                comentariosPostMural(post);

                setTextView(R.id.tMaisXComentarios, String.valueOf(listaComentarios.size()), View.GONE);

                if (post != null) {
                    setTextView(R.id.tNumeroDeComentarios, String.valueOf(post.commentCount), View.INVISIBLE);
                    setTextView(R.id.tTotalComentarios, String.valueOf(post.commentCount), View.INVISIBLE);

                    if (post.commentCount > 0) {
                        setImage(R.id.imgComentar, R.drawable.btn_comentar_on);
                        setTextColor(R.id.tNumeroDeComentarios, ContextCompat.getColor(context, R.color.livecom_azul_06));

                    } else {
                        setTextColor(R.id.tNumeroDeComentarios, ContextCompat.getColor(context, R.color.live_grupo_06));
                        setImage(R.id.imgComentar, R.drawable.btn_comentar);
                    }
                }

                // Recarrega a lista de comentários do servidor
                if (AndroidUtils.isNetworkAvailable()) {
                    // Replaces listaComentarios and the adapter with the server's list, so the
                    // locally added comment is replaced by the server version.
                    startTask(TaskListComments(true), false);
                }
            }
        };

        return taskV2;
    }

    /**
     * Sends the new comment count to the host activity only when it is above zero.
     */
    private void comentariosPostMural(Post post) {
        LivecomActivity activity = getLivecomActivity();
        if (post.commentCount > 0) {
            activity.sendNotification(String.valueOf(post.id), "comentario", String.valueOf(post.commentCount));
        }
    }

    /**
     * The owner, or a user allowed to both edit and delete, gets Edit and Delete. Edit-only gets
     * Edit, and delete-only gets Delete. Anyone else gets nothing. Deletion always asks for
     * confirmation first.
     */
    private View.OnClickListener onClickEngrenagem() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isNetworkAvailable()) {
                    toast(R.string.msg_offline);
                    return;
                }
                User userLogado = LivecomApplication.getInstance().getUser_2();
                boolean isPostOwner = userLogado != null
                        && StringUtils.equalsIgnoreCase(post.usuarioLogin, userLogado.login);
                boolean hasEditPermission = User.hasPermissaoEditar();
                boolean hasDeletePermission = User.hasPermissaoExcluir();

                if (isPostOwner) {
                    editDeletPost();
                } else if (hasEditPermission && hasDeletePermission) {
                    editDeletPost();
                } else if (hasEditPermission) {
                    DialogUtis.alertListDialog(getContext(),
                            new String[] { "Editar" },
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        Bundle b = new Bundle();
                                        b.putSerializable(Post.KEY, post);
                                        b.putBoolean("IS_EDICAO", true);
                                        LivecomActivity activity = getLivecomActivity();
                                        activity.showForResult(NovoPostActivity.class, b, Constantes.REQUEST_CODE_NOVO_POST_ACTIVITY);
                                    }
                                }
                            });
                } else if (hasDeletePermission) {
                    DialogUtis.alertListDialog(getContext(),
                            new String[] { "Apagar" },
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        AlertUtils.alertConfirm(getContext(), R.string.apagar_post_pergunta,
                                                R.string.apagar, R.string.cancelar, onClickDeletar(),
                                                onClickCancelar());
                                    }
                                }
                            });
                }
            }

            // Index 0 opens the editor with the post in edit mode. Any other choice asks to
            // confirm deletion.
            private void editDeletPost() {
                DialogUtis.alertListDialog(getContext(),
                        new String[] { "Editar", "Apagar" },
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Bundle b = new Bundle();
                                    b.putSerializable(Post.KEY, post);
                                    b.putBoolean("IS_EDICAO", true);
                                    LivecomActivity activity = getLivecomActivity();
                                    activity.showForResult(NovoPostActivity.class, b, Constantes.REQUEST_CODE_NOVO_POST_ACTIVITY);
                                } else {
                                    AlertUtils.alertConfirm(getContext(), R.string.apagar_post_pergunta,
                                            R.string.apagar, R.string.cancelar, onClickDeletar(),
                                            onClickCancelar());
                                }
                            }
                        });
            }
        };
    }

    /**
     * Assumes listaComentarios is loaded. An edited comment's message is replaced, matched by
     * identificador, without refreshing the adapter. A deletion decrements the count and either
     * reloads, when the list is empty, or rewrites the counters.
     */
    @Override
    public void onNotificationReceived(String identificador, String acao, String value) {

        if (StringUtils.equals(acao, "comentarioEditado")) {
            for (Comment c : listaComentarios) {
                if (StringUtils.equals(c.identificador, identificador)) {
                    c.mensagem = value;
                }
            }
        } else if (StringUtils.equals(acao, "apagarComentario")) {
            post.commentCount--;
            if (listaComentarios.size() == 0) {

                Task t = TaskListComments(false);
                if (AndroidUtils.isNetworkAvailable()) {
                    startTask(t, R.id.progressComentarios);
                }

            } else {

                setTextView(R.id.tNumeroDeComentarios, String.valueOf(post.commentCount), View.INVISIBLE);
                setTextView(R.id.tMaisXComentarios, String.valueOf(listaComentarios.size()), View.INVISIBLE);
                setTextView(R.id.tTotalComentarios, String.valueOf(post.commentCount), View.INVISIBLE);
            }
        }
    }

    /**
     * Runs only when the user confirms. Offline, nothing happens.
     */
    private Runnable onClickDeletar() {

        return new Runnable() {

            @Override
            public void run() {
                Task taskApagarPost = taskDeletarPost();
                if (AndroidUtils.isNetworkAvailable()) {
                    startTask(taskApagarPost);
                }
            }
        };
    }

    /**
     * Cancelling the delete prompt only closes it.
     */
    private Runnable onClickCancelar() {

        return new Runnable() {

            @Override
            public void run() {
                // Cancelado
            }
        };
    }

    /**
     * On success it shows a toast, posts a "delete" PostEvent with the post and closes the host.
     * On failure it only shows a toast. The host must be a PostActivity for the cast.
     */
    private LivecomTask taskDeletarPost() {

        LivecomTask taskV2 = new LivecomTask() {
            boolean ok;

            @Override
            public void execute() throws Exception {
                super.execute();
                ok = LivecomServiceV2.deletePost(post);
            }

            @Override
            public void updateView() {
                super.updateView();

                PostActivity activity = (PostActivity) getActivity();

                if (ok) {
                    toast(getString(R.string.post_excluido));
                    postBus(new BusEvent.PostEvent("delete", post));
                    activity.finish();
                } else {
                    toast(getString(R.string.nao_foi_possivel_deletar_post));
                }
            }
        };
        return taskV2;
    }

    /**
     * Shows the text when it is neither empty nor "0". Otherwise INVISIBLE hides and GONE removes
     * the view, and any other visibility value leaves it as it is.
     */
    private void setTextView(int resId, Spanned string, int visibility) {
        if (StringUtils.isNotEmpty(String.valueOf(string)) && !"0".equalsIgnoreCase(String.valueOf(string))) {
            View view = getView();

            if (view != null) {
                TextView t = (TextView) view.findViewById(resId);
                if (t != null) {
                    t.setText(string);
                }
            }
            showView(resId);
        } else {
            if (visibility == View.INVISIBLE) {
                hideView(resId);
            } else if (visibility == View.GONE) {
                goneView(resId);
            }
        }
    }

    /**
     * The same rule for plain strings. For example, likeCount 0 becomes "0", so the view is hidden
     * rather than showing zero.
     */
    void setTextView(int resId, String string, int visibility) {
        if (StringUtils.isNotEmpty(string) && !"0".equalsIgnoreCase(string)) {
            setText(resId, string);
            showView(resId);
        } else {
            if (visibility == View.INVISIBLE) {
                hideView(resId);
            } else if (visibility == View.GONE) {
                goneView(resId);
            }
        }
    }

    /**
     * colorId is an already resolved colour value. Callers pass the result of
     * ContextCompat.getColor.
     */
    void setTextColor(int resId, int colorId) {
        View view = getView();
        if (view != null) {
            TextView textView = (TextView) view.findViewById(resId);
            if (textView != null) {
                textView.setTextColor(colorId);
            }
        }
    }

    /**
     * Five or fewer comments always hide the row, because the first page shows them all. For
     * example, a count of 5 hides it and 6 shows it. Above five, empty text or "0" also hides it.
     */
    void setViewCarregarComentarios(int resId, String string) {
        if (post.commentCount <= 5) {
            goneView(resId);
        } else if (StringUtils.isNotEmpty(string) && !"0".equalsIgnoreCase(string)) {
            showView(resId);
        } else {
            goneView(resId);
        }
    }

    /**
     * The ImageView is null once the view is gone and is then passed on as null.
     */
    void setImageView(final int imgId, String string, int placeHolder, int visibility) {
        ImageView imageView = null;
        if (getView() != null) {
            imageView = (ImageView) getView().findViewById(imgId);
        }
        ImageUtil.loadThumb(imageView, string, visibility, placeHolder);
    }

    /**
     * Tells the caller whether to return to the favourites list. The host must be a PostActivity.
     */
    @Override
    protected void onActionBarHomePressed() {
        super.onActionBarHomePressed();

        PostActivity activity = (PostActivity) getActivity();
        if (isListaFavoritos) {
            activity.setResult(Constantes.RESULT_CODE_VOLTA_PRA_FAVORITOS);
        } else {
            activity.setResult(Activity.RESULT_OK);
        }
        activity.finish();
    }

    /**
     * The full detail menu takes precedence. The silence-only menu is inflated only when the full
     * menu is off.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean showMenu = getResources().getBoolean(R.bool.menu_toolbar_detalhe_post);
        boolean silenciarPost = getResources().getBoolean(R.bool.menu_silenciar_detalhe_post);

        if (showMenu) {
            inflater.inflate(R.menu.post_detalhe, menu);
        } else if (silenciarPost) {
            inflater.inflate(R.menu.silenciar_post, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean showMenu = getResources().getBoolean(R.bool.menu_toolbar_detalhe_post);
        boolean silenciarPost = getResources().getBoolean(R.bool.menu_silenciar_detalhe_post);

        if (showMenu) {
            setupMenuDetalhePost(menu);
        } else if (silenciarPost){
            setUpMenuSilenciarPost(menu);
        }

        // The base class still gets the menu after this fragment's items are set.
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Share follows its own flag. The other items are shown only when the detail menu flag is on,
     * and "ver posts" items appear even before the post has loaded.
     */
    private boolean setupMenuDetalhePost(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_shared);
        if (r.getBoolean(R.bool.menu_compartilhar)) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

        boolean menuPostOn = r.getBoolean(R.bool.is_menu_post_detahes_on);
        if (!menuPostOn) {
            return true;
        }

        menu.findItem(R.id.ver_posts).setVisible(true);
        menu.findItem(R.id.ver_posts_desta_categoria).setVisible(true);

        if (post == null) {
            return false;
        }

        User user = getUserLogado();
        if (user != null) {
            // The audience report item is reachable only when the user's parameter is on.
            boolean showAudienciaPost = user.isParamentroOn("app.show.audiencia.post");
            menu.findItem(R.id.quem_curtiu).setVisible(showAudienciaPost);
        }

        if (post.hasGrupos()) {
            menu.findItem(R.id.ver_grupos_deste_post).setVisible(true);
        }

        if (post.hasTags()) {
            menu.findItem(R.id.ver_tags).setVisible(true);
        }

        boolean visualizarComentario = User.hasPermissaoVisualizarComentario();

        // The comment list item is offered only when there are comments and the user can view
        // them.
        if (post.commentCount > 0 && visualizarComentario) {
            menu.findItem(R.id.ver_comentarios).setVisible(true);
        }

        boolean silentPost = getContext().getResources().getBoolean(R.bool.show_silent_post);

        if (silentPost) {
            setUpMenuSilenciarPost(menu);
        }

        return false;
    }

    /**
     * Stores the item so the mute icon and the silence task can retitle it. The title follows the
     * post's sendPush state.
     */
    private void setUpMenuSilenciarPost(Menu menu) {
        itemSilenciar = menu.findItem(R.id.silenciar).setVisible(true);
        if (post == null) {
            return;
        }
        if (post.sendPush) {
            itemSilenciar.setTitle("Silenciar");
        } else {
            itemSilenciar.setTitle("Ativar notificações");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu action with no post loaded closes the screen.
        if (post == null) {
            toast("Erro ao carregar o post");
            getActivity().finish();
            return true;
        }

        if (!isNetworkAvailable()) {
            toast(R.string.msg_offline);
            return true;
        }

        final int itemId = item.getItemId();
        // Handle item selection
        if (itemId == R.id.action_refresh) {
            if (AndroidUtils.isNetworkAvailable()) {
                startTask(taskDetalhesPost(), false);
            }
            return true;
        }

        if (itemId == R.id.action_shared) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text is a page address built from postId.
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "http://app.example/pages/post.htm?id=" + postId.intValue());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
            return true;
        }

        if (itemId == R.id.ver_posts) {

            Intent i = new Intent(getContext(), PostsActivity.class);

            Bundle bundle = new Bundle();
            PostInfo postInfo = new PostInfo();
            postInfo.title = post.usuarioNome;
            // Lists this author's posts, using the author id that getUserId reads from the post.
            postInfo.userId = getUserId();

            bundle.putSerializable(PostInfo.KEY, postInfo);

            i.putExtras(bundle);

            getContext().startActivity(i);
        }

        if (itemId == R.id.ver_posts_desta_categoria) {

            Intent i = new Intent(getContext(), PostsActivity.class);

            Bundle bundle = new Bundle();
            PostInfo postInfo = new PostInfo();
            // Assumes the post has a category, since its name becomes the title.
            postInfo.title = post.categoria.getNome();
            postInfo.categoria = post.categoria;

            bundle.putSerializable(PostInfo.KEY, postInfo);

            i.putExtras(bundle);

            getContext().startActivity(i);
        }

        if (itemId == R.id.ver_tags) {

            if (ListUtils.isNotEmpty(post.tagsList)) {
                Intent i = new Intent(getContext(), TagsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(Post.KEY, post);
                i.putExtras(bundle);
                getContext().startActivity(i);
            }
        }

        if (itemId == R.id.ver_grupos_deste_post) {
            if (post.hasGrupos()) {
                // With exactly one group, that group's posts open directly. With more, a picker
                // opens and its choice arrives in onBusPickerGrupo.
                if (post.grupos.size() == 1) {
                    Grupo grupo = post.grupos.get(0);
                    PostActivity.showByGrupo(getBaseActivity(), post, grupo);
                } else {
                    GruposActivity.showPicker(getBaseActivity(), post, true, false);
                }
            }
        }

        //mostra comentários
        if(itemId == R.id.ver_comentarios) {
            Intent intent = new Intent(getContext(), ComentariosActivity.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable(Post.KEY, post);

            intent.putExtras(bundle);

            getContext().startActivity(intent);
        }

        //mostra o relatório de audiência
        if (itemId == R.id.quem_curtiu) {
            Intent intent = new Intent(getContext(), RelatorioAudienciaActivity.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable(Post.KEY, post);

            intent.putExtras(bundle);

            getContext().startActivity(intent);
        }

        // Toggles silence using the tapped item, which the task retitles when it finishes.
        if(itemId == R.id.silenciar) {
            startTask(taskSilenciarPost(item));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns 0 when there is no post.
     */
    private Long getUserId() {
        return post != null ? post.usuarioId : 0l;
    }

    /**
     * Called when comment editing ends: hides the edit bar, shows the send bar and re-evaluates
     * the load-more row.
     */
    @Override
    public void showBarraComentar() {
        goneView(R.id.layoutBarraEditarComentario);
        showView(R.id.layoutBarraComentario);

        setViewCarregarComentarios(R.id.layoutCarregarMaisComentarios,
                String.valueOf(post.commentCount));
    }

    @Override
    public void scrollToAdapter(int y) {
        // fullScroll takes a focus direction such as FOCUS_DOWN, and the adapter's value is passed
        // straight through as that direction.
        scrollView1.fullScroll(y);
    }

    @Override
    public void showGaleriaComentario(Comment comentario) {
        Bundle b = new Bundle();
        b.putSerializable(Comment.KEY, comentario);
        show(GaleriaImagensActivity.class, b);
    }

    @Override
    public void editarComentario(Comment comentario) {
        Bundle b = new Bundle();
        // Only the message text goes to the editor, and its result returns to the host activity.
        b.putString("coment", comentario.mensagem);
        LivecomActivity activity = getLivecomActivity();
        activity.showForResult(EditarComentarioActivity.class, b, Constantes.REQUEST_CODE_EDITAR_COMENTARIO_ACTIVITY);
    }

    private AdapterView.OnItemClickListener onItemClickArquivo(final List<Arquivo> listArquivos) {

        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the attachment list filled by setPost, so positions match the adapter built
                // from that list.
                Arquivo arquivo = listArquivos.get(position);
                LivecomUtils.tryOpenAnexoOnApp(getBaseActivity(), getContext(), arquivo);
            }
        };
    }

    @Override
    public void onClickDeletarComentario() {
        removeComment();
    }

    @Override
    public void expandirAdapter(int position) {
        // Marks the comment to list all its tagged users, then remeasures the list so the
        // ScrollView shows the taller row.
        listaComentarios.get(position).mostraTodosUsuariosMarcados = true;
        adapterComentario.notifyDataSetChanged();
        ListViewUtils.setListViewHeightBasedOnChildren(listView);
    }

    @Override
    public String getTitle() {
        // The config builds the title from the post, which may still be null.
        String title = LivecomApplication.getInstance().getConfig().getPostTitle(getContext(), post);
        return title;
    }

    @Subscribe
    public void onBusBadgeEvent(BusEvent.UpdateUIEvent event) {
        // A comment-update event reloads the whole post, which also reloads its comments.
        if (event.code == BusEvent.UpdateUIEvent.UPDATE_COMENT) {
            isFromMural = true;
            startTask(taskDetalhesPost(), R.id.progressPost);
        }
    }

    @Subscribe
    public void onBusPushNotificationReceived(BusEvent.PushNotificationEvent event) {
        // A comment push for this post reloads the comments scrolled to the end and cancels the
        // system notification keyed by the post id.
        if (event.notification != null && postId != null) {
            boolean isComment = "comentario".equalsIgnoreCase(event.notification.tipo);
            boolean isPostNotification = postId.equals(event.notification.postId);
            if (isComment && isPostNotification) {
                startTask(TaskListComments(true), R.id.progressComentarios);
                NotificationUtil.cancell(getContext(), postId.intValue());
            }
        }
    }

    private Task taskSilenciarPost(final MenuItem item) {
        return new LivecomTask() {
            @Override
            public void execute() throws Exception {
                // The server's reply becomes the new sendPush value. updateView needs imgMudo,
                // which is set only on the logged-in path.
                post.sendPush = LivecomServiceV2.silenciarPost(getContext(), post);
            }

            @Override
            public void updateView() {
                // Push on shows "Silenciar" and hides the mute icon. Push off shows the reactivate
                // title and the mute icon, and both cases notify subscribers.
                if(post.sendPush) {
                    item.setTitle("Silenciar");
                    toast(R.string.post_nao_silenciado);
                    goneView(R.id.imgMudo);
                    imgMudo.setOnClickListener(null);
                } else {
                    item.setTitle("Ativar notificações");
                    toast(R.string.post_silenciado);
                    showView(R.id.imgMudo);
                    imgMudo.setOnClickListener(onClickSilenciar());
                }

                postBus(new BusEvent.UpdateUIEvent(post));
            }
        };
    }

    @Subscribe
    public void onBusPickerGrupo(BusEvent.PickerGrupoEvent event) {

        // Retorno do picker de grupos
        if (event.grupo != null) {
            Grupo grupo = event.grupo;
            PostActivity.showByGrupo(getBaseActivity(), post, grupo);
        }
        List<Grupo> grupos = event.grupos;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the WebView cache, including files on disk, before the bus subscription is
        // dropped.
        if (webViewMensagem != null) {
            webViewMensagem.clearCache(true);
        }

        LivecomApplication.getInstance().getBus().unregister(this);
    }

}
