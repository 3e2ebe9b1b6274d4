/*
 * Shows a list of Post objects as rows of a ListView and can add a progress footer row after the
 * last post. getView inflates one of two layouts and caches its child views in a ViewHolder.
 * getViewPost then fills a post row from the post's fields, the logged-in user's permission checks
 * and resource flags. The click listeners built for each row first check the network and the
 * post's not-sent flag. They then open activities, dialogs or fragments, or start LivecomTask jobs
 * through the hosting LivecomActivity. The like, favorite and delete tasks write back into the
 * same posts list and call notifyDataSetChanged, which also re-reads the network state that
 * decides whether the footer row is shown.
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
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.GaleriaImagensActivity;
import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.activity.NovoPostActivity;
import br.lanvevo.livecom.activity.PdfActivity;
import br.lanvevo.livecom.activity.PostActivity;
import br.lanvevo.livecom.activity.UserActivity;
import br.lanvevo.livecom.activity.VideoViewActivity;
import br.lanvevo.livecom.activity.WebViewActivity;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.fragment.DetalhePostInfoDialog;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.fragment.PostFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.AnimUtils;
import br.lanvevo.livecom.utils.DownloadManagerUtil;
import br.lanvevo.livecom.utils.FileUtils;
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
import br.lanvevo.utils.UrlUtils;
import br.veltaren.activity.ActivityEffectFactory;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds each post row again on every getView call. Any view state a post does not set explicitly
 * is first reset, because ListView hands back recycled rows that still show the previous post.
 */
public class PostAdapter extends BaseAdapter {

	/**
	 * The list is used and changed in place: setList refills it, and the favorite and delete tasks
	 * remove entries from it by position.
	 */
	private List<Post> posts;
	/**
	 * Set while a like request is in flight, so further taps on any like button in the list are
	 * ignored. The task's updateView or onError clears it.
	 */
	protected boolean btnCurtirLocked;
	/**
	 * Same gate as btnCurtirLocked, but for the favorite button. It is shared by all rows.
	 */
	protected boolean btnFavoritoLocked;

	private final LivecomActivity context;
	private final Resources res;
	private LayoutInflater inflater;
	/**
	 * When true, getCount adds the footer row, provided the last network check succeeded.
	 */
	private boolean scroll;
	/**
	 * Holds only the file adapter created for the most recently bound row. Each binding of a post
	 * that has files replaces it.
	 */
	private ArquivoPostAdapter adapterArquivoList;
	/**
	 * When true, a post that stops being a favorite is removed from this list. The flag is also
	 * passed on to the post screen.
	 */
	private boolean isListaFavoritos;
	/**
	 * Highest position that has played the entry animation, so rows animate only the first time
	 * they appear while scrolling down.
	 */
	private int lastPosition = -1;
	private final MuralFragment postsFragment;
	/**
	 * Called for editing when the device is a 10-inch tablet in portrait, instead of opening an
	 * editor activity.
	 */
	private OnClickEditarDelegate delegate;
	/**
	 * Set for each post in getViewPost and read by showVerMais right after, so its value only
	 * holds while that one row is being bound.
	 */
	private boolean isHtml;
	/**
	 * Network snapshot taken in the constructor and on every notifyDataSetChanged. getCount uses
	 * it to decide on the footer row.
	 */
	private boolean networkAvailable;

	/**
	 * Keeps the given list itself, not a copy. Reads the network state once so getCount can work
	 * before the first notify.
	 */
	public PostAdapter(MuralFragment postsFragment, LivecomActivity context, List<Post> posts, boolean isListaFavoritos, boolean scroll) {
		this.postsFragment = postsFragment;
		this.context = context;
		this.res = context.getResources();
		this.posts = posts;
		this.inflater = LayoutInflater.from(context);
		this.isListaFavoritos = isListaFavoritos;
		this.scroll = scroll;
		this.networkAvailable = NetworkUtils.isNetworkAvailable(context);
	}

	@Override
	public int getCount() {
		// One extra row is appended as a loading footer, but only when scrolling is enabled and
		// the network was available at the last notify. For example, 20 posts give a count of 21.
		// An empty or null list yields 0 rows, so no footer appears either.
		if (ListUtils.isNotEmpty(posts)) {
			if(!isScroll()){
				return posts.size();
			}else{
				if(!networkAvailable){
					return posts.size();
				}else{
					return posts.size() + 1;
				}
			}
		}
		return 0;
	}

	/**
	 * Empties the current list and copies the new entries into it, so the list object the adapter
	 * holds stays the same; then it redraws.
	 */
	public void setList(List<Post> list) {
		posts.clear();
		posts.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// The network state is read here, so the footer row only comes or goes with a notify.
		networkAvailable = NetworkUtils.isNetworkAvailable(getContext());
		super.notifyDataSetChanged();
	}

	/**
	 * Returns the position boxed as an Integer, not the Post. Callers must take posts from the
	 * list themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Any position past the last post is the footer. For example, with 20 posts, position 20 is
	 * type 0 and positions 0 to 19 are type 1.
	 */
	@Override
	public int getItemViewType(int position) {
		if(position >= posts.size())
			return 0; // PROGRESS
		return 1; // POST
	}

	@Override
	public int getViewTypeCount() {
		// Two types let ListView recycle progress rows and post rows separately. This is why
		// getView can trust that a recycled view's holder has the fields for its type.
		return 2;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;

		int type = getItemViewType(position);
		// Inflates and looks up child views only for a new row. Recycled rows reuse the holder
		// stored in the view's tag.
		if (view == null) {
			holder = new ViewHolder();
			switch (type) {
			case 0:
				view = inflater.inflate(R.layout.adapter_progress, parent, false);
				holder.adapterProgress = (ProgressBar) view.findViewById(R.id.adapterProgress);
				break;
			case 1:
				view = inflater.inflate(R.layout.adapter_post, parent, false);
				holder.tHora = (TextView) view.findViewById(R.id.tHora);
				holder.tData = (TextView) view.findViewById(R.id.tDataCreated);
				holder.tTitulo = (TextView) view.findViewById(R.id.tTitulo);
				holder.tCategoria = (TextView) view.findViewById(R.id.tCategoria);

				holder.layoutGrupos = (LinearLayout) view.findViewById(R.id.layoutGrupos);
				holder.tListaGrupos = (TextView) view.findViewById(R.id.tListaGrupos);
				holder.tNomeUsuario = (TextView) view.findViewById(R.id.tNomeUsuario);
				holder.tNumDeCurtidas = (TextView) view.findViewById(R.id.tNumeroDeCurtidas);
				holder.tNumDeComentarios = (TextView) view.findViewById(R.id.tNumeroDeComentarios);
				holder.tNumDeComentariosBadge = (TextView) view.findViewById(R.id.tNumeroDeComentariosBadge);
				holder.tMensagem = (TextView) view.findViewById(R.id.tMensagem);
				holder.webViewMensagem = (WebView) view.findViewById(R.id.webView);
				holder.tVermais = (TextView) view.findViewById(R.id.tVermais);
				holder.tMaisImagens = (TextView) view.findViewById(R.id.tMaisImagens);
				holder.tDestaqueTitulo = (TextView) view.findViewById(R.id.tDestaqueTitulo);
				holder.tDestaqueUrl = (TextView) view.findViewById(R.id.tDestaqueUrl);
				holder.imgPostAgendado = (ImageView) view.findViewById(R.id.imgPostAgendado);
				holder.imgTipoPost = (ImageView) view.findViewById(R.id.imgTipoPost);
				holder.imgFotoUsuario = (ImageView) view.findViewById(R.id.imgFotoUsuario);
				holder.imgImagemPost = (ImageView) view.findViewById(R.id.imgImagemPost);
				holder.imgImagemPost2 = (ImageView) view.findViewById(R.id.imgImagemPost2);
				holder.imgFavorito = (ImageView) view.findViewById(R.id.imgFavorito);
				holder.imgCurtir = (ImageView) view.findViewById(R.id.imgCurtir);
				holder.imgComentar = (ImageView) view.findViewById(R.id.imgComentar);
				holder.imgDestaque = (ImageView) view.findViewById(R.id.imgDestaque);
				holder.imgmudo = (ImageView) view.findViewById(R.id.imgMudo);
				holder.imgVideoOverlay = (ImageView) view.findViewById(R.id.imgVideoOverlay);
				holder.layoutImagens = (LinearLayout) view.findViewById(R.id.layoutImagens);
				holder.layoutImagemPost2 = (FrameLayout) view.findViewById(R.id.layoutImagemPost2);
				holder.layoutDestaque = (FrameLayout) view.findViewById(R.id.layoutDestaque);
				holder.layoutCurtir = (FrameLayout) view.findViewById(R.id.layoutBtnCurtir);
				holder.layoutComentar = (FrameLayout) view.findViewById(R.id.layoutBtnComentar);
				holder.layoutFavorito = (FrameLayout) view.findViewById(R.id.layoutFavorito);
				holder.layoutEngrenagem = (FrameLayout) view.findViewById(R.id.layoutEngrenagem);
				holder.progressCurtirPost = (ProgressBar) view.findViewById(R.id.progressCurtirPost);
				holder.progressFavoritoPost = (ProgressBar) view.findViewById(R.id.progressFavoritoPost);
				holder.listViewArquivos = (ListView) view.findViewById(R.id.listViewArquivos);
				holder.imgInfo = (ImageView) view.findViewById(R.id.imgInfo);
				holder.espacoAntesEngrenagem = (LinearLayout) view.findViewById(R.id.espacoAntesEngrenagem);
				holder.espacoDepoisEngrenagem = (LinearLayout) view.findViewById(R.id.espacoDepoisEngrenagem);
				break;
			default:
				break;
			}
			// The holder is stored as the tag so the lookups above happen once per inflated view.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// When no user is logged in, the view is returned unbound and unanimated, so a recycled
		// row keeps whatever it showed before.
		User userLogado = LivecomApplication.getInstance().getUser_2();
		if (userLogado != null) {
			switch (type) {
			case 0: {
				holder.adapterProgress.setVisibility(View.VISIBLE);
				break;
			}
			case 1: {
				getViewPost(view, holder, position);
				break;
			}
			default:
				break;
			}
			
			// lastPosition is never lowered in this class. After rows 0 to 5 have been shown,
			// scrolling back to row 3 plays no animation, but reaching row 6 does.
			if (position > lastPosition) {
				Animation localAnimation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
				view.startAnimation(localAnimation);
				lastPosition = position;
			}
		}
		return view;
	}
	
	/**
	 * Fills one post row. The order matters: visibilities are reset to their hidden defaults
	 * first, then each section shows only what this post has.
	 */
	private void getViewPost(View view, ViewHolder holder, int position) {
		
		final Post post = posts.get(position);

		// setTextView hides a view whose text is empty or "0". The title uses INVISIBLE so that
		// its space in the layout stays.
		setTextView(holder.tHora, post.timeHHmm, View.GONE);
		setTextView(holder.tData, post.dataStr, View.GONE);
		setTextView(holder.tTitulo, post.titulo, View.INVISIBLE);
		setTextView(holder.tNomeUsuario, post.usuarioNome, View.GONE);
		setTextView(holder.tNumDeCurtidas, post.likeCount, View.GONE);
		setTextView(holder.tNumDeComentarios, post.commentCount, View.GONE);
		// updateViewComentarios, called below, overwrites this badge with commentBadgeCount when
		// the user may see comments.
		setTextView(holder.tNumDeComentariosBadge, post.commentCount, View.GONE);
		
		Long userId = post.usuarioId;
		String login = post.usuarioLogin;
		ImageView img = holder.imgFotoUsuario;
		String urlThumbUser = post.urlFotoUsuarioThumb;
		ImageUtil.loadThumbUserProfile(urlThumbUser, img, userId, login);

		// Reset block: a recycled row may still show images, links or icons of the post it held
		// before.
		holder.imgPostAgendado.setVisibility(View.GONE);
		holder.tMaisImagens.setVisibility(View.GONE);
		holder.imgCurtir.setVisibility(View.VISIBLE);
		holder.imgComentar.setVisibility(View.VISIBLE);
		holder.tMensagem.setVisibility(View.GONE);
		holder.webViewMensagem.setVisibility(View.GONE);
		holder.tVermais.setVisibility(View.GONE);
		holder.imgImagemPost.setVisibility(View.GONE);
		holder.imgImagemPost2.setVisibility(View.GONE);
		holder.imgDestaque.setVisibility(View.GONE);
		holder.imgVideoOverlay.setVisibility(View.GONE);
		holder.layoutDestaque.setVisibility(View.GONE);
		holder.tDestaqueTitulo.setVisibility(View.GONE);
		holder.tDestaqueUrl.setVisibility(View.GONE);

		updateViewComentarios(holder, post);

		holder.listViewArquivos.setVisibility(View.GONE);

		//Categoria
		setCategoria(post, holder.tCategoria);

		//Label sobre o(s) grupo(s)
		boolean showLabelGrupos = res.getBoolean(R.bool.post_show_label_grupos);
		if (showLabelGrupos){
			holder.layoutGrupos.setVisibility(View.VISIBLE);
			setGrupos(post, holder.tListaGrupos);
		} else {
			holder.layoutGrupos.setVisibility(View.GONE);
		}

		holder.imgFotoUsuario.setOnClickListener(onClickUser(post));

		//Esconde os botoes de curtir e favorito sem permissao de like
		User userLogado = LivecomApplication.getInstance().getUser_2();
		if(User.hasPermissaoLike()){
			holder.layoutCurtir.setVisibility(View.VISIBLE);
			holder.imgFavorito.setVisibility(View.VISIBLE);
			holder.layoutCurtir.setOnClickListener(onClickBtnCurtir(post, holder));
			holder.imgFavorito.setOnClickListener(onClickBtnFavorito(post, position, view, holder));
		}else{
			holder.layoutCurtir.setVisibility(View.GONE);
			holder.layoutFavorito.setVisibility(View.GONE);
			holder.espacoDepoisEngrenagem.setVisibility(View.VISIBLE);
			holder.espacoAntesEngrenagem.setVisibility(View.GONE);
		}

		int viewCurtir = holder.layoutCurtir.getVisibility();
		int viewfavoritar = holder.imgFavorito.getVisibility();
		// Checks the result of the branch above. When both the like frame and the favorite icon
		// are gone, the favorite frame is hidden and the spacers are swapped.
		if(viewCurtir == View.GONE && viewfavoritar == View.GONE){
			holder.layoutFavorito.setVisibility(View.GONE);
			holder.espacoDepoisEngrenagem.setVisibility(View.VISIBLE);
			holder.espacoAntesEngrenagem.setVisibility(View.GONE);
		}
		// The owner is found by a case-insensitive login comparison. With no logged-in user the
		// row is never treated as owned.
		boolean donoDoPost = userLogado != null && userLogado.login.equalsIgnoreCase(post.usuarioLogin) ? true : false;
		if(donoDoPost && User.hasPermissaoEditarExcluir()){
			holder.layoutEngrenagem.setVisibility(View.VISIBLE);
			holder.layoutEngrenagem.setOnClickListener(onClickEngrenagem(post, position));
		}else{
			// INVISIBLE rather than GONE keeps the gear's space, so rows with and without the gear
			// line up.
			holder.layoutEngrenagem.setVisibility(View.INVISIBLE);
		}

		holder.tMaisImagens.setOnClickListener(onClickBtnImagemPost(position, 0));

		holder.layoutDestaque.setOnClickListener(onClickBtnDestaque(post));
		// The mute icon appears only when the resource flag is on and the post was sent without a
		// push notification.
		if(res.getBoolean(R.bool.show_silent_post)){
			if(post.sendPush){
				holder.imgmudo.setVisibility(View.GONE);
			}else{
				holder.imgmudo.setVisibility(View.VISIBLE);
			}
		}else{
			holder.imgmudo.setVisibility(View.GONE);
		}
		
		//destaque link
		if (post.destaque != null && post.destaque.isOk()) {
			boolean isDestaqueOk = post.destaque.show(holder.tDestaqueTitulo, holder.tDestaqueUrl, holder.imgDestaque);
			holder.layoutDestaque.setVisibility(isDestaqueOk ? View.VISIBLE : View.GONE);
		}
		
		//imagens
		if (ListUtils.isNotEmpty(post.arquivos)) {

			// With more than two images the extra label shows the count. For example, 5 gives "5"
			// followed by the text in imagens_com_espaco. The next branch still draws the first
			// two images.
			if (post.numeroDeImagens > 2) {
				holder.layoutImagens.setVisibility(View.VISIBLE);
				setTextView(holder.tMaisImagens, String.valueOf(post.numeroDeImagens) + context.getString(R.string.imagens_com_espaco), View.INVISIBLE);
			}
			if (post.numeroDeImagens >= 2) {
				holder.layoutImagens.setVisibility(View.VISIBLE);

				holder.layoutImagemPost2.setVisibility(View.VISIBLE);
				holder.imgImagemPost.setVisibility(View.VISIBLE);
				holder.imgImagemPost.setOnClickListener(onClickBtnImagemPost(position, 0));

				holder.imgImagemPost2.setVisibility(View.VISIBLE);
				holder.imgImagemPost2.setOnClickListener(onClickBtnImagemPost(position, 1));

				// A placeholder is set before the asynchronous load, so a recycled row does not
				// flash the previous post's image.
				holder.imgImagemPost.setImageResource(R.drawable.teste_imagem_generico);
				holder.imgImagemPost2.setImageResource(R.drawable.teste_imagem_generico);

				// indimg1 and indimg2 index into arquivos, which may also contain files that are
				// not images.
				setImagemPost(post.arquivos.get(post.indimg1), holder.imgImagemPost);
				setImagemPost(post.arquivos.get(post.indimg2), holder.imgImagemPost2);

			} else if (post.numeroDeImagens == 1) {

				holder.layoutImagemPost2.setVisibility(View.GONE);
				holder.imgImagemPost2.setVisibility(View.GONE);

				holder.layoutImagens.setVisibility(View.VISIBLE);
				holder.imgImagemPost.setVisibility(View.VISIBLE);
				holder.imgImagemPost.setOnClickListener(onClickBtnImagemPost(position, 0));

				holder.imgImagemPost.setImageResource(R.drawable.teste_imagem_generico);

				setImagemPost(post.arquivos.get(post.indimg1), holder.imgImagemPost);
			} else {
				holder.layoutImagens.setVisibility(View.GONE);
				holder.layoutImagemPost2.setVisibility(View.GONE);
				holder.imgImagemPost.setVisibility(View.GONE);
				holder.imgImagemPost2.setVisibility(View.GONE);
			}
		}

		//Mensagem
		final String mensagem = post.mensagem;
		// A post flagged as HTML with an empty message falls back to the text view path.
		isHtml = post.isHtml && StringUtils.isNotEmpty(mensagem);
		if (isHtml) {
			// Set on each binding because the WebView is reused across posts.
			holder.webViewMensagem.setOnTouchListener(onTouchWebView());

			WebViewUtils.loadFromData(holder.webViewMensagem, mensagem);
		} else {
			TextViewUtils.setTextBBCode(holder.tMensagem, mensagem);
		}
		
		
		// Must run after the message is loaded, because it reads the isHtml value that was just
		// set.
		showVerMais(holder, mensagem);

		// There are non-image attachments only when arquivos has more entries than
		// numeroDeImagens. For example, 3 files with 2 images leave one file to list. The loop
		// picks them by file name.
		if (post.arquivos.size() > 0 && post.arquivos.size() > post.numeroDeImagens) {
			holder.listViewArquivos.setVisibility(View.VISIBLE);

			List<Arquivo> listArquivos = new ArrayList<Arquivo>();
			for (int j = 0; j < post.arquivos.size(); j++) {

				if (!ImageUtil.isImage(post.arquivos.get(j).nome)) {
					listArquivos.add(post.arquivos.get(j));
				}
			}
			// A new adapter is built for each binding, so the list always matches this post's
			// files.
			adapterArquivoList = new ArquivoPostAdapter(context, listArquivos);
			holder.listViewArquivos.setAdapter(adapterArquivoList);
			holder.listViewArquivos.setOnItemClickListener(onItemClickArquivo(context, listArquivos, post));
			// The inner ListView sits inside a row of the outer list, so its height is set to fit
			// all its children rather than scrolling.
			ListViewUtils.setListViewHeightBasedOnChildren(holder.listViewArquivos);
		} else {
			holder.listViewArquivos.setVisibility(View.GONE);
		}

		if (post.isfavorito) {
			holder.imgFavorito.setImageResource(R.drawable.btn_favorito_on);
		} else {
			holder.imgFavorito.setImageResource(R.drawable.btn_favorito_xml);
		}

		// The like icon and the count color both follow islike, so a recycled row loses the
		// previous post's highlight.
		if (post.islike) {
			holder.imgCurtir.setImageResource(R.drawable.btn_curtir_on);
			holder.tNumDeCurtidas.setTextColor(ContextCompat.getColor(context, R.color.livecom_azul_06));
		} else {
			holder.tNumDeCurtidas.setTextColor(ContextCompat.getColor(context, R.color.live_grupo_06));
			holder.imgCurtir.setImageResource(R.drawable.btn_curtir_xml);
		}

		// Guarded because the row layout may not contain an info button.
		if (holder.imgInfo != null) {
			holder.imgInfo.setOnClickListener(onClickBtnInfo(post));
		}
		
		
		// Precedence for the post type icon: a post that is both a task and a priority gets the
		// combined icon; otherwise the task icon or the priority icon is shown.
		holder.imgTipoPost.setVisibility(View.GONE);
		boolean tarefaEprioritario = post.isPostPrioritario && post.postTask != null;
		if (tarefaEprioritario) {
			ImageUtil.setImage(R.drawable.icn_tarefa_e_prioritario, holder.imgTipoPost, View.GONE);
		} else if (post.postTask != null){
			ImageUtil.setImage(R.drawable.icn_tarefas, holder.imgTipoPost, View.GONE);
		}else if(post.isPostPrioritario){
			ImageUtil.setImage(R.drawable.icn_prioritarios, holder.imgTipoPost, View.GONE);
		}else{
			holder.imgTipoPost.setVisibility(View.GONE);
		}
		
		
		holder.imgPostAgendado.setVisibility(View.GONE);
		// The status comparison ignores case. It is written as a literal first, so a null status
		// simply means not scheduled.
		boolean agendado = "agendado".equalsIgnoreCase(post.status);
		if (agendado) {
			holder.imgPostAgendado.setVisibility(View.VISIBLE);
			holder.imgPostAgendado.setImageResource(R.drawable.post_agendado);
			holder.imgPostAgendado.setOnClickListener(onClickImgPostAgendado(post));
		} else {
			holder.imgPostAgendado.setVisibility(View.GONE);
		}
		
		
		// An unsent local post reuses the scheduled-post image view with a progress drawable,
		// which replaces the scheduled icon set just above.
		boolean postOfflineBD = post.showStatusNaoEnviado;
		if(postOfflineBD){
			holder.imgPostAgendado.setImageResource(R.drawable.chat_status_0_progress);
			holder.imgPostAgendado.setVisibility(View.VISIBLE);
		}else{
			// animCard is a one-shot flag. It is cleared after the fade so later bindings of the
			// same post do not repeat it.
			if(post.animCard){
				AnimUtils.animFadeOut(context);
				post.animCard = false;
			}
		}
		
		
		// Text about attachments still uploading comes from the post, or else from the preference
		// stored under "post_enviando_" plus the post id. It replaces the image count label.
		String enviandoAnexos = post.enviandoAnexos;
		if(StringUtils.isEmpty(enviandoAnexos)){
			enviandoAnexos = Pref.getString("post_enviando_"+post.id);
		}
		if(StringUtils.isNotEmpty(enviandoAnexos)){
			holder.tMaisImagens.setText(enviandoAnexos);
			holder.tMaisImagens.setVisibility(View.VISIBLE);
			if (holder.progressImagens != null) {
				holder.progressImagens.setVisibility(View.VISIBLE);
			}
		}else{
			if (holder.progressImagens != null) {
				holder.progressImagens.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true only for ACTION_MOVE, so moves are consumed and never reach the WebView. Taps
	 * and other events still pass through.
	 */
	private View.OnTouchListener onTouchWebView() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		};
	}

	/**
	 * For HTML the decision comes from WebViewUtils.getShowMore, which is read right after
	 * loadFromData in getViewPost. For text, TextViewUtils decides it from the message view.
	 */
	private void showVerMais(ViewHolder holder, String mensagem) {
		if(isHtml){
			boolean showMore = WebViewUtils.getShowMore();
			holder.tVermais.setVisibility(showMore ? View.VISIBLE : View.GONE);
		} else {
			if (StringUtils.isEmpty(mensagem)) {
				holder.tVermais.setVisibility(View.GONE);
			} else {
				TextViewUtils.showVermais(holder.tMensagem, holder.tVermais);
			}
		}
	}

	/**
	 * GIFs load from the local filePath when present, otherwise from the url. Any exception is
	 * printed and swallowed so one bad file does not break binding the row.
	 */
	private void setImagemPost(Arquivo arquivo, ImageView imgImagemPost) {
		try {
			if (arquivo.isGif()){
				String path = StringUtils.isEmpty(arquivo.filePath) ? arquivo.url : arquivo.filePath;
				ImageUtil.loadAsGif(path, imgImagemPost, View.INVISIBLE);
			}else{
				setImageView(imgImagemPost, arquivo, View.INVISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the user may neither comment nor view comments, the button is hidden and both counts
	 * become INVISIBLE, keeping their space. Otherwise both counts are set, and a zero count hides
	 * them.
	 */
	private void updateViewComentarios(final ViewHolder holder, final Post post) {

		boolean comentar = User.hasPermissaoComentar();
		boolean visualizarComentario = User.hasPermissaoVisualizarComentario();

		if(!comentar && !visualizarComentario){
			holder.layoutComentar.setVisibility(View.GONE);
			holder.tNumDeComentariosBadge.setVisibility(View.INVISIBLE);
			holder.tNumDeComentarios.setVisibility(View.INVISIBLE);
			return;
		}
		holder.layoutComentar.setVisibility(View.VISIBLE);
		holder.layoutComentar.setOnClickListener(onClickBtnComentar(post));

		long commentCount = post.commentCount;
		long commentBadge = post.commentBadgeCount;

		setTextView(holder.tNumDeComentarios, String.valueOf(commentCount), View.GONE);
		setTextView(holder.tNumDeComentariosBadge, String.valueOf(commentBadge), View.GONE);
	}

	/**
	 * An unsent post shows the not-sent message. Otherwise the toast shows the scheduled publish
	 * date from dataPubStr.
	 */
	private OnClickListener onClickImgPostAgendado(final Post post) {
		return new OnClickListener() {
			public void onClick(View v) {
				if(post.showStatusNaoEnviado){
					ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
					return;
				}
				ToastUtils.toast(context, context.getString(R.string.post_agendado_para_publicacao) + " " + post.dataPubStr);
			}
		};
	}

	/**
	 * Opens the details dialog with the serialized post as its argument. This uses the activity's
	 * support fragment manager.
	 */
	private OnClickListener onClickBtnInfo(final Post post) {
		return new OnClickListener() {
			public void onClick(View v) {

				if(post.showStatusNaoEnviado){
					ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
					return;
				}
				DetalhePostInfoDialog dialog = new DetalhePostInfoDialog();
				Bundle b = new Bundle();
				b.putSerializable(Post.KEY, post);
				dialog.setArguments(b);
				dialog.show(context.getSupportFragmentManager(), "DialogInfo");
			}
		};
	}

	private Context getContext() {
		return context;
	}

	/**
	 * With no network the tap is ignored silently. Otherwise the user's login is passed to
	 * UserActivity.
	 */
	private OnClickListener onClickUser(final Post post) {
		return new OnClickListener() {
			public void onClick(View v) {

				if(!NetworkUtils.isNetworkAvailable(context)){
					return;
				}

				if(post.showStatusNaoEnviado){
					ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
					return;
				}
				if (post != null) {
					Bundle b = new Bundle();
					b.putSerializable("login", post.usuarioLogin);
					context.show(UserActivity.class, b);
				}
			}
		};
	}

	/**
	 * position indexes the filtered list of non-image files, which is the same list the row's
	 * ArquivoPostAdapter was built from.
	 */
	private OnItemClickListener onItemClickArquivo(final Activity context, final List<Arquivo> listArquivos, final Post post) {
		return new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				if(!NetworkUtils.isNetworkAvailable(context)){
					return;
				}

				if(post.showStatusNaoEnviado){
					ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
					return;
				}

				Arquivo arquivo = listArquivos.get(position);
				
				if (arquivo != null) {
					// A PDF opens in the app's PDF screen. Any other file goes through the
					// video-or-document check below.
					if (arquivo.isPdf()){
						Bundle b = new Bundle();
						b.putSerializable(Arquivo.TAG, arquivo);

						show(context, PdfActivity.class, b);
					}else {

						// Video e documento abrem no app; os demais arquivos perguntam se deve baixar
						boolean isVideo = arquivo.isVideo();
						boolean isDoc = arquivo.isGoogleDocument();
						if (isVideo || isDoc){
							// The network check at the top of this listener is what keeps
							// onClickAbrirNoApp from returning null here.
							onClickAbrirNoApp(arquivo).run();
						}else{
							// Files that are neither video nor a Google document ask for
							// confirmation before downloading.
							AlertUtils.alertConfirm(context, R.string.deseja_baixar_arquivo, R.string.sim, R.string.nao, onClickSim(arquivo), onClickNao());
						}
					}
				}
			}
		};
	}
	
	/**
	 * Action for the No choice: it does nothing and only closes the dialog.
	 */
	private Runnable onClickNao() {
		return new Runnable() {
			public void run() {
			}
		};
	}

	/**
	 * Returns null when there is no network at the time the dialog is built. Otherwise the
	 * Runnable starts a system download of the file's url under its name.
	 */
	private Runnable onClickSim(final Arquivo arquivo) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return null;
		}
		return new Runnable() {
			public void run() {
				DownloadManagerUtil.startDownloadManager(arquivo.url, arquivo.nome);
			}
		};
	}
	
	/**
	 * Returns null when offline. Otherwise it passes the Arquivo in the bundle to
	 * VideoViewActivity for videos or to WebViewActivity for everything else.
	 */
	private Runnable onClickAbrirNoApp(final Arquivo arquivo) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return null;
		}
		return new Runnable() {
			public void run() {
				boolean isVideo = arquivo.isVideo();

				// Video abre no player do app, o resto na WebView
				Bundle b = new Bundle();
				b.putSerializable(Arquivo.TAG, arquivo);
				if (isVideo) {
					show(context, VideoViewActivity.class, b);
				} else {
					show(context, WebViewActivity.class, b);
				}
			}
		};
	}

	/**
	 * Returns null when offline. Otherwise the Runnable opens the file's url in the browser.
	 */
	private Runnable onClickAbrirNoBrowser(final Arquivo arquivo) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return null;
		}
		return new Runnable() {
			public void run() {
				// Abre o arquivo em um navegador
				String url = arquivo.url;

				BrowserUtils.openUrl(context, url);
			}
		};
	}

	/**
	 * Reads posts.get(position) at click time, so the post is whatever sits at that position when
	 * tapped. fotoPosition picks the first image shown, and the gallery returns its result to the
	 * fragment.
	 */
	private OnClickListener onClickBtnImagemPost(final int position, final int fotoPosition) {
		return new OnClickListener() {
			public void onClick(View v) {

				if(!NetworkUtils.isNetworkAvailable(context)){
					return;
				}

				Post post = posts.get(position);
				if(post.showStatusNaoEnviado){
					ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
					return;
				}
				Bundle b = new Bundle();
				b.putSerializable(Post.KEY, post);
				b.putInt("fotoPosition", fotoPosition);
				postsFragment.showForResult(GaleriaImagensActivity.class, b, Constantes.REQUEST_CODE_GALERIA_IMAGENS);
			}
		};
	}

	private OnClickListener onClickBtnDestaque(final Post post) {
		return new OnClickListener() {
			public void onClick(View v) {

				if(!NetworkUtils.isNetworkAvailable(context)){
					return;
				}

				if(post.showStatusNaoEnviado){
					ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
					return;
				}

				try {
					if (post.destaque != null && post.destaque.isOk()) {

						if (post.destaque.tipo == Constantes.DESTAQUE_TIPO_LINK) {
							if(post.destaque.isApk()){
								LivecomUtils.startDownloadManager(post.destaque.link);
							}else {
								LivecomUtils.tryOpenLinkOnApp(context, getContext(), post);
							}
						} else if (post.destaque.tipo == Constantes.DESTAQUE_TIPO_VIDEO) {
							if (post.isYoutubeVideo()){
								BrowserUtils.openUrl(context, post.urlVideo);
							}else {
								try {
									Uri uri = Uri.parse(post.urlVideo);
									Intent it = new Intent(Intent.ACTION_VIEW);
									it.setDataAndType(uri, "video/*");
									context.startActivity(it);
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
	 * Extras are optional. The transition effect is applied only after startActivity, and a null
	 * activity skips both.
	 */
	public void show(Activity context, Class<? extends Activity> cls, Bundle b) {
		Intent it = new Intent(context, cls);

		if (b != null) {
			it.putExtras(b);
		}

		if (context != null) {
			context.startActivity(it);
			ActivityEffectFactory.get().apply(context);
		}
	}

	/**
	 * Sends the current islike value so the service knows which way to toggle. Only one like
	 * request runs at a time because of btnCurtirLocked.
	 */
	private OnClickListener onClickBtnCurtir(final Post post, final ViewHolder holder) {
		return new OnClickListener() {
			public void onClick(View v) {

				if(!NetworkUtils.isNetworkAvailable(context)){
					return;
				}

				if(post.showStatusNaoEnviado){
					ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
					return;
				}

				if (!btnCurtirLocked) {
					btnCurtirLocked = true;
					boolean curtido = post.islike;
					Task task = taskCurtir(context, post, curtido, holder.imgCurtir, holder.tNumDeCurtidas, holder);

					if (NetworkUtils.isNetworkAvailable(context)) {
						context.startTask(task, false);
						holder.progressCurtirPost.setVisibility(View.VISIBLE);
					}
				}
			}
		};
	}

	/**
	 * execute runs the service call off the UI thread. updateView then redraws the icon and color
	 * from post.islike as it stands after the call.
	 */
	private LivecomTask taskCurtir(final android.content.Context context, final Post post, final boolean curtido, final ImageView imgView, final TextView tNumeroDeCurtidas, final ViewHolder holder) {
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
					setTextView(tNumeroDeCurtidas, String.valueOf(post.likeCount - 1), View.GONE);
					tNumeroDeCurtidas.setTextColor(ContextCompat.getColor(context, R.color.livecom_azul_06));
				} else {
					imgView.setImageResource(R.drawable.btn_curtir);
					setTextView(tNumeroDeCurtidas, String.valueOf(post.likeCount + 1), View.GONE);
					tNumeroDeCurtidas.setTextColor(ContextCompat.getColor(context, R.color.live_grupo_06));
				}
				// The count left on screen is post.likeCount. notifyDataSetChanged then rebinds
				// all rows from the posts list.
				setTextView(tNumeroDeCurtidas, String.valueOf(post.likeCount), View.GONE);
				holder.progressCurtirPost.setVisibility(View.GONE);
				notifyDataSetChanged();
				// The lock is released only after the view update. onError releases it too, so a
				// failed request does not leave the button stuck.
				btnCurtirLocked = false;
			}

			@Override
			public boolean onError(Throwable e) {
				holder.progressCurtirPost.setVisibility(View.GONE);
				btnCurtirLocked = false;
				return super.onError(e);
			}
		};
	}

	/**
	 * On phones, or in landscape, the post opens in PostActivity. On a 10-inch tablet in portrait
	 * it opens as a PostFragment added to the current activity.
	 */
	private OnClickListener onClickBtnComentar(final Post post) {
		return new OnClickListener() {
			public void onClick(View v) {

				if(!NetworkUtils.isNetworkAvailable(context)){
					return;
				}

				if(post.showStatusNaoEnviado){
					ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
					return;
				}
				if (post != null) {
					boolean isHorizontal = AndroidUtils.isHorizontal();
					boolean isTablet10 = AndroidUtils.isTablet10();
					Bundle b = new Bundle();
					b.putSerializable(Post.KEY, post);
					b.putBoolean("IS_LISTA_FAVORITOS", isListaFavoritos);
					b.putBoolean("SHOW_KEYBOARD", false);
					// The key is "SCROLL DOWN", written with a space, and the post screen must
					// read it under that exact name.
					b.putBoolean("SCROLL DOWN", true);

					if (isHorizontal || !isTablet10) {
						show(context, PostActivity.class, b);
					}else {
						PostFragment f = new PostFragment();
						f.setArguments(b);

						context.addFragment(f);
					}
				}
			}
		};
	}

	/**
	 * Mirrors the like flow: it passes the current isfavorito value and is gated by
	 * btnFavoritoLocked.
	 */
	private OnClickListener onClickBtnFavorito(final Post post, final int position, final View view, final ViewHolder holder) {

		return new OnClickListener() {
			public void onClick(View v) {

				if (!NetworkUtils.isNetworkAvailable(context)) {
					return;
				}

				if(post.showStatusNaoEnviado){
					ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
					return;
				}
				
				boolean favorito = post.isfavorito;
				if (!btnFavoritoLocked) {
					btnFavoritoLocked = true;
					Task task = taskFavorito(context, post, favorito, position, holder);

					if (NetworkUtils.isNetworkAvailable(context)) {
						context.startTask(task, false);
						holder.progressFavoritoPost.setVisibility(View.VISIBLE);
					}
				}
			}
		};
	}

	/**
	 * Unlike taskCurtir, this calls the service before super.execute. position is the one captured
	 * when the row was bound and is used to remove the post from a favorites list.
	 */
	private LivecomTask taskFavorito(final android.content.Context context, final Post post, final boolean favorito, final int position, final ViewHolder holder) {
		return new LivecomTask() {

			@Override
			public void execute() throws Exception {
				LivecomServiceV2.favoritar(context, post, favorito);
				super.execute();
			}

			@Override
			public void updateView() {
				super.updateView();
				// In the favorites list, a post that is no longer a favorite is removed from the
				// list before the redraw.
				if (isListaFavoritos && !post.isfavorito) {
					posts.remove(position);
				}
				if (post.isfavorito) {
					holder.imgFavorito.setImageResource(R.drawable.btn_favorito_xml);
				} else {
					holder.imgFavorito.setImageResource(R.drawable.btn_favorito_on);
				}
				holder.progressFavoritoPost.setVisibility(View.GONE);
				notifyDataSetChanged();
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

	/**
	 * The gear menu is built only for the post's owner. Its entries depend on the edit and delete
	 * permissions, and which 0 is always the first entry listed.
	 */
	private OnClickListener onClickEngrenagem(final Post post, final int position) {

		return new OnClickListener() {
			public void onClick(View v) {

				if (!NetworkUtils.isNetworkAvailable(context)) {
					return;
				}

				if(post.showStatusNaoEnviado){
					ToastUtils.toast(context, context.getString(R.string.post_nao_enviado));
					return;
				}
				
				final User userLogado = LivecomApplication.getInstance().getUser_2();
				final boolean isPostOwner = userLogado != null && userLogado.login.equalsIgnoreCase(post.usuarioLogin) ? true : false;
				boolean hasEditPermission = User.hasPermissaoEditar();
				boolean hasDeletePermission = User.hasPermissaoExcluir();
				
				if (isPostOwner) {
					
					if (hasEditPermission && hasDeletePermission) {
						DialogUtis.alertListDialog(context, new String[] {"Editar", "Apagar" }, new DialogInterface.OnClickListener() {
										
										public void onClick(DialogInterface dialog, int which) {

											if(which == 0){
												Bundle b = new Bundle();
												b.putSerializable(Post.KEY, post);
												b.putBoolean("IS_EDICAO", true);
												boolean isHorizontal = AndroidUtils.isHorizontal();
												boolean isTablet10 = AndroidUtils.isTablet10();
												// On a 10-inch tablet in portrait, editing goes
												// through the delegate. If no delegate is set,
												// choosing Editar does nothing.
												if (isHorizontal || !isTablet10) {
													show(context, NovoPostActivity.class, b);
												}else {
													if (delegate != null) {
														delegate.onClickEditar(b);
													}
												}
											}else{
												AlertUtils.alertConfirm(context, R.string.apagar_post_pergunta,
														R.string.apagar, R.string.cancelar, onClickApagar(post, position), onClickCancelar());
											}
										}
									});
					} else if (hasEditPermission) {
						DialogUtis.alertListDialog(context, new String[] {"Editar"}, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								if(which == 0){
									Bundle b = new Bundle();
									b.putSerializable(Post.KEY, post);
									b.putBoolean("IS_EDICAO", true);
									show(context, NovoPostActivity.class, b);
								}
							}
						});
					} else if (hasDeletePermission) {
						DialogUtis.alertListDialog(context, new String[] {"Apagar"}, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								if(which == 0){
									AlertUtils.alertConfirm(context, R.string.apagar_post_pergunta,
											R.string.apagar, R.string.cancelar, onClickApagar(post, position), onClickCancelar());
								}
							}
						});
					}
				} 
			}
		};
	}

	/**
	 * The network is checked when the user confirms, not when the menu was opened.
	 */
	private Runnable onClickApagar(final Post post, final int position) {
		return new Runnable() {
			public void run() {
				Task taskApagarPost = taskApagarPost(post, position);
				if (NetworkUtils.isNetworkAvailable(context)) {
					context.startTask(taskApagarPost);
				}
			}
		};
	}

	private Runnable onClickCancelar() {
		return new Runnable() {
			public void run() {

			}
		};
	}

	/**
	 * ok is written in execute and read in updateView. On success the post is removed at the
	 * position captured when the row was bound.
	 */
	private LivecomTask taskApagarPost(final Post post, final int position) {
		return new LivecomTask() {
			boolean ok;

			@Override
			public void execute() throws Exception {
				super.execute();
				ok = LivecomServiceV2.deletePost(post);
			}

			@Override
			public void updateView() {
				super.updateView();
				if (ok) {
					ToastUtils.toast(context, context.getString(R.string.post_excluido));
					posts.remove(position);
					notifyDataSetChanged();
				} else {
					ToastUtils.toast(context, context.getString(R.string.nao_foi_possivel_deletar_post));
				}
			}
		};
	}

	/**
	 * An empty string or "0" counts as empty. For example, a like count of 0 shows as "0" and
	 * takes the ifNull visibility.
	 */
	private void setTextView(TextView tView, Spanned text, int ifNull) {
		if (StringUtils.isNotEmpty(text.toString()) && !"0".equalsIgnoreCase(text.toString())) {
			tView.setText(text);
			tView.setVisibility(View.VISIBLE);
		} else {
			tView.setVisibility(ifNull);
		}
	}

	/**
	 * Long counts become strings, so a zero count is hidden through the "0" rule above.
	 */
	void setTextView(TextView tView, long text, int ifNull) {
		setTextView(tView, String.valueOf(text), ifNull);
	}

	/**
	 * A null view is ignored, so layouts that lack an optional text view still bind.
	 */
	void setTextView(TextView tView, String text, int ifNull) {
		if (tView == null) {
			return;
		}
		if (StringUtils.isNotEmpty(text) && !"0".equalsIgnoreCase(text)) {
			tView.setText(text);
			tView.setVisibility(View.VISIBLE);
		} else {
			tView.setVisibility(ifNull);
		}
	}
	
	void setImageView(ImageView imgView, Arquivo arquivo, int ifNull) {
		setImageView(imgView, arquivo, null, ifNull);
	}
	
	/**
	 * A local filePath is preferred over the network thumbnail. Otherwise getMenorThumb provides
	 * the url. A null Arquivo leaves the view untouched.
	 */
	void setImageView(ImageView imgView, Arquivo arquivo, ProgressBar progress, int ifNull) {
		if (arquivo != null) {
			
			getPostById(arquivo.idPost);
			
			if (StringUtils.isNotEmpty(arquivo.filePath)) {
				setImageView(imgView, arquivo.filePath, progress, ifNull);
			} else {
				String url = arquivo.getMenorThumb(AndroidUtils.getContext());
				setImageView(imgView, url, progress, ifNull);
			}
		}
	}

	/**
	 * Compares ids by their int values and returns the first match, or null when the list is null,
	 * empty or has no match.
	 */
	public Post getPostById(Long idPost) {
		if (posts != null && posts.size() > 0) {
			for (Post p : posts) {
				if(p.id.intValue() == idPost.intValue()){
					return p;
				}
			}
		}
		return null;
	}

	void setImageView(ImageView imgView, String url, int ifNull) {
		setImageView(imgView, url, null, ifNull);
	}

	/**
	 * A string that is not a valid URL is treated as a file path. When that file exists it loads
	 * from disk without a fade; otherwise the string is handed to Picasso as given. The view
	 * becomes visible at once, before the load finishes.
	 */
	void setImageView(final ImageView imgView, String url, final ProgressBar progress, final int ifNull) {
		if (StringUtils.isNotEmpty(url)) {
			if(progress != null){
				progress.setVisibility(View.VISIBLE);
			}
			File file = UrlUtils.isValid(url) ? null : new File(url);
			if (FileUtils.exists(file)) {

				Picasso.with(context)
						.load(file)
						.noFade()
                        .into(imgView, new Callback() {
							@Override
							public void onSuccess() {
								if (progress != null) {
									progress.setVisibility(View.GONE);
								}
							}
							@Override
							public void onError() {
								if (progress != null) {
									progress.setVisibility(View.GONE);
								}
								LogUtil.logError("PostAdapter","load image error");
							}
						});
			} else {
				Picasso.with(context).load(url).into(imgView,new Callback() {
					@Override
					public void onSuccess() {
						if (progress != null) {
							progress.setVisibility(View.GONE);
						}
					}
					@Override
					public void onError() {
						if (progress != null) {
							progress.setVisibility(View.GONE);
						}

						LogUtil.logError("PostAdapter","load image error");
					}
				});
			}
			imgView.setVisibility(View.VISIBLE);
		} else {
			imgView.setVisibility(ifNull);
		}
	}

	/**
	 * A color is accepted when it is not empty and contains no "x". A missing "#" is added, so
	 * "FF0000" becomes "#FF0000". Without a category the text is set to an empty string.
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

	//Label sobre o(s) grupo(s)
	private void setGrupos(Post post, TextView tListaGrupos) {
		if (post.getGruposNomes() != null && tListaGrupos != null) {
			String listaGruposString = String.format(res.getString(R.string.para_qual_grupo), post.getGruposNomes());
			tListaGrupos.setText(Html.fromHtml(listaGruposString));
		}
	}

	public boolean isScroll() {
		return scroll;
	}

	/**
	 * Takes effect on the next getCount, which happens after a notify.
	 */
	public void setScroll(boolean scroll) {
		this.scroll = scroll;
	}

	public OnClickEditarDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(OnClickEditarDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Lets the host handle editing on a 10-inch tablet in portrait. It receives the same bundle
	 * the editor activity would get.
	 */
	public interface OnClickEditarDelegate {
		void onClickEditar(Bundle args);
	}

	/**
	 * One holder per inflated view. Footer holders fill only adapterProgress, and the post fields
	 * stay null for them.
	 */
	static class ViewHolder {
		ProgressBar adapterProgress;
		TextView tHora;
		TextView tData;
		TextView tTitulo;
		TextView tCategoria;
		LinearLayout layoutGrupos;
		TextView tListaGrupos;
		TextView tNomeUsuario;
		TextView tNumDeCurtidas;
		TextView tNumDeComentarios;
		TextView tNumDeComentariosBadge;
		TextView tMensagem;
		WebView webViewMensagem;
		TextView tVermais;
		TextView tDestaqueTitulo;
		TextView tDestaqueUrl;
		TextView tMaisImagens;
		ImageView imgFotoUsuario;
		ImageView imgImagemPost;
		ImageView imgImagemPost2;
		ImageView imgVideoOverlay;
		FrameLayout layoutImagemPost2;
		FrameLayout layoutDestaque;
		ImageView imgFavorito;
		ImageView imgCurtir;
		ImageView imgComentar;
		ImageView imgDestaque;
		LinearLayout layoutImagens;
		FrameLayout layoutCurtir;
		FrameLayout layoutComentar;
		FrameLayout layoutFavorito;
		FrameLayout layoutEngrenagem;
		FrameLayout layoutCard;
		LinearLayout espacoAntesEngrenagem;
		LinearLayout espacoDepoisEngrenagem;
		ProgressBar progressCurtirPost;
		ProgressBar progressFavoritoPost;
		ProgressBar progressImagens;
		ListView listViewArquivos;
		ImageView imgInfo;
		ImageView imgPostAgendado;
		ImageView imgTipoPost;
		ImageView imgmudo;
	}
}
