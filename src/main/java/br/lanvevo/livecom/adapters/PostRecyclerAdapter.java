/*
 * Binds a list of Post objects to card rows of a RecyclerView and wires the taps on each card to
 * navigation, dialogs or background requests. onBindBaseViewHolder hands each recycled holder to
 * getViewPost, which first resets visibilities and then shows or hides each part of the card from
 * the post's fields, the logged-in user's permissions and boolean resources. Click listeners are
 * built again on every bind and capture the post, and some also the position or the holder. Like,
 * favorite and delete run as LivecomTask objects whose updateView changes the shared posts list
 * and calls notifyDataSetChanged. Two adapter-wide lock flags keep at most one like request and
 * one favorite request running at a time.
 */
package br.lanvevo.livecom.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.lanvevo.adapter.BaseRecyclerViewAdapter;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.GaleriaImagensActivity;
import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.activity.NovoPostActivity;
import br.lanvevo.livecom.activity.PostActivity;
import br.lanvevo.livecom.activity.UserActivity;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.Destaque;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.fragment.DetalhePostInfoDialog;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.fragment.PostFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.AnimUtils;
import br.lanvevo.livecom.utils.ImageUtil;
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
import br.lanvevo.utils.Pref;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.ToastUtils;
import br.veltaren.activity.ActivityEffectFactory;

import java.util.ArrayList;
import java.util.List;

public class PostRecyclerAdapter extends BaseRecyclerViewAdapter {

    private boolean scroll;
    /**
     * Resources are read once from the activity, and getViewPost and setGrupos read boolean flags
     * from them on every bind.
     */
    private final Resources res;
    /**
     * The gallery result goes to this fragment through showForResult, and the constructor also
     * makes it the default delegate.
     */
    private final MuralFragment postsFragment;
    /**
     * This is the live list shown by the adapter. getItemId, getCount and the listeners index into
     * it, and the tasks remove from it, so callers holding the getPosts reference see those
     * removals.
     */
    private List<Post> posts;
    private LayoutInflater inflater;

    private boolean isLoading = false;
    private boolean isMoreDataAvailable = true;

    /**
     * Card, edit and attachment taps go here. Each use checks it for null, so setDelegate(null)
     * silences those taps.
     */
    private OnClickPostDelegate delegate;

    private final LivecomActivity context;
    private boolean isListaFavoritos;
    /**
     * getViewPost sets this on each bind and showVerMais reads it in the same bind, so it holds
     * the value of the last bound post, not one per row.
     */
    private boolean isHtml;
    private int lastPosition = -1;
    /**
     * The like task's updateView and onError clear this flag; onClickBtnCurtir sets it.
     */
    protected boolean btnCurtirLocked;
    protected boolean btnFavoritoLocked;
    /**
     * Captured once in the constructor. If it is null no row is bound, and a later login is not
     * picked up by this adapter.
     */
    private User userLogado;

    /**
     * These are the callbacks for taps this adapter does not handle itself: the card body, the
     * edit option on the layout where the screen is not horizontal and AndroidUtils.isTablet10()
     * holds, and a row of the attachment list.
     */
    public interface OnClickPostDelegate {
        void onClickEditar(Bundle b);

        void onClickItem(Post post);

        void onClickArquivo(Arquivo arquivo);
    }

    public void setDelegate(OnClickPostDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The logged-in user is fetched from the application singleton here, so the adapter must be
     * created after login for any row to bind. Stable ids come from getItemId, which returns each
     * post's id.
     */
    public PostRecyclerAdapter(MuralFragment postsFragment, LivecomActivity context, List<Post> posts, boolean isListaFavoritos, boolean scroll) {
        super(context, true, 10);

        this.postsFragment = postsFragment;
        this.delegate = postsFragment;
        this.context = context;
        this.res = context.getResources();
        this.posts = posts;

        this.inflater = LayoutInflater.from(context);
        this.isListaFavoritos = isListaFavoritos;
        this.scroll = scroll;
        this.userLogado = LivecomApplication.getInstance().getUser_2();

        setHasStableIds(true);
    }

    @Override
    protected BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row inflates the same card layout, and viewType is not used to choose between
        // layouts.
        View view = inflater.inflate(R.layout.adapter_post, viewGroup, false);
        PostViewHolder holder = new PostViewHolder(view);
        return holder;
    }

    @Override
    protected void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {

        // With no logged-in user the holder keeps whatever the inflated layout or an earlier bind
        // left in it.
        if (userLogado != null) {

            PostViewHolder holder = (PostViewHolder) baseViewHolder;
            getViewPost(holder, position);
        }
    }

    @Override
    public int getCount() {
        return ListUtils.size(posts);
    }

    /**
     * Every view of the card is looked up once, when the holder is created, so later binds only
     * reuse the references.
     */
    private class PostViewHolder extends BaseViewHolder {

        private TextView tHora, tData, tTitulo, tCategoria, tListaGrupos, tNomeUsuario, tMensagem, tVermais, tDestaqueTitulo, tDestaqueUrl,
                tMaisImagens, tNumDeCurtidas, tNumDeComentarios, tNumDeComentariosBadge;

        private ImageView imgPostAgendado, imgTipoPost, imgFotoUsuario, imgImagemPost, imgImagemPost2, imgFavorito, imgCurtir, imgComentar, imgDestaque,
                imgmudo, imgVideoOverlay, imgInfo;
        private LinearLayout layoutImagens, layoutGrupos, espacoDepoisEngrenagem, espacoAntesEngrenagem;
        private FrameLayout layoutDestaque, layoutCurtir, layoutComentar, layoutFavorito, layoutEngrenagem;
        private ProgressBar progressCurtirPost, progressFavoritoPost, progressImagens;

        private WebView webViewMensagem;

        private CardView card;

        private ListView listViewArquivos;

        PostViewHolder(View itemView) {
            super(itemView);
            tHora = (TextView) itemView.findViewById(R.id.tHora);
            tData = (TextView) itemView.findViewById(R.id.tDataCreated);
            tTitulo = (TextView) itemView.findViewById(R.id.tTitulo);
            tCategoria = (TextView) itemView.findViewById(R.id.tCategoria);
            layoutGrupos = (LinearLayout) itemView.findViewById(R.id.layoutGrupos);
            tListaGrupos = (TextView) itemView.findViewById(R.id.tListaGrupos);
            tNomeUsuario = (TextView) itemView.findViewById(R.id.tNomeUsuario);
            tNumDeCurtidas = (TextView) itemView.findViewById(R.id.tNumeroDeCurtidas);
            tNumDeComentarios = (TextView) itemView.findViewById(R.id.tNumeroDeComentarios);
            tNumDeComentariosBadge = (TextView) itemView.findViewById(R.id.tNumeroDeComentariosBadge);
            tMensagem = (TextView) itemView.findViewById(R.id.tMensagem);
            webViewMensagem = (WebView) itemView.findViewById(R.id.webView);
            tVermais = (TextView) itemView.findViewById(R.id.tVermais);
            tMaisImagens = (TextView) itemView.findViewById(R.id.tMaisImagens);
            tDestaqueTitulo = (TextView) itemView.findViewById(R.id.tDestaqueTitulo);
            tDestaqueUrl = (TextView) itemView.findViewById(R.id.tDestaqueUrl);
            imgPostAgendado = (ImageView) itemView.findViewById(R.id.imgPostAgendado);
            imgTipoPost = (ImageView) itemView.findViewById(R.id.imgTipoPost);
            imgFotoUsuario = (ImageView) itemView.findViewById(R.id.imgFotoUsuario);
            imgImagemPost = (ImageView) itemView.findViewById(R.id.imgImagemPost);
            imgImagemPost2 = (ImageView) itemView.findViewById(R.id.imgImagemPost2);
            imgFavorito = (ImageView) itemView.findViewById(R.id.imgFavorito);
            imgCurtir = (ImageView) itemView.findViewById(R.id.imgCurtir);
            imgComentar = (ImageView) itemView.findViewById(R.id.imgComentar);
            imgDestaque = (ImageView) itemView.findViewById(R.id.imgDestaque);
            imgmudo = (ImageView) itemView.findViewById(R.id.imgMudo);
            imgVideoOverlay = (ImageView) itemView.findViewById(R.id.imgVideoOverlay);
            layoutImagens = (LinearLayout) itemView.findViewById(R.id.layoutImagens);
            layoutDestaque = (FrameLayout) itemView.findViewById(R.id.layoutDestaque);
            layoutCurtir = (FrameLayout) itemView.findViewById(R.id.layoutBtnCurtir);
            layoutComentar = (FrameLayout) itemView.findViewById(R.id.layoutBtnComentar);
            layoutFavorito = (FrameLayout) itemView.findViewById(R.id.layoutFavorito);
            layoutEngrenagem = (FrameLayout) itemView.findViewById(R.id.layoutEngrenagem);
            progressCurtirPost = (ProgressBar) itemView.findViewById(R.id.progressCurtirPost);
            progressFavoritoPost = (ProgressBar) itemView.findViewById(R.id.progressFavoritoPost);
            listViewArquivos = (ListView) itemView.findViewById(R.id.listViewArquivos);
            imgInfo = (ImageView) itemView.findViewById(R.id.imgInfo);
            espacoAntesEngrenagem = (LinearLayout) itemView.findViewById(R.id.espacoAntesEngrenagem);
            espacoDepoisEngrenagem = (LinearLayout) itemView.findViewById(R.id.espacoDepoisEngrenagem);
            progressImagens = (ProgressBar) itemView.findViewById(R.id.progressImagens);

            card = (CardView) itemView.findViewById(R.id.card);
        }
    }

    /**
     * Fills one recycled card from posts.get(position). Because holders are reused, it first
     * returns each optional view to a default state and then turns views on as the post requires.
     * Later blocks overwrite earlier ones (the scheduled icon and the attachment status reuse
     * views set above), so the order of the blocks matters.
     */
    private void getViewPost(final PostViewHolder holder, final int position) {
        final Post post = posts.get(position);

        // setTextView hides a view whose text is empty or "0". A post with likeCount 0 gets an
        // INVISIBLE like count, which keeps its space, while an empty title becomes GONE.
        setTextView(holder.tHora, post.timeHHmm, View.INVISIBLE);
        setTextView(holder.tData, post.dataPubStr, View.INVISIBLE);
        setTextView(holder.tTitulo, post.titulo, View.GONE);
        setTextView(holder.tNomeUsuario, post.usuarioNome, View.INVISIBLE);
        setTextView(holder.tNumDeCurtidas, post.likeCount, View.INVISIBLE);
        setTextView(holder.tNumDeComentarios, post.commentCount, View.INVISIBLE);
        setTextView(holder.tNumDeComentariosBadge, post.commentBadgeCount, View.INVISIBLE);

        // Listeners are replaced on every bind so they always capture the post now shown in this
        // holder.
        holder.card.setOnClickListener(onClickCard(post));
        Long usuarioId = post.usuarioId;
        String login = post.usuarioLogin;
        ImageUtil.loadThumbUserProfile(post.urlFotoUsuarioThumb, holder.imgFotoUsuario, usuarioId, login);

        // Reset block: a recycled holder may still show the images, highlight or message of the
        // post it displayed last.
        holder.imgPostAgendado.setVisibility(View.GONE);
        holder.tMaisImagens.setVisibility(View.GONE);
        holder.imgCurtir.setVisibility(View.VISIBLE);
        holder.imgComentar.setVisibility(View.VISIBLE);
        holder.tMensagem.setVisibility(View.GONE);
        holder.webViewMensagem.setVisibility(View.GONE);
        holder.imgImagemPost.setVisibility(View.GONE);
        holder.imgImagemPost2.setVisibility(View.GONE);
        holder.imgDestaque.setVisibility(View.GONE);
        holder.imgVideoOverlay.setVisibility(View.GONE);
        holder.layoutDestaque.setVisibility(View.GONE);
        holder.tDestaqueTitulo.setVisibility(View.GONE);
        holder.tDestaqueUrl.setVisibility(View.GONE);
        // Sets the comment button and both counts again by permission. This overrides the counts
        // written just above when the user may neither comment nor view comments.
        updateViewComentarios(holder, post);
        holder.listViewArquivos.setVisibility(View.GONE);

        setCategoria(post, holder.tCategoria);

        boolean show_label_grupos = res.getBoolean(R.bool.post_show_label_grupos);
        if (show_label_grupos) {
            holder.tListaGrupos.setVisibility(View.VISIBLE);
            setGrupos(post, holder.tListaGrupos);
        } else {
            holder.tListaGrupos.setVisibility(View.GONE);
        }
        holder.imgFotoUsuario.setOnClickListener(onClickUser(post));

        // userLogado is not null here, because onBindBaseViewHolder only calls this method when it
        // is set.
        if (userLogado.hasPermisionLike()) {
            holder.layoutCurtir.setVisibility(View.VISIBLE);
            holder.imgFavorito.setVisibility(View.VISIBLE);

            holder.layoutCurtir.setOnClickListener(onClickBtnCurtir(post, holder));
            holder.imgFavorito.setOnClickListener(onClickBtnFavorito(post, position, holder));
        } else {
            // Without like permission the like and favorite areas are removed, and the spacer
            // after the gear takes the freed space instead of the spacer before it.
            holder.layoutCurtir.setVisibility(View.GONE);
            holder.layoutFavorito.setVisibility(View.GONE);

            holder.espacoDepoisEngrenagem.setVisibility(View.VISIBLE);
            holder.espacoAntesEngrenagem.setVisibility(View.GONE);
        }

        // Reads back the visibilities that the branch above left, or that an earlier bind left on
        // the recycled views, and collapses the favorite area when both are GONE.
        int viewCurtir = holder.layoutCurtir.getVisibility();
        int viewfavoritar = holder.imgFavorito.getVisibility();

        if (viewCurtir == View.GONE && viewfavoritar == View.GONE) {
            holder.layoutFavorito.setVisibility(View.GONE);

            holder.espacoDepoisEngrenagem.setVisibility(View.VISIBLE);
            holder.espacoAntesEngrenagem.setVisibility(View.GONE);
        }

        // The gear is shown only to the post's author, matched by login ignoring case, who also
        // has edit-or-delete permission. INVISIBLE keeps the header at the same width for everyone
        // else.
        boolean donoDoPost = userLogado != null && userLogado.login.equalsIgnoreCase(post.usuarioLogin);
        if (donoDoPost && userLogado.hasPermissionEditarExcluir()) {

            holder.layoutEngrenagem.setVisibility(View.VISIBLE);
            holder.layoutEngrenagem.setOnClickListener(onClickEngrenagem(post, position));
        } else {
            holder.layoutEngrenagem.setVisibility(View.INVISIBLE);
        }

        // The extra-images label opens the gallery at the first image, the same as the first
        // thumbnail.
        holder.tMaisImagens.setOnClickListener(onClickBtnImagemPost(position, 0));
        holder.layoutDestaque.setOnClickListener(onClickBtnDestaque(post));

        // The muted icon appears only when the show_silent_post resource is on and the post was
        // sent without a push.
        if (res.getBoolean(R.bool.show_silent_post)) {
            if (post.sendPush) {
                holder.imgmudo.setVisibility(View.GONE);
            } else {
                holder.imgmudo.setVisibility(View.VISIBLE);
            }
        } else {
            holder.imgmudo.setVisibility(View.GONE);
        }

        // The highlight layout stays GONE from the reset unless Destaque.show reports that it
        // filled something.
        if (post.destaque != null && post.destaque.isOk()) {
            boolean show = post.destaque.show(holder.tDestaqueTitulo, holder.tDestaqueUrl, holder.imgDestaque);
            holder.layoutDestaque.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        // Thumbnails depend on numeroDeImagens and on the indexes indimg1 and indimg2 into
        // arquivos. With 5 images the label reads "5" followed by the imagens_com_espaco string
        // and both thumbnails show. With 2 images only the thumbnails show, with 1 only the first
        // thumbnail shows, and with 0 the image row is hidden.
        if (ListUtils.isNotEmpty(post.arquivos)) {
            if (post.numeroDeImagens > 2) {
                holder.layoutImagens.setVisibility(View.VISIBLE);

                // The label text is a number joined to a string, so it is never empty and is
                // always shown here.
                setTextView(holder.tMaisImagens, String.valueOf(post.numeroDeImagens) + context.getString(R.string.imagens_com_espaco), View.GONE);
            }

            if (post.numeroDeImagens >= 2) {
                holder.layoutImagens.setVisibility(View.VISIBLE);
                holder.imgImagemPost.setVisibility(View.VISIBLE);
                holder.imgImagemPost2.setVisibility(View.VISIBLE);

                holder.imgImagemPost.setOnClickListener(onClickBtnImagemPost(position, 0));
                holder.imgImagemPost2.setOnClickListener(onClickBtnImagemPost(position, 1));

                // indimg1 and indimg2 must be valid indexes into arquivos. The lookup happens
                // before setImagemPost's try block.
                setImagemPost(post.arquivos.get(post.indimg1), holder.imgImagemPost);
                setImagemPost(post.arquivos.get(post.indimg2), holder.imgImagemPost2);

            } else if (post.numeroDeImagens == 1) {
                holder.imgImagemPost2.setVisibility(View.GONE);
                holder.layoutImagens.setVisibility(View.VISIBLE);
                holder.imgImagemPost.setVisibility(View.VISIBLE);
                holder.imgImagemPost.setOnClickListener(onClickBtnImagemPost(position, 0));
                setImagemPost(post.arquivos.get(post.indimg1), holder.imgImagemPost);
            } else {
                holder.layoutImagens.setVisibility(View.GONE);
                holder.imgImagemPost.setVisibility(View.GONE);
                holder.imgImagemPost2.setVisibility(View.GONE);
            }
        }
        String mensagem = post.mensagem;

        // isHtml is true only when the post is flagged as HTML and has text. Otherwise the
        // text-view path runs, even for an HTML post whose message is empty.
        isHtml = post.isHtml && StringUtils.isNotEmpty(mensagem);
        if (isHtml) {
            // The touch listener consumes move events so drags inside the message do not reach the
            // WebView.
            holder.webViewMensagem.setOnTouchListener(onTouchWebView());
            WebViewUtils.loadFromData(holder.webViewMensagem, mensagem);
        } else {
            TextViewUtils.setTextBBCode(holder.tMensagem, mensagem);
        }

        // Must run after isHtml is set above, because showVerMais branches on that field.
        showVerMais(holder, mensagem);

        // Only attachments beyond the image count get the list. Each attachment is classed by its
        // nome, or by filePath when nome is empty. For example, 3 attachments of which 2 are
        // images give a one-row list holding the file that ImageUtil.isImage rejects.
        if (post.arquivos.size() > 0 && post.arquivos.size() > post.numeroDeImagens) {
            holder.listViewArquivos.setVisibility(View.VISIBLE);
            List<Arquivo> listArquivos = new ArrayList<>();
            for (int j = 0; j < post.arquivos.size(); j++) {
                String url;
                if (StringUtils.isNotEmpty(post.arquivos.get(j).nome)) {
                    url = post.arquivos.get(j).nome;
                } else {
                    url = post.arquivos.get(j).filePath;
                }

                if (!ImageUtil.isImage(url))
                    listArquivos.add(post.arquivos.get(j));
            }

            // A new adapter is built on each bind, so the list always matches the post now in the
            // holder.
            ArquivoPostAdapter adapterArquivoList = new ArquivoPostAdapter(context, listArquivos);

            holder.listViewArquivos.setAdapter(adapterArquivoList);

            // The click listener gets the same filtered list, so a row position maps to the right
            // Arquivo.
            holder.listViewArquivos.setOnItemClickListener(onItemClickArquivo(listArquivos));
            ListViewUtils.setListViewHeightBasedOnChildren(holder.listViewArquivos);
        } else
            holder.listViewArquivos.setVisibility(View.GONE);

        // Icons and the count colour are set from the post's state on every bind. The tasks'
        // notifyDataSetChanged relies on this to redraw a row after a change.
        if (post.isfavorito) {
            holder.imgFavorito.setImageResource(R.drawable.btn_favorito_on);
        } else {
            holder.imgFavorito.setImageResource(R.drawable.btn_favorito_xml);
        }

        if (post.islike) {
            holder.imgCurtir.setImageResource(R.drawable.btn_curtir_on);

            holder.tNumDeCurtidas.setTextColor(ContextCompat.getColor(context, R.color.livecom_azul_06));
        } else {

            holder.tNumDeCurtidas.setTextColor(ContextCompat.getColor(context, R.color.live_grupo_06));

            holder.imgCurtir.setImageResource(R.drawable.btn_curtir_xml);
        }

        // The info icon is null-checked because the layout may not contain it.
        if (holder.imgInfo != null) {
            holder.imgInfo.setOnClickListener(onClickBtnInfo(post));
        }

        holder.imgTipoPost.setVisibility(View.GONE);
        // Icon priority: a post that has a task and is also priority gets the combined icon, then
        // a task alone, then priority alone. Otherwise the icon stays hidden.
        boolean posttaskeprioritario = post.isPostPrioritario && post.postTask != null;

        if (posttaskeprioritario) {
            ImageUtil.setImage(R.drawable.icn_tarefa_e_prioritario, holder.imgTipoPost, View.GONE);
        } else if (post.postTask != null) {
            ImageUtil.setImage(R.drawable.icn_tarefas, holder.imgTipoPost, View.GONE);
        } else {
            if (post.isPostPrioritario) {
                ImageUtil.setImage(R.drawable.icn_prioritarios, holder.imgTipoPost, View.GONE);
            } else
                holder.imgTipoPost.setVisibility(View.GONE);
        }

        holder.imgPostAgendado.setVisibility(View.GONE);
        // The status is compared ignoring case, so "Agendado" also counts as scheduled.
        boolean agendado = "agendado".equalsIgnoreCase(post.status);
        if (agendado) {
            holder.imgPostAgendado.setVisibility(View.VISIBLE);
            holder.imgPostAgendado.setImageResource(R.drawable.post_agendado);
            holder.imgPostAgendado.setOnClickListener(onClickImgPostAgendado(post));
        } else {
            holder.imgPostAgendado.setVisibility(View.GONE);
        }

        // This runs after the scheduled check, so for an unsent post the same ImageView shows the
        // progress icon instead, whatever the status is.
        boolean postOfflineBD = post.showStatusNaoEnviado;
        if (postOfflineBD) {
            holder.imgPostAgendado.setImageResource(R.drawable.chat_status_0_progress);
            holder.imgPostAgendado.setVisibility(View.VISIBLE);
        } else if (post.animCard) {
            AnimUtils.animFadeOut(context);
            post.animCard = false;
        }

        // Pega o status dos envio
        String enviandoAnexos = post.enviandoAnexos;

        // Se nao tem o status, pega o status em background do envio de
        // anexos do Post
        if (StringUtils.isEmpty(enviandoAnexos)) {
            // Falls back to a saved preference keyed by the post id; a post with id 42 reads
            // "post_enviando_42".
            enviandoAnexos = Pref.getString("post_enviando_" + post.id);
        }

        // The status text reuses the extra-images label, replacing any image count written above,
        // and shows the progress bar beside it.
        if (StringUtils.isNotEmpty(enviandoAnexos)) {
            holder.tMaisImagens.setText(enviandoAnexos);
            holder.tMaisImagens.setVisibility(View.VISIBLE);
            holder.progressImagens.setVisibility(View.VISIBLE);
        } else {
            holder.progressImagens.setVisibility(View.GONE);
        }
    }

    /**
     * Card taps go to the delegate, and nothing happens when no delegate is set.
     */
    private View.OnClickListener onClickCard(final Post post) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onClickItem(post);
                }
            }
        };
    }

    /**
     * Public helper that starts an activity with optional extras and then applies the transition
     * from ActivityEffectFactory. A null activity skips both steps.
     */
    public void show(final Activity context, final Class<? extends Activity> cls, final Bundle params) {
        Intent i = new Intent(context, cls);
        if (params != null) {
            i.putExtras(params);
        }
        if (context != null) {
            context.startActivity(i);
            ActivityEffectFactory.get().apply(context);
        }
    }

    /**
     * The post is looked up by position when the view is tapped, not when it is bound, so it is
     * whatever post is now at that position. Nothing happens offline, and an unsent post gets a
     * toast instead. The fragment starts the gallery for a result and passes the tapped thumbnail
     * index in "fotoPosition".
     */
    private View.OnClickListener onClickBtnImagemPost(final int position, final int fotoPosition) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }

                final Post post = posts.get(position);
                if (post.showStatusNaoEnviado) {
                    ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable(Post.KEY, post);
                bundle.putInt("fotoPosition", fotoPosition);
                postsFragment.showForResult(GaleriaImagensActivity.class, bundle, Constantes.REQUEST_CODE_GALERIA_IMAGENS);
            }
        };
    }

    private View.OnClickListener onClickBtnDestaque(final Post post) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }

                if (post.showStatusNaoEnviado) {
                    ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
                    return;
                }

                try {
                    Destaque destaque = post.destaque;
                    if (destaque != null && destaque.isOk()) {
                        if (destaque.tipo == Constantes.DESTAQUE_TIPO_LINK) {
                            if (destaque.isApk()) {
                                LivecomUtils.startDownloadManager(destaque.link);
                            } else {
                                LivecomUtils.tryOpenLinkOnApp(context, context, post);
                            }
                        } else if (destaque.tipo == Constantes.DESTAQUE_TIPO_VIDEO) {
                            if (post.isYoutubeVideo()) {
                                BrowserUtils.openUrl(context, post.urlVideo);
                            } else {
                                // This inner catch logs any failure of the video intent, including
                                // no installed app being able to play it; the outer catch only
                                // covers the link path.
                                try {
                                    Uri intentUri = Uri.parse(post.urlVideo);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(intentUri, "video/*");
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    LogUtil.logError("Erro ao abrir Video: " + e.getMessage(), e);
                                }
                            }
                        }
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Opens the author's profile by login, but only when the see_user_profile resource allows it,
     * the network is up and the post was sent.
     */
    private View.OnClickListener onClickUser(final Post post) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean seeUserProfile = context.getResources().getBoolean(R.bool.see_user_profile);

                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }

                if (post.showStatusNaoEnviado) {
                    ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
                    return;
                }

                if (post != null && seeUserProfile) {
                    Bundle params = new Bundle();
                    params.putSerializable("login", post.usuarioLogin);
                    context.show(UserActivity.class, params);
                }
            }
        };
    }

    /**
     * The gear menu is built from the user's permissions: edit and delete, edit only, or delete
     * only. An author with neither permission sees no menu, and so does anyone who is not the
     * author. In each dialog index 0 is the first label, so with both options any other index
     * means delete.
     */
    private View.OnClickListener onClickEngrenagem(final Post post, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }

                if (post.showStatusNaoEnviado) {
                    ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
                    return;
                }

                boolean isPostOwner = userLogado != null && userLogado.login.equalsIgnoreCase(post.usuarioLogin);
                boolean hasEditar = false;
                boolean hasExcluir = false;
                if (userLogado != null) {
                    hasEditar = userLogado.hasPermissionEditar();
                    hasExcluir = userLogado.hasPermissionExcluir();
                }

                if (isPostOwner) {
                    if (hasEditar && hasExcluir) {

                        DialogUtis.alertListDialog(context, new String[]{"Editar", "Apagar"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // Edit opens NovoPostActivity, except on a 10-inch tablet in
                                    // portrait, where the delegate handles it. The edit-only menu
                                    // below always opens the activity.
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(Post.KEY, post);
                                    bundle.putBoolean("IS_EDICAO", true);
                                    // Editar
                                    if (AndroidUtils.isHorizontal() || !AndroidUtils.isTablet10()) {
                                        show(context, NovoPostActivity.class, bundle);
                                    } else {
                                        if (delegate != null) {
                                            delegate.onClickEditar(bundle);
                                        }
                                    }
                                } else {
                                    // Apagar
                                    AlertUtils.alertConfirm(context, R.string.apagar_post_pergunta, R.string.apagar, R.string.cancelar, onClickApagar(post, position), onClickCancelar());
                                }
                            }
                        });

                    } else if (hasEditar) {

                        DialogUtis.alertListDialog(context, new String[]{"Editar"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // Editar
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(Post.KEY, post);
                                    bundle.putBoolean("IS_EDICAO", true);
                                    show(context, NovoPostActivity.class, bundle);
                                }
                            }
                        });

                    } else if (hasExcluir) {

                        DialogUtis.alertListDialog(context, new String[]{"Apagar"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // Apagar
                                    AlertUtils.alertConfirm(context, R.string.apagar_post_pergunta, R.string.apagar, R.string.cancelar, onClickApagar(post, position), onClickCancelar());
                                }
                            }
                        });

                    }
                }
            }
        };
    }

    /**
     * The delete request starts only if the network is available when the user confirms; otherwise
     * the confirmation does nothing.
     */
    private Runnable onClickApagar(final Post post, final int position) {
        return new Runnable() {
            @Override
            public void run() {
                LivecomTask task = taskApagarPost(post, position);
                if (NetworkUtils.isNetworkAvailable(context)) {
                    context.startTask(task);
                }
            }
        };
    }

    /**
     * Empty action passed for the confirmation's cancel button.
     */
    private Runnable onClickCancelar() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * execute stores the service result in ok. updateView, which follows it, reports success or
     * failure and changes the list only on success.
     */
    private LivecomTask taskApagarPost(final Post post, final int position) {

        return new LivecomTask() {
            // Result of deletePost, read only in updateView.
            boolean ok;

            @Override
            public void execute() throws Exception {
                super.execute();

                ok = LivecomServiceV2.deletePost(post);
            }

            @Override
            public void updateView() {
                super.updateView();

                // Removes the post object itself. notifyDataSetChanged
                // rebinds every row so the positions captured by other listeners are refreshed.
                if (ok) {
                    ToastUtils.toast(context, context.getString(R.string.post_excluido));
                    posts.remove(post);
                    notifyDataSetChanged();
                } else {
                    ToastUtils.toast(context, context.getString(R.string.nao_foi_possivel_deletar_post));
                }

            }
        };
    }

    private View.OnClickListener onClickBtnFavorito(final Post post, final int position, final PostViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }

                if (post.showStatusNaoEnviado) {
                    ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
                    return;
                }

                // This is the state before the tap, captured once and passed to
                // LivecomServiceV2.favoritar.
                final boolean favorito = post.isfavorito;
                // btnFavoritoLocked is shared by every row, so only one favorite request runs at a
                // time across the whole list. It is cleared at the end of updateView and in
                // onError.
                if (!btnFavoritoLocked) {
                    btnFavoritoLocked = true;
                    Task task = taskFavorito(context, post, favorito, position, holder);
                    // The lock is taken before this second network check and released if the check
                    // fails, so a task that never started does not leave favorites blocked.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        context.startTask(task, false);
                        // The spinner appears once the task has started; updateView or onError
                        // hides it.
                        holder.progressFavoritoPost.setVisibility(View.VISIBLE);
                    } else {
                        btnFavoritoLocked = false;
                    }
                }
            }
        };
    }

    /**
     * execute calls the service with the state the post had before the tap. updateView then reads
     * post.isfavorito as it stands after the call.
     */
    private LivecomTask taskFavorito(final Context context, final Post post, final boolean favorito, final int position, final PostViewHolder holder) {

        return new LivecomTask() {

            @Override
            public void execute() throws Exception {
                LivecomServiceV2.favoritar(context, post, favorito);
                super.execute();
            }

            @Override
            public void updateView() {
                super.updateView();
                // In the favorites list, a post that is no longer a favorite is removed, and the
                // notifyDataSetChanged below drops its row.
                if (isListaFavoritos && !post.isfavorito) {
                    posts.remove(post);
                }

                // notifyDataSetChanged below rebinds every row, and getViewPost sets this icon
                // again from post.isfavorito.
                if (post.isfavorito) {
                    holder.imgFavorito.setImageResource(R.drawable.btn_favorito_xml);
                } else {
                    holder.imgFavorito.setImageResource(R.drawable.btn_favorito_on);
                }

                holder.progressFavoritoPost.setVisibility(View.GONE);

                notifyDataSetChanged();

                // The lock is released last, after the list change and the redraw.
                btnFavoritoLocked = false;
            }

            @Override
            public boolean onError(Throwable e) {
                holder.progressFavoritoPost.setVisibility(View.GONE);
                btnFavoritoLocked = false;
                return super.onError(e);
            }
        };
    }

    private View.OnClickListener onClickBtnCurtir(final Post post, final PostViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }

                if (post.showStatusNaoEnviado) {
                    ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
                    return;
                }

                // btnCurtirLocked is one flag for the whole adapter, so only one like request runs
                // at a time. updateView and onError clear it.
                if (!btnCurtirLocked) {
                    btnCurtirLocked = true;
                    // The like state is read from the post at tap time, and the holder's like
                    // views go to the task so it can update them directly.
                    Task task = taskCurtir(context, post, post.islike, holder.imgCurtir, holder.tNumDeCurtidas, holder);
                    // Same lock handling as the favorite button: the lock is released again when
                    // the network is gone at start.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        context.startTask(task, false);
                        holder.progressCurtirPost.setVisibility(View.VISIBLE);
                    } else {
                        btnCurtirLocked = false;
                    }
                }
            }
        };
    }

    /**
     * execute sends curtido, the state before the tap. updateView redraws the like icon, colour
     * and count from the post after the call.
     */
    private LivecomTask taskCurtir(final Context context, final Post post, final boolean curtido, final ImageView imgView, final TextView tNumeroDeCurtidas, final PostViewHolder holder) {

        return new LivecomTask() {

            @Override
            public void execute() throws Exception {
                super.execute();
                LivecomServiceV2.curtirPost(context, post, curtido);
            }

            @Override
            public void updateView() {
                super.updateView();

                if (post.islike) {
                    imgView.setImageResource(R.drawable.btn_curtir_on);
                    setTextView(tNumeroDeCurtidas, String.valueOf((post.likeCount - 1)), View.INVISIBLE);

                    tNumeroDeCurtidas.setTextColor(ContextCompat.getColor(context, R.color.livecom_azul_06));
                } else {
                    imgView.setImageResource(R.drawable.btn_curtir);
                    setTextView(tNumeroDeCurtidas, String.valueOf((post.likeCount + 1)), View.INVISIBLE);

                    tNumeroDeCurtidas.setTextColor(ContextCompat.getColor(context, R.color.live_grupo_06));
                }

                // This final write replaces the text set in either branch with post.likeCount; a
                // count of 0 makes the view INVISIBLE.
                setTextView(tNumeroDeCurtidas, String.valueOf((post.likeCount)), View.INVISIBLE);

                holder.progressCurtirPost.setVisibility(View.GONE);

                // Rebinds every row, so getViewPost sets the like icon and count colour again from
                // the post.
                notifyDataSetChanged();
                btnCurtirLocked = false;
            }

            @Override
            public boolean onError(Throwable e) {
                // Hides the spinner and releases the like lock whatever the error, then defers to
                // the base handling.
                holder.progressCurtirPost.setVisibility(View.GONE);
                btnCurtirLocked = false;
                return super.onError(e);
            }
        };
    }

    /**
     * Opens the post with its comments, passing SHOW_KEYBOARD false and "SCROLL DOWN" true. It
     * opens as PostActivity, or on a 10-inch tablet in portrait as a PostFragment added to the
     * activity. It is bound only when the user may comment or view comments.
     */
    private View.OnClickListener onClickBtnComentar(final Post post) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }

                if (post.showStatusNaoEnviado) {
                    ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
                    return;
                }

                if (post != null) {
                    Bundle params = new Bundle();
                    params.putSerializable(Post.KEY, post);
                    params.putBoolean("IS_LISTA_FAVORITOS", isListaFavoritos);
                    params.putBoolean("SHOW_KEYBOARD", false);
                    params.putBoolean("SCROLL DOWN", true);

                    if (AndroidUtils.isHorizontal() || !AndroidUtils.isTablet10()) {
                        show(context, PostActivity.class, params);
                    } else {
                        PostFragment f = new PostFragment();
                        f.setArguments(params);
                        context.addFragment(f);
                    }
                }
            }
        };
    }

    /**
     * Sets the category name, or clears the text when the post has none, so a recycled view does
     * not keep an old category. A colour is applied only when it is non-empty and contains no "x".
     * "FF0000" gets a "#" prefix and becomes "#FF0000", while "#00FF00" is used as is. Without a
     * usable colour the view keeps its previous text colour.
     */
    private void setCategoria(Post post, TextView tCategoria) {
        String categoria = "";
        boolean hasCategoria = post != null && post.categoria != null;
        if (hasCategoria) {
            categoria = post.categoria.getNome();
            boolean isCorOK = StringUtils.isNotEmpty(post.categoria.cor) && !StringUtils.contains(post.categoria.cor, "x");
            if (isCorOK) {
                if (post.categoria.cor.startsWith("#")) {
                    tCategoria.setTextColor(Color.parseColor(post.categoria.cor));
                } else {
                    tCategoria.setTextColor(Color.parseColor("#" + post.categoria.cor));
                }
            }
        }

        if (tCategoria != null) {
            tCategoria.setText(categoria);
        }
    }

    /**
     * A null visibilidade is stored back into the post as "Grupos". For "Grupos" the label is
     * formatted with the group names; for any other value it is formatted with the visibilidade
     * text itself.
     */
    private void setGrupos(Post post, TextView tListaGrupos) {
        boolean show_label_grupos = res.getBoolean(R.bool.post_show_label_grupos);

        if (tListaGrupos != null && show_label_grupos) {
            post.visibilidade = post.visibilidade != null ? post.visibilidade : "Grupos";

            if (post.visibilidade.equalsIgnoreCase("Grupos")) {
                TextViewUtils.setTextViewFormat(tListaGrupos, R.string.para_qual_grupo, View.GONE, true, post.getGruposNomes());
            } else {
                TextViewUtils.setTextViewFormat(tListaGrupos, R.string.para_qual_grupo, View.GONE, true, post.visibilidade);
            }
        }
    }

    /**
     * Long overload: it formats the number and delegates, so a count of 0 is hidden.
     */
    void setTextView(TextView tView, long i, int invisible) {
        setTextView(tView, String.valueOf(i), invisible);
    }

    /**
     * Shows the text only when it is non-empty and not "0". Otherwise it hides the view with the
     * given visibility, INVISIBLE or GONE, and leaves the old text in place.
     */
    void setTextView(TextView tView, String text, int invisible) {
        if (tView == null) {
            return;
        }

        if (!StringUtils.isEmpty(text) && !"0".equalsIgnoreCase(text)) {
            tView.setText(text);
            tView.setVisibility(View.VISIBLE);
        } else {
            tView.setVisibility(invisible);
        }
    }

    private View.OnTouchListener onTouchWebView() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true only for ACTION_MOVE, consuming drags so the WebView does not act
                // on them. Down and up events still pass through, so taps keep working.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        };
    }

    /**
     * For HTML the result of WebViewUtils.getShowMore() is used; it takes no view, so the answer
     * is not tied to this holder. For plain text, TextViewUtils.showVermais is called with 5 and
     * reports through the callback whether the label should show.
     */
    private void showVerMais(final PostViewHolder holder, String mensagem) {
        if (StringUtils.isEmpty(mensagem)) {
            holder.tVermais.setVisibility(View.GONE);
        } else {
            if (isHtml) {
                boolean show = WebViewUtils.getShowMore();
                holder.tVermais.setVisibility(show ? View.VISIBLE : View.GONE);
            } else {
                TextViewUtils.showVermais(holder.tMensagem, 5, new TextViewUtils.callback() {
                    @Override
                    public void showLabelVerMais(boolean show) {
                        holder.tVermais.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }
    }

    /**
     * GIFs load from the local filePath when it is set and from url otherwise. Other images load
     * their thumbnails through setImageView. Errors are printed, so one bad attachment does not
     * stop the rest of the bind.
     */
    private void setImagemPost(Arquivo arquivo, ImageView imgImagemPost) {
        try {
            if (arquivo.isGif()) {
                String urlImage;

                if (StringUtils.isEmpty(arquivo.filePath)) {
                    urlImage = arquivo.url;
                } else {
                    urlImage = arquivo.filePath;
                }
                ImageUtil.loadAsGif(urlImage, imgImagemPost, View.GONE);

            } else {
                setImageView(imgImagemPost, arquivo, View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The comment button and both counts are hidden only when the user can neither comment nor
     * view comments. Either permission shows the button with its counts, and each count is hidden
     * when it is 0.
     */
    private void updateViewComentarios(final PostViewHolder holder, final Post post) {
        boolean hasComentar = userLogado.hasPermissionComentar();
        boolean hasPermisionVisualizarComentario = userLogado.hasPermissionVisualizarComentario();
        if (!hasComentar && !hasPermisionVisualizarComentario) {
            holder.layoutComentar.setVisibility(View.GONE);
            holder.tNumDeComentariosBadge.setVisibility(View.INVISIBLE);
            holder.tNumDeComentarios.setVisibility(View.INVISIBLE);
        } else {
            holder.layoutComentar.setVisibility(View.VISIBLE);
            holder.layoutComentar.setOnClickListener(onClickBtnComentar(post));

            long commentCount = post.commentCount;
            long commentBadge = post.commentBadgeCount;

            setTextView(holder.tNumDeComentarios, String.valueOf(commentCount), View.INVISIBLE);
            setTextView(holder.tNumDeComentariosBadge, String.valueOf(commentBadge), View.INVISIBLE);
        }
    }

    private View.OnClickListener onClickImgPostAgendado(final Post post) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post.showStatusNaoEnviado) {
                    ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
                    return;
                }
                // Tells the user when a scheduled post goes out, using dataPubStr.
                ToastUtils.toast(context, context.getString(R.string.post_agendado_para_publicacao) + " " + post.dataPubStr);
            }
        };
    }

    private View.OnClickListener onClickBtnInfo(final Post post) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post.showStatusNaoEnviado) {
                    ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
                    return;
                }

                // Shows the post details in a DetalhePostInfoDialog tagged "DialogInfo"; unsent
                // posts get the toast above instead.
                DetalhePostInfoDialog dialog = new DetalhePostInfoDialog();
                Bundle b = new Bundle();
                b.putSerializable(Post.KEY, post);
                dialog.setArguments(b);
                dialog.show(context.getSupportFragmentManager(), "DialogInfo");
            }
        };
    }

    public void addLists(List<Post> posts, boolean showProgressBar, int position) {
        // Inserts the batch at position. The adapter is notified only when showProgressBar is
        // true; otherwise the caller must notify.
        this.posts.addAll(position, posts);
        if (showProgressBar) {
            notifyDataSetChanged();
        }
    }

    public void addPost(Post post) {
        // Adds the post to the top only when no equal post is already present, so a repeated post
        // is ignored. Only the inserted row is announced.
        if (!this.posts.contains(post)) {
            this.posts.add(0, post);

            notifyItemInserted(0);
        }
    }

    public void setPost(int pos, Post post) {
        // Replaces the entry at pos only when an equal post is already somewhere in the list. pos
        // is not compared with where that post is, and no notify is sent.
        if (this.posts.contains(post)) {
            this.posts.set(pos, post);
        }
    }

    public List<Post> getPosts() {
        // Returns the live list itself, so changes made by the caller appear here without any
        // notify.
        return posts;
    }

    /**
     * Copies into the existing list instead of replacing the reference, so getPosts() callers keep
     * seeing the live list. The rows are copied before clear(), so given getPosts() itself it keeps them.
     */
    public void setList(List<Post> posts) {
        List<Post> novos = new ArrayList<>(posts);
        this.posts.clear();
        this.posts.addAll(novos);
        notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener onItemClickArquivo(final List<Arquivo> listArquivos) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered non-image list that the ListView's adapter was
                // built from.
                final Arquivo arquivo = listArquivos.get(position);
                if (delegate != null) {
                    delegate.onClickArquivo(arquivo);
                }
            }
        };
    }

    void setImageView(ImageView imageView, Arquivo a, int invisible) {
        setImageView(imageView, a, null, invisible);
    }

    void setImageView(ImageView imageView, Arquivo a, ProgressBar progess, int invisible) {
        // A null Arquivo does nothing. Otherwise both thumbnail URLs go to ImageUtil, together
        // with the context from AndroidUtils rather than the adapter's activity.
        if (a != null) {
            String urlMaior = a.getMaiorThumb(AndroidUtils.getContext());
            String urlMenor = a.getMenorThumb(AndroidUtils.getContext());
            ImageUtil.setImage(AndroidUtils.getContext(), urlMenor, urlMaior, imageView, invisible);
        }
    }

    public Post getPostById(Long commentPost) {
        // Linear search that compares ids by intValue. Returns null when no post matches or the
        // list is empty.
        if (posts != null && posts.size() > 0) {
            for (Post p : posts) {
                if (p.id.intValue() == commentPost.intValue()) {
                    return p;
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The stable id is the post's id. A position equal to the list size, one past the last
        // post, gets 0, and an empty list falls back to the position itself.
        if (ListUtils.isNotEmpty(posts)) {
            if (posts.size() == position) {
                return 0;
            } else {
                Post p = posts.get(position);
                return p.getId();
            }
        }
        return position;
    }

    /**
     * scroll is set in the constructor and through setScroll; this adapter only stores it.
     */
    public boolean isScroll() {
        return scroll;
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

}
