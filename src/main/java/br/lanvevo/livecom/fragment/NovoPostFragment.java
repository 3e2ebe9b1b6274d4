/*
 * Builds a post from the on-screen form and submits it, either as a new post or as an edit of an
 * existing one. The form holds title, message, groups, category, tags, publication date, push
 * flag, photos and a link preview. For a new post, onResume loads groups and categories and
 * preselects the defaults. In edit mode the post is reloaded from the server and the form is
 * filled from it. Editing the message extracts a URL and fetches a Destaque preview, and photos
 * from the gallery, camera, crop screen or share intents are collected in fotosList. On send the
 * fields are copied into novoPost and validated. A new post is saved locally through an offline
 * task, while an edit uploads files and calls the server. A bus event is then published and the
 * activity finishes.
 */
package br.lanvevo.livecom.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.lanvevo.exception.DomainException;
import br.lanvevo.lib.layouts.FlowLayout;
import br.lanvevo.livecom.Livecom;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.CategoriasActivity;
import br.lanvevo.livecom.activity.CropActivity;
import br.lanvevo.livecom.activity.GruposNovoPostActivity;
import br.lanvevo.livecom.activity.NovoPostActivity;
import br.lanvevo.livecom.activity.TagsActivity;
import br.lanvevo.livecom.adapters.FotosAdapter;
import br.lanvevo.livecom.chat.domain.MuralDatabaseService;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.Categoria;
import br.lanvevo.livecom.domain.Destaque;
import br.lanvevo.livecom.domain.FotosVO;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.Tag;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.livecom.domain.service.LivecomService;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.fragment.sheet.CameraItemListDialogFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.AlertPostDateTime;
import br.lanvevo.livecom.utils.FileUtils;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.livecom.utils.Pref;
import br.lanvevo.livecom.utils.TextViewUtils;
import br.lanvevo.livecom.utils.Constantes;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.CameraUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.UrlUtils;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements CameraListener so the attachment bottom sheet can report the chosen option back
 * through onCameraItemClicked.
 */
public class NovoPostFragment extends LivecomFragment implements CameraItemListDialogFragment.CameraListener {

    protected static final String TAG = NovoPostFragment.class.getName();
    /**
     * Request codes for the gallery and the crop screen. They are matched in the same switch in
     * onActivityResult as the Constantes request codes, so they must stay distinct from those.
     */
    public static final int RESULT_LOAD_IMAGE = 1;
    public static final int RESULT_CONFIRM_SEND_CROP_IMAGE = 2;
    /**
     * The post being built. It is replaced as a whole by the edit reload and by each picker result
     * in onActivityResult. Listeners therefore read this field at call time instead of keeping
     * their own reference to it.
     */
    public Post novoPost = new Post();
    /**
     * The post passed in the arguments. In edit mode its id drives taskCarregaPostEdicao.
     */
    public Post post;

    private ActionBar actionBar;
    private TextView tGrupos;
    private FlowLayout flowLayoutTags;
    private SwitchCompat switchPush;
    private ImageView imgPush;
    private TextView tTitulo;
    private TextView tSubtitulo;
    private ImageView imgdestaque;
    private ImageView imgBtnApagarPreview;
    /**
     * The last URL a preview was requested for. extraiUrlEGeraDestaque compares it
     * case-insensitively to avoid fetching the same link again. resetDestaque sets it to "", so
     * after a reset the same link is fetched again.
     */
    private String urlDestaque;
    private RecyclerView recyclerView;
    private FotosAdapter fotosAdapter;
    private List<Grupo> grupos = new ArrayList<>();
    private List<Categoria> categorias = new ArrayList<>();
    /**
     * Photo entries shown in the RecyclerView. Each entry holds either a local file path or a
     * server URL for images already attached to an edited post.
     */
    private List<FotosVO> fotosList = new ArrayList<>();
    /**
     * Server ids of images kept from the edited post. executeUploadArquivos starts its id list
     * from these.
     */
    private List<Long> fotosIds = new ArrayList<>();
    /**
     * Ids of non-image attachments of the edited post. They are always resent in arquivosIds.
     */
    private List<Long> documentosIds = new ArrayList<>();
    /**
     * Combined attachment ids sent with an edit. The list is rebuilt from scratch on every send.
     */
    private List<Long> arquivosIds = new ArrayList<>();
    /**
     * Stays true until the defaults task reaches updateView. Until then every onResume starts the
     * load again.
     */
    private boolean defaultItemsOk = true;
    private int GRUPO_PADRAO_POSTAR = 1;

    /**
     * Read from the "IS_EDICAO" argument in onActivityCreated. It selects the edit path for
     * loading, photo replacement, photo deletion and sending.
     */
    private boolean isPostEdicao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration makes onUpdateDate receive date events. It is paired with unregisterBus in
        // onDestroy, so the subscription spans the whole fragment lifetime.
        registerBus(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_novo_post, container, false);
        tGrupos = (TextView) view.findViewById(R.id.tGrupos);
        flowLayoutTags = (FlowLayout) view.findViewById(R.id.flowLayoutTags);
        switchPush = (SwitchCompat) view.findViewById(R.id.switchPush);
        imgPush = (ImageView) view.findViewById(R.id.imgPush);
        tTitulo = (TextView) view.findViewById(R.id.tDestaqueTitulo);
        tSubtitulo = (TextView) view.findViewById(R.id.tDestaqueUrl);
        imgdestaque = (ImageView) view.findViewById(R.id.imgDestaque);
        imgBtnApagarPreview = (ImageView) view.findViewById(R.id.imgBtnApagarPreview);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.novo_post);
        }

        // Without this, onCreateOptionsMenu is never called and the send item never reaches
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityCreated runs before onResume, so isPostEdicao is already known here. In edit
        // mode the defaults are skipped because taskCarregaPostEdicao fills the form instead.
        if (defaultItemsOk && !isPostEdicao) {
            startTask(taskLoadDefaultItemsPost(), R.id.progressPostar);
        }

        // The soft-input mode depends on whether photos are present, so it is reapplied on every
        // resume.
        updateKeyBoardState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items the host activity added, so only the send menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_activity_novo_post, menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Only the send item is handled here. Every item, including home, still goes on to super.
        if (itemId == R.id.enviar) {
            onClickEnviarNovoPost();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is wired when no user is logged in, so the form stays hidden and inert.
        if (isUserLogado()) {
            this.post = (Post) getArguments().getSerializable(Post.KEY);
            this.isPostEdicao = getArguments().getBoolean("IS_EDICAO", false);

            Intent it = getActivity().getIntent();
            String action = it.getStringExtra("Acao");
            String type = it.getStringExtra("tipo");
            // Missing extras become "" so that type.startsWith below cannot fail on null.
            if (action == null) {
                action = "";
            }
            if (type == null) {
                type = "";
            }

            // The form stays hidden until a load task's updateView calls showView on it.
            hideView(R.id.container);
            setText(R.id.tTituloPost, "");
            setText(R.id.editMensagemPost, "");
            goneView(R.id.layoutDestaque);
            goneView(R.id.imgVideoOverlay);
            recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);

            // The argument post is used at once, so listeners act on it before the server copy
            // arrives. taskCarregaPostEdicao replaces it afterwards.
            if (isPostEdicao && post != null) {
                this.novoPost = this.post;
                actionBar.setTitle(R.string.editar_post);
            } else {
                // A new post starts with no preview and today's date. Calendar.MONTH is
                // zero-based, so +1 is needed: March gives 2, which becomes 3.
                novoPost.destaque.tipo = Constantes.DESTAQUE_TIPO_NONE;
                //seta a data para ser publicado agora
                Calendar calendar = Calendar.getInstance();
                novoPost.ano = calendar.get(Calendar.YEAR);
                novoPost.mes = calendar.get(Calendar.MONTH) + 1;
                novoPost.diaDoMes = calendar.get(Calendar.DAY_OF_MONTH);
            }

            setOnClickListener(R.id.ltCategoria, onClickBtnCategorias());
            setOnClickListener(R.id.btnTags, onClickBtnTags());
            setOnClickListener(R.id.flowLayoutTags, onClickBtnTags());

            // The attach button is only shown and wired when the user has file permission.
            if (User.hasPermissaoArquivos()) {
                showView(R.id.anexar);
                setOnClickListener(R.id.anexar, onClickShowBottomSheetDialog());
            }

            setOnClickListener(R.id.layoutGrupos, onclickBtnGrupos());
            setOnClickListener(imgBtnApagarPreview, onClickBtnApagarPreview());

            imgPush.setImageResource(R.drawable.icn_push_on);
            switchPush.setOnCheckedChangeListener(onCheckPush());

            // For a post with status "aprovado" the date cannot be changed. The listener is
            // removed and the calendar icon is dimmed.
            if ("aprovado".equalsIgnoreCase(novoPost.status)) {
                setOnClickListener(R.id.btnAgenda, null);
                getView().findViewById(R.id.imgAgenda).setAlpha(0.5f);
            } else {
                setOnClickListener(R.id.btnAgenda, onCLicktDataPublicacao());
                setOnClickListener(R.id.tDataPublicacao, onCLicktDataPublicacao());
                getView().findViewById(R.id.imgAgenda).setAlpha(1.0f);
            }

            ((EditText) getView().findViewById(R.id.editMensagemPost)).addTextChangedListener(onTextChanged());

            // Share intents: text/plain fills the message, and one or several image streams are
            // added as photos. Any other type is ignored.
            if (Intent.ACTION_SEND.equals(action) && StringUtils.isNotEmpty(type)) {
                if ("text/plain".equals(type)) {
                    setText(R.id.editMensagemPost, handleSendText(it));
                } else if (type.startsWith("image/")) {
                    handleSendImage(it);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && StringUtils.isNotEmpty(type)) {
                if (type.startsWith("image/")) {
                    handleSendMultipleImages(it);
                }
            }

            // In edit mode this is the only load, because onResume skips the defaults when
            // isPostEdicao is set.
            if (isPostEdicao) {
                startTask(taskCarregaPostEdicao(), R.id.progressPostar);
            }
        }
    }

    private Task taskLoadDefaultItemsPost() {
        return new BaseTask() {

            @Override
            public void execute() throws Exception {
                // Fetches the postable groups and the categories, then marks the defaults on
                // novoPost. updateView then writes them into the form.
                grupos = LivecomServiceV2.getGruposPostar(true, GRUPO_PADRAO_POSTAR, true);
                addGrupoPadraoPost(grupos);
                categorias = LivecomServiceV2.getCategorias(false);
                addCategoriaPost(categorias);
            }

            @Override
            public void updateView() {
                if (novoPost != null) {
                    setText(R.id.tDataPublicacao, getString(R.string.publicar_agora));
                    setTextGrupos();
                    setTextCategoria(novoPost.categoria);
                    setTags(novoPost);

                    showView(R.id.container);
                }
                // Cleared even when novoPost is null, so the defaults are loaded at most once
                // after a successful run.
                defaultItemsOk = false;
            }
        };
    }

    /**
     * Appends every group flagged padrao to novoPost.grupos.
     */
    private void addGrupoPadraoPost(List<Grupo> grupos) {
        if (ListUtils.isNotEmpty(grupos)) {
            for (Grupo grupo : grupos) {
                if(grupo.padrao){
                    novoPost.grupos.add(grupo);
                }
            }
        }
    }

    /**
     * The last category flagged padrao wins. With no flagged category, the first one is used only
     * if none is set yet. Example: [A, B padrao, C padrao] gives C, and [A, B] with no category
     * set gives A.
     */
    private void addCategoriaPost(List<Categoria> categorias) {
        if (ListUtils.isNotEmpty(categorias)) {
            for (Categoria categoria : categorias) {
                if(categoria.padrao){
                    novoPost.categoria = categoria;
                }
            }
            if(novoPost.categoria == null){
                novoPost.categoria = categorias.get(0);
            }
        }
    }

    private CompoundButton.OnCheckedChangeListener onCheckPush() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the icon and the snackbar change here. The checked state itself is read at
                // send time as pushOn 1 or 0.
                if (isChecked) {
                    imgPush.setImageResource(R.drawable.icn_push_on);
                    showSnack(R.string.enviar_push);
                } else {
                    imgPush.setImageResource(R.drawable.icn_push_off);
                    showSnack(R.string.nao_enviar_push);
                }
            }
        };
    }

    /**
     * Anchors the snackbar to containerBtn and returns silently when that view is absent.
     */
    private void showSnack(int msg) {
        View view = getView().findViewById(R.id.containerBtn);
        if (view == null) {
            return;
        }

        final Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
        final View snackbarView = snackbar.getView();

        // fix position
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
        // A bottom margin equal to the anchor's measured height lifts the snackbar above the
        // button bar. The cast requires the snackbar's parent to use FrameLayout params.
        params.bottomMargin = view.getMeasuredHeight();
        snackbarView.setLayoutParams(params);

        // hide until shown
        snackbarView.setVisibility(View.INVISIBLE);
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onShown(Snackbar transientBottomBar) {
                snackbarView.setVisibility(View.VISIBLE);
            }
        });

        snackbar.show();
    }

    /**
     * Each picker receives the whole novoPost and returns its edited copy as "NOVO_POST". Groups
     * and categories share one request code, so that result refreshes groups, category and tags
     * together.
     */
    private View.OnClickListener onclickBtnGrupos() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Post.KEY, novoPost);
                showForResult(GruposNovoPostActivity.class, bundle, Constantes.REQUEST_CODE_SELECIONA_EXTRA_ACTIVITY);
            }
        };
    }

    private View.OnClickListener onClickBtnTags() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Post.KEY, novoPost);
                // Passes true regardless of isPostEdicao.
                bundle.putBoolean("isEdicao", true);
                showForResult(TagsActivity.class, bundle, Constantes.REQUEST_CODE_SELECIONA_TAGS);
            }
        };
    }

    private View.OnClickListener onClickBtnCategorias() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Post.KEY, novoPost);
                showForResult(CategoriasActivity.class, bundle, Constantes.REQUEST_CODE_SELECIONA_EXTRA_ACTIVITY);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBus(this);
    }

    /**
     * Returns "" when the share intent carries no text.
     */
    private String handleSendText(Intent it) {
        String sharedText = it.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            return sharedText;
        }
        return "";
    }

    void handleSendImage(Intent it) {
        Uri imageUri = (Uri) it.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            inserirFotoShare(imageUri);
        }
    }

    /**
     * Each shared image goes through the same resize and add path as a single shared image.
     */
    void handleSendMultipleImages(Intent it) {
        ArrayList<Uri> imageUris = it.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (ListUtils.isNotEmpty(imageUris)) {
            for (Uri imageUri : imageUris) {
                inserirFotoShare(imageUri);
            }
        }
    }

    /**
     * The chosen date's label comes back through the UpdateDate bus event handled in onUpdateDate.
     */
    private View.OnClickListener onCLicktDataPublicacao() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertPostDateTime alertPostDateTime = new AlertPostDateTime(getContext(), novoPost);
                alertPostDateTime.showAlert();
            }
        };
    }

    private TextWatcher onTextChanged() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Html.fromHtml strips markup before the checks. A URL is only looked for once the
                // text ends in whitespace, so a word still being typed never triggers a fetch. An
                // empty text clears the preview.
                String texto = Html.fromHtml(editable.toString()).toString();
                if (StringUtils.isNotEmpty(texto)) {
                    if (texto.matches(".*\\s+")) {
                        extraiUrlEGeraDestaque(texto);
                    }
                } else {
                    resetDestaque();
                    setViewDestaque();
                }
            }
        };
    }

    /**
     * The preview is only fetched when the found URL differs from urlDestaque, ignoring case. Text
     * without any URL clears the preview.
     */
    private void extraiUrlEGeraDestaque(String texto) {
        String novaUrl = extractFirstUrlFromText(texto);
        if (StringUtils.isNotEmpty(novaUrl)) {
            if (StringUtils.isEmpty(urlDestaque) || !urlDestaque.equalsIgnoreCase(novaUrl)) {
                resetDestaque();
                this.urlDestaque = novaUrl;
                startTask(taskBuscaDestaque(), R.id.progressDestaque);
            }
        } else {
            resetDestaque();
            setViewDestaque();
        }
    }

    private String extractFirstUrlFromText(String texto) {
        String[] words = texto.split("\\s+");
        for (int j = 0; j < words.length; j++) {
            String str;
            if (words[j].startsWith("www.") && !words[j].equalsIgnoreCase("www.")) {
                str = URLUtil.guessUrl(words[j]);
            } else {
                str = words[j];
            }
            if (URLUtil.isValidUrl(str)) {
                return str;
            }
        }
        return null;
    }

    /**
     * Hides the preview parts and clears every preview field on novoPost, including the destaque
     * attributes. It leaves the visibility of layoutDestaque itself to the callers.
     */
    private void resetDestaque() {
        hideView(R.id.imgDestaque);
        hideView(R.id.tDestaqueTitulo);
        hideView(R.id.tDestaqueUrl);
        hideView(R.id.imgVideoOverlay);
        urlDestaque = "";
        novoPost.urlSite = "";
        novoPost.urlVideo = "";
        novoPost.destaque.resetTodosAtributos();
    }

    /**
     * destaque.show reports whether there was something to show. That result toggles both the
     * preview layout and its delete button.
     */
    private void setViewDestaque() {
        if (novoPost.destaque != null) {
            boolean isDestaqueOk = novoPost.destaque.show(tTitulo, tSubtitulo, imgdestaque);
            getView().findViewById(R.id.layoutDestaque).setVisibility(isDestaqueOk ? View.VISIBLE : View.GONE);
            imgBtnApagarPreview.setVisibility(isDestaqueOk ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Offline, execute fetches nothing. A valid result becomes novoPost.destaque, and the URL is
     * stored as urlSite for a link or urlVideo for a video. A failed or invalid result clears the
     * preview.
     */
    protected Task taskBuscaDestaque() {
        return new LivecomTask() {
            @Override
            public void execute() throws Exception {
                if (AndroidUtils.isNetworkAvailable()) {
                    showView(R.id.layoutDestaque);
                    final Destaque destaqueShare = LivecomService.getDestaque(urlDestaque);
                    if (destaqueShare != null && destaqueShare.isOk()) {
                        novoPost.destaque = destaqueShare;
                        if (novoPost.destaque.tipo == Constantes.DESTAQUE_TIPO_LINK) {
                            novoPost.urlSite = urlDestaque;
                        } else if (novoPost.destaque.tipo == Constantes.DESTAQUE_TIPO_VIDEO) {
                            novoPost.urlVideo = urlDestaque;
                        }
                    } else {
                        goneView(R.id.layoutDestaque);
                        resetDestaque();
                    }
                }
            }

            @Override
            public void updateView() {
                super.updateView();
                setViewDestaque();
            }

            // Both error paths clear the preview before the base handling, so a failed fetch
            // leaves no partial preview behind.
            @Override
            public boolean onError(Throwable e) {
                resetDestaque();
                return super.onError(e);
            }

            @Override
            public boolean onErrorNetworkUnavailable() {
                resetDestaque();
                return super.onErrorNetworkUnavailable();
            }
        };
    }

    /**
     * Sets the type to none and hides the preview but keeps urlDestaque. The same link is
     * therefore not fetched again while it stays in the text.
     */
    private View.OnClickListener onClickBtnApagarPreview() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                novoPost.destaque.tipo = Constantes.DESTAQUE_TIPO_NONE;
                goneView(R.id.layoutDestaque);
                goneView(R.id.imgVideoOverlay);
            }
        };
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every exception raised while handling a result is caught and printed.
        try {
            switch (requestCode) {
                // Gallery results check data but not resultCode. Each existing file is resized
                // with the post_galeria_foto_ prefix before it is added.
                case RESULT_LOAD_IMAGE:
                    if (data != null) {
                        List<File> files = FileUtils.getFilesFromIntent(data);
                        if (ListUtils.isNotEmpty(files)) {
                            for (File f : files) {
                                if (FileUtils.exists(f)) {
                                    File resizeFoto = FileUtils.getResizeFoto(f, post_galeria_foto_);
                                    if (resizeFoto != null) {
                                        FotosVO foto = new FotosVO(resizeFoto.getAbsolutePath());
                                        addFotoPost(foto);
                                    }
                                }
                            }
                        }
                    }
                    break;

                // The crop screen returns the FotosVO with its pos still set, so addFotoPost
                // replaces that slot instead of appending.
                case NovoPostFragment.RESULT_CONFIRM_SEND_CROP_IMAGE:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        FotosVO fotosVO = (FotosVO) data.getSerializableExtra(FotosVO.KEY);
                        if (fotosVO != null) {
                            addFotoPost(fotosVO);
                        }
                    }
                    break;

                case Constantes.REQUEST_CODE_TIRAR_FOTO:
                    if (resultCode == Activity.RESULT_OK) {
                        File file = CameraUtils.getFile(data);
                        if (FileUtils.exists(file)) {
                            FotosVO fotosVO = new FotosVO(file.getAbsolutePath());
                            addFotoPost(fotosVO);
                        }
                    }
                    break;

                case Constantes.REQUEST_CODE_SELECIONA_TAGS:
                    if (resultCode == Activity.RESULT_OK) {
                        // Replaces novoPost with the copy returned by the picker. Only the tags
                        // are redrawn.
                        novoPost = (Post) data.getSerializableExtra("NOVO_POST");
                        setTags(novoPost);
                    }
                    break;

                case Constantes.REQUEST_CODE_SELECIONA_EXTRA_ACTIVITY:
                    if (resultCode == Activity.RESULT_OK) {
                        novoPost = (Post) data.getSerializableExtra("NOVO_POST");
                        setTextGrupos();
                        setTextCategoria(novoPost.categoria);
                        setTags(novoPost);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flow layout and inflates one chip per tag. The parameter shadows the field.
     */
    private void setTags(Post novoPost) {
        flowLayoutTags.removeAllViews();
        for (Tag tag : novoPost.tagsList) {
            addTags(tag);
        }
    }

    private void addTags(Tag tag) {
        View viewTags = getActivity().getLayoutInflater().inflate(R.layout.adapter_tags_post, null);
        setText(viewTags, R.id.tNomeTag, tag.nome);
        flowLayoutTags.addView(viewTags);
    }

    /**
     * When the post has no group names, the text is cleared and a hint is shown instead.
     */
    private void setTextGrupos() {
        boolean ok = StringUtils.isNotEmpty(novoPost.getGruposNomes());
        if (ok) {
            tGrupos.setHint("");
            tGrupos.setText(novoPost.getGruposNomes());
        } else {
            tGrupos.setText("");
            tGrupos.setHint(R.string.escolha_um_ou_mais_grupos);
        }
    }

    /**
     * A null category leaves the label unchanged. A colour is only applied when it is non-empty
     * and has no "x", and "#" is prepended when missing: "FF0000" becomes "#FF0000", while
     * "0xFF0000" is skipped. Parse failures are caught.
     */
    private void setTextCategoria(Categoria categoria) {
        if (categoria != null) {
            TextView tCategoria = (TextView) findViewById(R.id.tCategoria);
            tCategoria.setText(categoria.nome);

            try {
                boolean isCorOK = StringUtils.isNotEmpty(categoria.cor) && !StringUtils.contains(categoria.cor, "x");
                if (isCorOK) {
                    if (categoria.cor.startsWith("#")) {
                        tCategoria.setTextColor(Color.parseColor(categoria.cor));
                    } else {
                        tCategoria.setTextColor(Color.parseColor("#" + categoria.cor));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showCropActivity(FotosVO fotosVO) {
        if (fotosVO != null) {
            Intent intent = new Intent(getContext(), CropActivity.class);
            intent.putExtra(FotosVO.KEY, fotosVO);
            startActivityForResult(intent, RESULT_CONFIRM_SEND_CROP_IMAGE);
        }
    }

    /**
     * A null pos appends the photo. Otherwise it replaces index pos, and in edit mode the replaced
     * server image is first removed from the post's files. With three photos, pos 1 replaces the
     * second. An index out of range is caught.
     */
    private void addFotoPost(FotosVO foto) {
        if (foto == null) {
            return;
        }
        try {
            if (foto.pos == null) {
                fotosList.add(foto);
            } else {
                if (isPostEdicao && foto.arquivoId != null) {
                    deleteFotoPostEdicao(foto.arquivoId);
                }
                fotosList.set(foto.pos, foto);
            }
            setAdapterFotos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final String post_share_foto_ = "post_share_foto_";

    /**
     * If the resized file does not exist, the photo is still added with an empty path. Any error
     * is logged and shown in a toast with its message and class.
     */
    private void inserirFotoShare(Uri shareImage) {
        if (shareImage != null) {
            try {
                File file = FileUtils.getFileFromUri(shareImage, null);
                if (FileUtils.exists(file)) {
                    file = FileUtils.getResizeFoto(file, post_share_foto_);
                    String path = "";
                    if (FileUtils.exists(file))
                        path = file.getAbsolutePath();

                    FotosVO fotosVO = new FotosVO(path);
                    addFotoPost(fotosVO);
                }
            } catch (Exception e) {
                Log.e(TAG, "Erro: " + e.getMessage(), e);
                Toast.makeText(getBaseActivity(), "Erro: " + e.getMessage() + " - " + e.getClass(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * An empty list leaves the adapter untouched. The adapter is built once on fotosList itself,
     * so later changes only need notifyDataSetChanged.
     */
    private void setAdapterFotos() {
        if (ListUtils.isEmpty(fotosList)) {
            return;
        }
        if (fotosAdapter == null) {
            fotosAdapter = new FotosAdapter(getContext(), fotosList, onClickFotoPost());
            recyclerView.setAdapter(fotosAdapter);
        } else {
            fotosAdapter.notifyDataSetChanged();
        }
        updateKeyBoardState();
    }

    /**
     * With photos the window pans for the keyboard, without photos it resizes. Failures, for
     * example when there is no activity, are swallowed.
     */
    private void updateKeyBoardState() {
        try {
            if (ListUtils.isNotEmpty(fotosList)) {
                getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete removes the photo by equality and notifies by adapter position, and in edit mode it
     * also drops the server file. Clicking a photo stores its position on it before cropping, so
     * the result replaces the same slot.
     */
    private FotosAdapter.callback onClickFotoPost() {
        return new FotosAdapter.callback() {
            @Override
            public void onClickDelete(FotosVO fotosVO, int adapterPosition) {
                if (isPostEdicao && fotosVO.arquivoId != null) {
                    deleteFotoPostEdicao(fotosVO.arquivoId);
                }
                fotosList.remove(fotosVO);
                fotosAdapter.notifyItemRemoved(adapterPosition);
            }

            @Override
            public void onClickFoto(FotosVO fotosVO, int pos) {
                fotosVO.pos = pos;
                showCropActivity(fotosVO);
            }
        };
    }

    final String post_galeria_foto_ = "post_galeria_foto_";

    /**
     * Multiple selection is requested only on API 18 and above. The result arrives as
     * RESULT_LOAD_IMAGE.
     */
    private void onClickInserirFoto() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            if(Build.VERSION.SDK_INT >= 18)
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setType("image/*");
            startActivityForResult(intent, RESULT_LOAD_IMAGE);
        } catch (Exception e) {
            LogUtil.logError(e.getMessage(), e);
        }
    }

    final String post_camera_foto_ = "post_camera_foto_";

    /**
     * The file name joins the prefix, the user id and the current millis. Without a user the
     * activity is finished and a toast is shown.
     */
    private void onClickTirarFoto() {
        if(LivecomApplication.getInstance().getUser_2() != null) {
            String fileName = post_camera_foto_ + LivecomApplication.getInstance().getUser_2().id.toString() + "_" + System.currentTimeMillis() + ".jpg";
            File file = Livecom.getFile("fotos", fileName);
            Intent intent = CameraUtils.getIntent(getContext(), file, 1200, 1600);
            CameraUtils.show(getFragment(), Constantes.REQUEST_CODE_TIRAR_FOTO, intent);
        }else{
            getBaseActivity().finish();
            toast("Usuario nao est\u00e1 logado favor logar");
        }
    }

    private View.OnClickListener onClickShowBottomSheetDialog() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraItemListDialogFragment bottomSheetDialog = CameraItemListDialogFragment.newInstance(NovoPostFragment.this);
                bottomSheetDialog.show(getSupportFragmentManager(), "Camera");
            }
        };
    }

    /**
     * Reloads the post by id. In updateView, setArquivosPostEdicao must fill fotosList before
     * setAdapterFotos builds the list. On error the host is cast to NovoPostActivity and sent a
     * "refresh" notification, a toast is shown, and the activity finishes.
     */
    private Task taskCarregaPostEdicao() {
        return new LivecomTask() {
            @Override
            public void execute() throws Exception {
                novoPost = LivecomServiceV2.getPost(post.id.toString());
            }

            @Override
            public void updateView() {
                super.updateView();

                if (novoPost != null) {
                    setText(R.id.tTituloPost, novoPost.titulo);
                    setTextMensagem(R.id.editMensagemPost, novoPost.mensagem);
                    setTextGrupos();
                    setTextCategoria(novoPost.categoria);
                    setTags(novoPost);
                    setArquivosPostEdicao();
                    setAdapterFotos();
                    showView(R.id.container);
                }
            }

            @Override
            public boolean onError(Throwable e) {
                NovoPostActivity activity = (NovoPostActivity) getActivity();
                activity.sendNotification(String.valueOf(post.id), "refresh", "");

                if (e != null && e.getMessage() != null) {
                    toast(e.getMessage());
                } else {
                    toast(getString(R.string.erro_ao_carregar_post));
                }
                getBaseActivity().finish();
                return true;
            }
        };
    }

    /**
     * Renders the message as BBCode. On failure it falls back to plain text taken from
     * novoPost.mensagem, not from the parameter.
     */
    private void setTextMensagem(int editMensagemPost, String mensagem) {
        try {
            TextView view = (TextView) getView().findViewById(editMensagemPost);
            TextViewUtils.setTextBBCode(view, mensagem);
        } catch (Exception e) {
            e.printStackTrace();
            setText(R.id.editMensagemPost, novoPost.mensagem);
        }
    }

    /**
     * Image files become FotosVO entries using the largest thumbnail, or the file URL when there
     * is none, and their ids go into fotosIds. Other files go into documentosIds. Entries already
     * present are skipped, so repeated loads do not duplicate them.
     */
    private void setArquivosPostEdicao() {
        if (ListUtils.isEmpty(novoPost.arquivos)) {
            return;
        }

        for (Arquivo arquivo : novoPost.arquivos) {
            if (ImageUtil.isImage(arquivo.nome)) {
                String url = "";
                String thumb = arquivo.getMaiorThumb(getBaseActivity());
                if (StringUtils.isNotEmpty(thumb)) {
                    url = thumb;
                } else {
                    url = arquivo.url;
                }
                FotosVO fotosVO = new FotosVO(url, arquivo.id);
                if (!fotosList.contains(fotosVO)) {
                    fotosList.add(fotosVO);
                    fotosIds.add(arquivo.id);
                }
            } else {
                if (!documentosIds.contains(arquivo.id)) {
                    documentosIds.add(arquivo.id);
                }
            }
        }
    }

    /**
     * Only runs when the post has images and an id is given. It iterates a copy so that removing
     * from novoPost.arquivos is allowed during the loop. arquivo.id is a Long, so fotosIds.remove
     * removes by value, not by index.
     */
    private void deleteFotoPostEdicao(Long id) {
        if (ListUtils.isEmpty(novoPost.arquivos)) {
            return;
        }
        List<Arquivo> arquivos = new ArrayList<>();
        if (novoPost.numeroDeImagens > 0 && id != null) {
            arquivos.addAll(novoPost.arquivos);

            for (Arquivo arquivo : arquivos) {
                if (arquivo.id.equals(id)) {
                    fotosIds.remove(arquivo.id);
                    novoPost.arquivos.remove(arquivo);
                }
            }
        }
    }

    /**
     * Fields are copied into novoPost before validation. Validation checks title, category, groups
     * and then the date, showing the first failure as a toast. Example with today as month 5 day
     * 10 of the current year: month 5 day 9 or month 4 day 20 count as past, and month 6 day 1
     * does not.
     */
    public void onClickEnviarNovoPost() {
        novoPost.titulo = getTextString(R.id.tTituloPost);
        novoPost.mensagem = getTextString(R.id.editMensagemPost);
        novoPost.pushOn = switchPush.isChecked() ? 1 : 0;
        setFotosPostToUpload();

        if (StringUtils.isEmpty(novoPost.titulo)) {
            toast(getString(R.string.preencha_campo_titulo));
            return;
        }

        if (StringUtils.isEmpty(novoPost.getCategoriaId())) {
            toast(getString(R.string.preencha_campo_categoria));
            return;
        }

        if (StringUtils.isEmpty(novoPost.getGruposIds())) {
            toast(getString(R.string.preencha_campo_grupo));
            return;
        }

        //validacao de data a partir da data atual
        Calendar calendar = Calendar.getInstance();
        int ano = calendar.get(Calendar.YEAR);
        int mes = calendar.get(Calendar.MONTH) + 1;
        int diaDoMes = calendar.get(Calendar.DAY_OF_MONTH);
        boolean isDataAntiga = novoPost.ano < ano
                || (novoPost.ano == ano && (novoPost.mes < mes
                || (novoPost.mes == mes && novoPost.diaDoMes < diaDoMes)));

        boolean isNovoPost = !isPostEdicao;
        // The date check applies to new posts and to edits whose status is "agendado". Other edits
        // skip it.
        if ((isNovoPost || "agendado".equalsIgnoreCase(novoPost.status)) && isDataAntiga) {
            toast(getString(R.string.preencha_uma_data_valida));
        } else {
            // The preview URL is recomputed from the final message. New posts go through the
            // offline task, while edits require a network connection.
            urlDestaque = extractFirstUrlFromText(getTextString(R.id.editMensagemPost));
            Task transacao = taskEnviarPost();
            if (!isPostEdicao) {
                startTaskOffline(transacao, R.id.progressPostar);
            } else {
                if (isPostEdicao && !AndroidUtils.isNetworkAvailable()) {
                    toast(R.string.nao_foi_possivel_editar_post);
                } else {
                    startTask(transacao, R.id.progressPostar);
                }
            }
        }
    }

    /**
     * Only local files that exist are uploaded. Valid URLs, meaning server images kept from an
     * edit, are skipped because fotosIds already covers them.
     */
    private void setFotosPostToUpload() {
        novoPost.fotos.clear();
        for (FotosVO fotosVO : fotosList) {
            String path = fotosVO.path;
            if (!UrlUtils.isValid(path)) {
                File foto = new File(path);
                if (foto.exists()) {
                    novoPost.fotos.add(foto);
                }
            }
        }
    }

    /**
     * A new post is saved to the local database with its preview URL. An edit fetches the preview,
     * uploads the files and sends the post in that order, so the preview and attachment ids are on
     * novoPost before postar runs.
     */
    private Task taskEnviarPost() {
        return new BaseTask() {
            Post uploadedPost;

            @Override
            public void execute() throws Exception {
                if (!isPostEdicao) {
                    MuralDatabaseService.savePostToBD(novoPost, urlDestaque);
                    updateGruposInPrefs(novoPost.grupos);
                } else {
                    executeGetDestaque();
                    executeUploadArquivos();
                    executeSendPost();
                }
            }

            // Ids start from the kept server images, then uploaded ids and document ids are
            // appended. Example: fotosIds [7], an upload returning "12" and documentosIds [3] give
            // [7, 12, 3].
            private void executeUploadArquivos() throws DomainException {
                List<Long> ids = new ArrayList<>(fotosIds);
                if (ListUtils.isNotEmpty(novoPost.fotos)) {
                    for (File f : novoPost.fotos) {
                        if (f != null && f.exists()) {
                            // Each uploaded file's returned id joins the photo ids. Long.parseLong
                            // throws on a non-numeric id, and that fails the whole task.
                            String arquivoId = LivecomService.postFoto(f);
                            if (StringUtils.isNotEmpty(arquivoId)) {
                                ids.add(Long.parseLong(arquivoId));
                            }
                        }
                    }
                }
                // Cleared first, so a retried send does not accumulate ids from an earlier
                // attempt.
                arquivosIds.clear();
                if (ListUtils.isNotEmpty(ids)) {
                    arquivosIds.addAll(ids);
                }
                if (ListUtils.isNotEmpty(documentosIds)) {
                    arquivosIds.addAll(documentosIds);
                }
                if (ListUtils.isNotEmpty(arquivosIds)) {
                    novoPost.setArquivosIds(arquivosIds);
                }
            }

            // Does nothing without a URL. An invalid preview result clears the preview.
            private void executeGetDestaque() throws DomainException, IOException {
                if (StringUtils.isNotEmpty(urlDestaque)) {
                    final Destaque destaqueShare = LivecomService.getDestaque(urlDestaque);
                    if (destaqueShare != null && destaqueShare.isOk()) {
                        novoPost.destaque = destaqueShare;
                        if (novoPost.destaque.tipo == Constantes.DESTAQUE_TIPO_LINK) {
                            novoPost.urlSite = urlDestaque;
                        } else if (novoPost.destaque.tipo == Constantes.DESTAQUE_TIPO_VIDEO) {
                            novoPost.urlVideo = urlDestaque;
                        }
                    } else {
                        resetDestaque();
                    }
                }
            }

            // A null server result is turned into an exception, which sends the task to onError.
            // The refresh notification is only sent when the host is a Livecom activity.
            private void executeSendPost() throws Exception {
                uploadedPost = LivecomServiceV2.postar(getBaseActivity(), novoPost, isPostEdicao);
                if (uploadedPost != null) {
                    updateGruposInPrefs(uploadedPost.grupos);
                    if (isLivecomBaseActivity()) {
                        getLivecomActivity().sendNotification(null, "refresh", "");
                    }
                } else {
                    throw new Exception("Erro no Servidor!");
                }
            }

            // New posts publish "newPost" with the local post. Edits publish "post_edited" with
            // the server's copy. The screen closes afterwards.
            @Override
            public void updateView() {
                setViewDestaque();
                BusEvent.PostListUpdateStatusEvent event = new BusEvent.PostListUpdateStatusEvent();
                event.code = "newPost";
                if(!isPostEdicao){
                    event.post = novoPost;
                }else{
                    event.code = "post_edited";
                    event.post = uploadedPost;
                }
                LivecomApplication.getInstance().getBus().post(event);
                getBaseActivity().finish();
            }

            // Returns true after showing a toast and logging. The screen stays open, so the user
            // can send again.
            @Override
            public boolean onError(Throwable e) {
                toast(getString(R.string.erro_ao_enviar_post));
                if (e != null) {
                    LogUtil.logCrashlytics(e);
                    LogUtil.logError(e.getMessage());
                }
                return true;
            }
        };
    }

    /**
     * Stores the groups as JSON under "last_selecteds_grupos".
     */
    private void updateGruposInPrefs(List<Grupo> grupos) {
        Pref.setJson("last_selecteds_grupos", grupos);
    }

    @Override
    public void onCameraItemClicked(int position) {
        switch (position) {
            case 0:
                onClickTirarFoto();
                break;
            case 1:
                onClickInserirFoto();
                break;
        }
    }

    /**
     * An empty date in the event falls back to the publicar_agora string.
     */
    @Subscribe
    public void onUpdateDate(BusEvent.UpdateDate event) {
        String dataStr;
        if (StringUtils.isNotEmpty(event.dataPublicacao)) {
            dataStr = event.dataPublicacao;
        } else {
            dataStr = getString(R.string.publicar_agora);
        }
        setText(R.id.tDataPublicacao, dataStr);
    }


    /**
     * Single-method callback; implementers are told through onClose.
     */
    public interface CloseNovoPostDelegate {
        public void onClose();
    }
}
