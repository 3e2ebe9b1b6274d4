/*
 * Models a feed post that is stored locally through the Entity base and filled from JSON by Gson,
 * then given derived display fields before it is shown. After loading, gerarDadosLocais turns the
 * raw like and favorite strings into booleans, splits the timestamp into date parts, prepares
 * attachments and calls contaImagens to record how many images there are and where the first two
 * sit. The tag and group getters rebuild their joined fields from the lists on each call. When an
 * upload finishes, updatePostDB moves the local row to the new id.
 */
package br.lanvevo.livecom.domain;

import br.lanvevo.db.Entity;
import br.lanvevo.db.Ignore;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.utils.DateUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class Post extends Entity implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String KEY = Post.class.getSimpleName();

	public Long id;
	public String titulo;
	public String mensagem;
	public String urlVideo;
	public String urlSite;

	public String dataPubStr;
	public String dataStr;
	public long timestampPub;

	/**
	 * Local.
	 */
	public String dateddMMYYYY;
	public String timeHHmm;
	public Long timestamp;// Quando postou no App
	public int diaDoMes;
	public int mes;
	public int ano;
	
	public boolean sendPush;
	
	/**
	 * Usuário
	 */
	@Ignore
	public Long usuarioId;
	public String usuarioNome;
	public String usuarioLogin;
	public String urlFotoUsuario;
	public String urlFotoUsuarioThumb;
	
	/**
	 * Tarefa
	 */
	public String dataExpiracao;
	public String horaExpiracao;
	public String dataPublicacao;
	public String horaPublicacao;
	@Ignore
	public PostTask postTask;
	
	@Ignore
	@SerializedName("html")
	public boolean isHtml;
	
	@Ignore
	@SerializedName("webview")
	public boolean isWebview;
	
	@SerializedName("prioritario")
	public boolean isPostPrioritario;
	
	@SerializedName("checkDestaque")
	public String isPostDestaque;
	
	public boolean uploaded = false;
	@Ignore
	public List<File> fotos = new ArrayList<>();
	@Ignore
	public List<Tag> tagsList = new ArrayList<>();
	@Ignore
	public List<Tag> tagsCadastroList = new ArrayList<>();


	
	@Ignore
	public List<Grupo> grupos = new ArrayList<>();
	
	public String gruposNomes;
	
	public String urlImagem;
	public String visibilidade;
	public long likeCount;
	public boolean islike;

	public int pushOn;

	/**
	 * Raw like flag; gerarDadosLocais sets islike only when it equals "1".
	 */
	@Ignore
	private String like;

	public long numeroDeImagens;
	public long commentCount;
	@SerializedName("badgeComentario")
	public long commentBadgeCount;

	/**
	 * mostra animação id + dataPub
	 */
	public boolean animCard;

	// Status
	public String status;
	public boolean toUpload;

	@Ignore
	public Destaque destaque = new Destaque();

	public boolean hasDestaque;

	@Ignore
	public String enviandoAnexos;
	
	public boolean isfavorito;
	
	@Ignore
	public String favorito;
	public String categoriaId;
	
	public Categoria categoria;  
	@Ignore
	public String tagsIds;
	@Ignore
	public String gruposIds;
	@Ignore
	public String tagsNomes;
	
	public boolean showStatusNaoEnviado;
	
	public boolean hasArquivos;
	@Ignore
	public List<Arquivo> arquivos = new ArrayList<>();
	@Ignore
	public List<Categoria> listaCategorias = new ArrayList<>();

	/**
	 * Positions of the first and second images, or -1 when there is none; set by contaImagens.
	 */
	public int indimg1;
	public int indimg2;
	
	public String identificador;
	public String arquivoIds;

	private Badges badges;

	@Ignore
	public Audiencia audiencia;
	
	/**
	 * Retorna o valor do primeiro dos campos informados que não estiver vazio.
	 */
	public static String getCampo(JSONObject json, String... campos) {
		// optString yields an empty string for a missing key, so absent and empty fields are both
		// skipped; null comes back only when every name fails.
		for (String string : campos) {
			String ret = json.optString(string);
			if(StringUtils.isNotEmpty(ret)){
				return ret;
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		return "Post [id=" + id + ", titulo=" + titulo + "]";
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Counts images in arquivos and records the first two image positions. Example: [pdf, image,
	 * image, image] gives numeroDeImagens 3, indimg1 1, indimg2 2, and an empty list leaves 0, -1,
	 * -1.
	 */
	public void contaImagens() {
		numeroDeImagens = 0;

		indimg1 = -1;
		indimg2 = -1;
		if (ListUtils.isNotEmpty(arquivos)) {
			for (int i = 0; i < arquivos.size(); i++) {
				Arquivo a = arquivos.get(i);
				if (a.isImage()) {
					numeroDeImagens++;
					if (indimg1 < 0) {
						indimg1 = i;
					} else if (indimg2 < 0) {
						indimg2 = i;
					}
				}
			}
		}
	}
	
	/**
	 * Treats every added file as an image, so three files give numeroDeImagens 3, indimg1 0,
	 * indimg2 1, and a null or empty list gives 0, -1, -1.
	 */
	public void contaImagens(List<File> fotosAdded) {
		numeroDeImagens = ListUtils.isNotEmpty(fotosAdded) ? fotosAdded.size() : 0;
		
		indimg1 = -1;
		indimg2 = -1;
		if (ListUtils.isNotEmpty(fotosAdded)) {
			for (int i = 0; i < fotosAdded.size(); i++) {
				if (indimg1 < 0) {
					indimg1 = i;
				} else if (indimg2 < 0) {
					indimg2 = i;
				}
			}
		}
	}
	
	/**
	 * Rebuilds tagsNomes from tagsList on each call, joined with ", " (names A and B give "A, B"),
	 * and sets it to null when the list is empty.
	 */
	public String getTagsNomes() {
		if(ListUtils.isNotEmpty(tagsList)){
			tagsNomes = tagsList.get(0).nome;
			for (int i = 1; i < tagsList.size(); i++) {
				String nome = tagsList.get(i).nome;
				tagsNomes += ", " + nome;
			}
		} else {
			tagsNomes = null;
		}
		return tagsNomes;
	}

	/**
	 * Same pattern for ids, joined with a bare comma: ids 4 and 9 give "4,9".
	 */
	public String getTagsIds() {
		if(ListUtils.isNotEmpty(tagsList)){
			tagsIds = tagsList.get(0).id.toString();
			for (int i = 1; i < tagsList.size(); i++) {
				String nome = tagsList.get(i).id + "";
				tagsIds += "," + nome;
			}
		} else {
			tagsIds = null;
		}
		return tagsIds;
	}


	public String getCategoriaId() {
		if(categoria != null){
			categoriaId = categoria.id.toString();
		}
		return categoriaId;
	}
	
	public String getCategoriaNome() {
		if(categoria != null){
			return categoria.getNome();
		}
		return "";
	}
	
	public String getGruposNomes() {
		if(ListUtils.isNotEmpty(grupos)){
			gruposNomes = grupos.get(0).nome;
			for (int i = 1; i < grupos.size(); i++) {
				String nome = grupos.get(i).nome;
				gruposNomes += ", " + nome;
			}
		}
		return gruposNomes;
	}

	public String getGruposIds() {
		if(ListUtils.isNotEmpty(grupos)){
			gruposIds = grupos.get(0).id.toString();
			for (int i = 1; i < grupos.size(); i++) {
				String nome = grupos.get(i).id + "";
				gruposIds += "," + nome;
			}
		}else{
			gruposIds = null;
		}
		
		return gruposIds;
	}

	public boolean isYoutubeVideo() {
		String url = urlVideo;
		return StringUtils.contains(url, "youtube.com") || StringUtils.contains(url, "http://youtu.be");
	}

	public boolean isVimeoVideo() {
		String url = urlVideo;
		return StringUtils.contains(url, "vimeo.com");
	}

	/**
	 * Only YouTube and Vimeo links count as having a preview thumbnail.
	 */
	public boolean videoHasThumb() {
		if (isYoutubeVideo()) {
			return true;
		}
		if (isVimeoVideo()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the single PDF or Google document attachment of a webview post; with zero, or two or
	 * more, such files it returns null.
	 */
	public Arquivo hasAnexoToOpenOnApp() {
		List<Arquivo> docs = new ArrayList<Arquivo>();
		if(isWebview && ListUtils.isNotEmpty(arquivos)){
			for (Arquivo a : arquivos) {
				if(a.isPdf() || a.isGoogleDocument()){
					docs.add(a);
				}
			}
		}
		return ListUtils.isNotEmpty(docs) && docs.size() == 1 ? docs.get(0) : null;
	}


	/**
	 * Gera os dados para o App
	 */
	public void gerarDadosLocais() {
		islike = "1".equals(like); // calcula se deu ou não like
		isfavorito = "1".equals(favorito); // calcula se foi ou não favoritado
		
		// The app-side timestamp wins when set; otherwise the publication timestamp is used.
		Long time = timestamp != null ? timestamp : timestampPub;
		
		if (time != null) {
			
			Date dateandTime = new Date(time);
			
			this.timeHHmm = DateUtils.toString(dateandTime,"HH:mm",Locale.getDefault());
			this.dateddMMYYYY = DateUtils.toString(dateandTime,"dd/MM/yyyy",Locale.getDefault());

			// Each part is formatted with the default locale and parsed back to an int, so a
			// formatted day "07" becomes diaDoMes 7.
			this.diaDoMes = Integer.valueOf(DateUtils.toString(dateandTime,"dd",Locale.getDefault()));
			this.mes = Integer.valueOf(DateUtils.toString(dateandTime,"MM",Locale.getDefault()));
			this.ano = Integer.valueOf(DateUtils.toString(dateandTime,"yyyy",Locale.getDefault()));
		}

		this.hasArquivos = ListUtils.isNotEmpty(arquivos);
		
		getGruposNomes();
		
		// Each attachment's display name is taken from its file field, and hasThumbs records
		// whether it has thumbnails.
		if(hasArquivos){
			for (Arquivo a : arquivos) {
				a.nome = a.file;
				a.hasThumbs = ListUtils.isNotEmpty(a.thumbs);
			}
		}
		
		// Registered tags are appended to tagsList, so getTagsNomes and getTagsIds include them.
		if(ListUtils.isNotEmpty(tagsCadastroList)){
			tagsList.addAll(tagsCadastroList);
		}
		
		//setando quantas imagens possui a lista para cálculos da exibição
		contaImagens();
	}

	public void reloadPost(Post updatePost) {

	}
	public String getArquivosIds() {
		return arquivoIds != null? arquivoIds : "";
	}

	/**
	 * Builds a list with a trailing comma, so ids 3 and 7 store "3,7,"; a null or empty list
	 * leaves arquivoIds unchanged.
	 */
	public void setArquivosIds(List<Long> ids) {
		StringBuilder string = new StringBuilder();
		if(ListUtils.isNotEmpty(ids)) {
			for (Long id : ids) {
				string.append(id);
				string.append(",");
			}
			arquivoIds = string.toString();
		}
	}

	public String getUrlVideo(){
		return urlVideo != null ? urlVideo : "";
	}

	/**
	 * Copies only the interaction counters and flags, leaving content, ids and dates as they are.
	 */
	public void copyFrom(Post p) {
		islike = p.islike;
		likeCount = p.likeCount;
		isfavorito = p.isfavorito;
		commentCount = p.commentCount;
		commentBadgeCount = p.commentBadgeCount;
		sendPush = p.sendPush;
	}

	/**
	 * Marks a locally created post as sent: clears the pending state, turns on the card animation
	 * and takes the event post's dates.
	 */
	public void updatePostDB(BusEvent.PostListUpdateStatusEvent event) {
		showStatusNaoEnviado = false;
		animCard = true;
		enviandoAnexos = null;

		this.dataPubStr = event.post.dataPubStr;
		this.timestamp = event.post.timestamp;
		this.timestampPub = event.post.timestampPub;
		// The row is updated while this.id still holds the local id, because the SQL matches on
		// the old id; assigning the new id first would make it match nothing.
		updateIdPostDB(this.id, event.idPostWS);
		id = event.idPostWS;
	}

	private void updateIdPostDB(Long idPostDb, Long idPostWS) {
		String sql = "UPDATE Post SET id = ? WHERE id = ?";
		SqlUtils.execSQL(sql, idPostWS, idPostDb);
	}

	public boolean hasGrupos() {
		return this.grupos != null && this.grupos.size() > 0;
	}


	public boolean hasTags() {
		return this.tagsList != null && this.tagsList.size() > 0;
	}

	public boolean isFromUser(User user) {
		return false;
	}

	@Override
	public long save() {
        // destaque starts as a new Destaque, so hasDestaque is set unless the field was nulled; an
        // earlier true is never cleared here.
        if(destaque != null){
            hasDestaque = true;
        }
		return super.save();
	}
	/**
	 * Falls back to the category name when the title is empty, and to null when there is no
	 * category.
	 */
	public String getTitulo(){
		if(StringUtils.isNotEmpty(titulo)){
			return titulo;
		}else{
			if(categoria != null){
				return categoria.nome;
			}else {
				return null;
			}

		}
	}
}
