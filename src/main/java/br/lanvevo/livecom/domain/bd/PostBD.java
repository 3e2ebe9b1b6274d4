package br.lanvevo.livecom.domain.bd;

import br.lanvevo.db.Entity;
import br.lanvevo.db.Ignore;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.domain.Categoria;
import br.lanvevo.livecom.domain.Destaque;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.Tag;

import java.util.List;

public class PostBD extends Entity {
	private Long ID;

	private String identificador;
	private String dataStr;
	private String dateddMMYYYY;
	private String dataPublicacao;
	private String usuarioLogin;
	private String mensagem;
	private String titulo;
	public String descricao;

	private String usuarioNome;
	private String urlSite;
	private String urlImagem;
	private String urlFotoUsuario;
	private String urlFotoUsuarioThumb;
	private String stringListaGruposIds;
	private String stringListaGruposNomes;
	private String stringListaTagsNomes;
	private String stringListaTagsIds;
	private String stringListaCategoriasIds;
	private String stringListaCategoriasNomes;
	private String timeHHmm;
	private String arquivoIds;
	private String urlVideo;

	private Long timestampPub;
	private Long commentCount;
	private Long timestamp;
	private Long likeCount;
	private Long commentCountBadge;
	private Long numeroDeImagens;
	private int mes;
	private int ano;
	private int diaDoMes;
	private int indimg1, indimg2;
	private boolean favorito;
	private boolean like;

	@Ignore
	private List<Categoria> listaCategorias;
	@Ignore
	private List<Grupo> listaGrupos;
	@Ignore
	private List<Tag> listaTags;
	@Ignore
	private Post post;

	/**
	 * Starts as an empty Destaque, but setPost replaces it with whatever the given Post holds,
	 * which may be null.
	 */
	@Ignore
	private Destaque destaque = new Destaque();

	/**
	 * @return the titulo
	 */
	public String getTitulo() {
		return titulo;
	}

	/**
	 * @param titulo
	 *            the titulo to set
	 */
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	/**
	 * @return the descricao
	 */
	public String getDescricao() {
		return descricao;
	}

	/**
	 * @param descricao
	 *            the descricao to set
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * @return the ano
	 */
	public int getAno() {
		return ano;
	}

	/**
	 * @param ano
	 *            the ano to set
	 */
	public void setAno(int ano) {
		this.ano = ano;
	}

	/**
	 * @return the arquivoIds
	 */
	public String getArquivoIds() {
		return arquivoIds;
	}

	/**
	 * @param arquivoIds
	 *            the arquivoIds to set
	 */
	public void setArquivoIds(String arquivoIds) {
		this.arquivoIds = arquivoIds;
	}

	/**
	 * @return the commentCount
	 */
	public Long getCommentCount() {
		return commentCount;
	}

	/**
	 * @param commentCount
	 *            the commentCount to set
	 */
	public void setCommentCount(Long commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * @return the commentCountBadge
	 */
	public Long getCommentCountBadge() {
		return commentCountBadge;
	}

	/**
	 * @param commentCountBadge
	 *            the commentCountBadge to set
	 */
	public void setCommentCountBadge(Long commentCountBadge) {
		this.commentCountBadge = commentCountBadge;
	}

	/**
	 * @return the dataPublicacao
	 */
	public String getDataPublicacao() {
		return dataPublicacao;
	}

	/**
	 * @param dataPublicacao
	 *            the dataPublicacao to set
	 */
	public void setDataPublicacao(String dataPublicacao) {
		this.dataPublicacao = dataPublicacao;
	}

	/**
	 * @return the dataStr
	 */
	public String getDataStr() {
		return dataStr;
	}

	/**
	 * @param dataStr
	 *            the dataStr to set
	 */
	public void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}

	/**
	 * @return the dateddMMYYYY
	 */
	public String getDateddMMYYYY() {
		return dateddMMYYYY;
	}

	/**
	 * @param dateddMMYYYY
	 *            the dateddMMYYYY to set
	 */
	public void setDateddMMYYYY(String dateddMMYYYY) {
		this.dateddMMYYYY = dateddMMYYYY;
	}

	/**
	 * @return the destaque
	 */
	public Destaque getDestaque() {
		return destaque;
	}

	/**
	 * @param destaque
	 *            the destaque to set
	 */
	public void setDestaque(Destaque destaque) {
		this.destaque = destaque;
	}

	/**
	 * @return the diaDoMes
	 */
	public int getDiaDoMes() {
		return diaDoMes;
	}

	/**
	 * @param diaDoMes
	 *            the diaDoMes to set
	 */
	public void setDiaDoMes(int diaDoMes) {
		this.diaDoMes = diaDoMes;
	}

	/**
	 * @return the favorito
	 */
	public boolean isFavorito() {
		return favorito;
	}

	/**
	 * @param favorito
	 *            the favorito to set
	 */
	public void setFavorito(boolean favorito) {
		this.favorito = favorito;
	}

	/**
	 * @return the identificador
	 */
	public String getIdentificador() {
		return identificador;
	}

	/**
	 * @param identificador
	 *            the identificador to set
	 */
	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}

	/**
	 * @return the indimg1
	 */
	public int getIndimg1() {
		return indimg1;
	}

	/**
	 * @param indimg1
	 *            the indimg1 to set
	 */
	public void setIndimg1(int indimg1) {
		this.indimg1 = indimg1;
	}

	/**
	 * @return the indimg2
	 */
	public int getIndimg2() {
		return indimg2;
	}

	/**
	 * @param indimg2
	 *            the indimg2 to set
	 */
	public void setIndimg2(int indimg2) {
		this.indimg2 = indimg2;
	}

	/**
	 * @return the like
	 */
	public boolean isLike() {
		return like;
	}

	/**
	 * @param like
	 *            the like to set
	 */
	public void setLike(boolean like) {
		this.like = like;
	}

	/**
	 * @return the likeCount
	 */
	public Long getLikeCount() {
		return likeCount;
	}

	/**
	 * @param likeCount
	 *            the likeCount to set
	 */
	public void setLikeCount(Long likeCount) {
		this.likeCount = likeCount;
	}

	/**
	 * @return the mensagem
	 */
	public String getMensagem() {
		return mensagem;
	}

	/**
	 * @param mensagem
	 *            the mensagem to set
	 */
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	/**
	 * @return the mes
	 */
	public int getMes() {
		return mes;
	}

	/**
	 * @param mes
	 *            the mes to set
	 */
	public void setMes(int mes) {
		this.mes = mes;
	}

	/**
	 * @return the numeroDeImagens
	 */
	public Long getNumeroDeImagens() {
		return numeroDeImagens;
	}

	/**
	 * @param numeroDeImagens
	 *            the numeroDeImagens to set
	 */
	public void setNumeroDeImagens(Long numeroDeImagens) {
		this.numeroDeImagens = numeroDeImagens;
	}

	/**
	 * @return the stringListaCategoriasIds
	 */
	public String getStringListaCategoriasIds() {
		return stringListaCategoriasIds;
	}

	/**
	 * @param stringListaCategoriasIds
	 *            the stringListaCategoriasIds to set
	 */
	public void setStringListaCategoriasIds(String stringListaCategoriasIds) {
		this.stringListaCategoriasIds = stringListaCategoriasIds;
	}

	/**
	 * @return the stringListaCategoriasNomes
	 */
	public String getStringListaCategoriasNomes() {
		return stringListaCategoriasNomes;
	}

	/**
	 * @param stringListaCategoriasNomes
	 *            the stringListaCategoriasNomes to set
	 */
	public void setStringListaCategoriasNomes(String stringListaCategoriasNomes) {
		this.stringListaCategoriasNomes = stringListaCategoriasNomes;
	}

	/**
	 * @return the stringListaGruposIds
	 */
	public String getStringListaGruposIds() {
		return stringListaGruposIds;
	}

	/**
	 * @param stringListaGruposIds
	 *            the stringListaGruposIds to set
	 */
	public void setStringListaGruposIds(String stringListaGruposIds) {
		this.stringListaGruposIds = stringListaGruposIds;
	}

	/**
	 * @return the stringListaGruposNomes
	 */
	public String getStringListaGruposNomes() {
		return stringListaGruposNomes;
	}

	/**
	 * @param stringListaGruposNomes
	 *            the stringListaGruposNomes to set
	 */
	public void setStringListaGruposNomes(String stringListaGruposNomes) {
		this.stringListaGruposNomes = stringListaGruposNomes;
	}

	/**
	 * @return the stringListaTagsIds
	 */
	public String getStringListaTagsIds() {
		return stringListaTagsIds;
	}

	/**
	 * @param stringListaTagsIds
	 *            the stringListaTagsIds to set
	 */
	public void setStringListaTagsIds(String stringListaTagsIds) {
		this.stringListaTagsIds = stringListaTagsIds;
	}

	/**
	 * @return the stringListaTagsNomes
	 */
	public String getStringListaTagsNomes() {
		return stringListaTagsNomes;
	}

	/**
	 * @param stringListaTagsNomes
	 *            the stringListaTagsNomes to set
	 */
	public void setStringListaTagsNomes(String stringListaTagsNomes) {
		this.stringListaTagsNomes = stringListaTagsNomes;
	}

	/**
	 * @return the timeHHmm
	 */
	public String getTimeHHmm() {
		return timeHHmm;
	}

	/**
	 * @param timeHHmm
	 *            the timeHHmm to set
	 */
	public void setTimeHHmm(String timeHHmm) {
		this.timeHHmm = timeHHmm;
	}

	/**
	 * @return the timestamp
	 */
	public Long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp
	 *            the timestamp to set
	 */
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the timestampPub
	 */
	public Long getTimestampPub() {
		return timestampPub;
	}

	/**
	 * @param timestampPub
	 *            the timestampPub to set
	 */
	public void setTimestampPub(Long timestampPub) {
		this.timestampPub = timestampPub;
	}

	/**
	 * @return the urlFotoUsuario
	 */
	public String getUrlFotoUsuario() {
		return urlFotoUsuario;
	}

	/**
	 * @param urlFotoUsuario
	 *            the urlFotoUsuario to set
	 */
	public void setUrlFotoUsuario(String urlFotoUsuario) {
		this.urlFotoUsuario = urlFotoUsuario;
	}

	/**
	 * @return the urlImagem
	 */
	public String getUrlImagem() {
		return urlImagem;
	}

	/**
	 * @param urlImagem
	 *            the urlImagem to set
	 */
	public void setUrlImagem(String urlImagem) {
		this.urlImagem = urlImagem;
	}

	/**
	 * @return the urlSite
	 */
	public String getUrlSite() {
		return urlSite;
	}

	/**
	 * @param urlSite
	 *            the urlSite to set
	 */
	public void setUrlSite(String urlSite) {
		this.urlSite = urlSite;
	}

	/**
	 * @return the urlVideo
	 */
	public String getUrlVideo() {
		return urlVideo;
	}

	/**
	 * @param urlVideo
	 *            the urlVideo to set
	 */
	public void setUrlVideo(String urlVideo) {
		this.urlVideo = urlVideo;
	}

	/**
	 * @return the usuarioLogin
	 */
	public String getUsuarioLogin() {
		return usuarioLogin;
	}

	/**
	 * @param usuarioLogin
	 *            the usuarioLogin to set
	 */
	public void setUsuarioLogin(String usuarioLogin) {
		this.usuarioLogin = usuarioLogin;
	}

	/**
	 * @return the usuarioNome
	 */
	public String getUsuarioNome() {
		return usuarioNome;
	}

	/**
	 * @param usuarioNome
	 *            the usuarioNome to set
	 */
	public void setUsuarioNome(String usuarioNome) {
		this.usuarioNome = usuarioNome;
	}

	/**
	 * Keeps the Post reference and copies its values into this row. A null post clears the
	 * reference but leaves every copied field unchanged.
	 */
	public void setPost(Post post) {
		this.post = post;
		parserPost(post);
	}

	/**
	 * The three lists and destaque are shared by reference with the Post, not copied, so later
	 * changes to those objects on the Post show up here. The Post field commentBadgeCount is
	 * stored as commentCountBadge.
	 */
	private void parserPost(Post post) {
		if (post != null) {
			this.ano = post.ano;
			this.arquivoIds = post.arquivoIds;
			this.commentCount = post.commentCount;
			this.commentCountBadge = post.commentBadgeCount;
			this.dataPublicacao = post.dataPubStr;
			this.dataStr = post.dataStr;
			this.dateddMMYYYY = post.dateddMMYYYY;
			this.destaque = post.destaque;
			this.diaDoMes = post.diaDoMes;
			this.favorito = post.isfavorito;
			this.identificador = post.identificador;
			this.indimg1 = post.indimg1;
			this.indimg2 = post.indimg2;
			this.like = post.islike;
			this.likeCount = post.likeCount;
			this.mensagem = post.mensagem;
			this.mes = post.mes;
			this.numeroDeImagens = post.numeroDeImagens;
			this.timeHHmm = post.timeHHmm;
			this.timestamp = post.timestamp;
			this.timestampPub = post.timestampPub;
			this.titulo = post.titulo;
			this.urlFotoUsuario = post.urlFotoUsuario;
			this.urlFotoUsuarioThumb = post.urlFotoUsuarioThumb;
			this.urlImagem = post.urlImagem;
			this.urlSite = post.urlSite;
			this.urlVideo = post.urlVideo;
			this.usuarioLogin = post.usuarioLogin;
			this.usuarioNome = post.usuarioNome;
			this.listaCategorias = post.listaCategorias;
			this.listaGrupos = post.grupos;
			this.listaTags = post.tagsList;
		}
	}

	/**
	 * Builds a new Post on every call and replaces the stored reference, so any Post given to
	 * setPost is dropped. Each call runs four database queries. commentCountBadge,
	 * urlFotoUsuarioThumb and the in-memory lists are not written to the result; the lists come
	 * only from the database.
	 */
	public Post getPost() {
		post = new Post();
		post.ano = this.ano;
		post.arquivoIds = this.arquivoIds;
		post.commentCount = this.commentCount;
		post.dataPubStr = this.dataPublicacao;
		post.dataStr = this.dataStr;
		post.dateddMMYYYY = this.dateddMMYYYY;
		// Destaque is looked up by this row's own ID, passed as a String. Only the first match is
		// used. With no match, or a null result, post.destaque keeps whatever new Post() gives it.
		List<Destaque> destaqueBDList = SqlUtils.query(Destaque.class, "select * from destaque where ID = ?",
				String.valueOf(getId()));
		if (destaqueBDList != null && destaqueBDList.size() > 0) {
			Destaque destaqueBD = destaqueBDList.get(0);
			post.destaque = destaqueBD;
		}
		post.diaDoMes = this.diaDoMes;
		post.isfavorito = this.favorito;
		post.identificador = this.identificador;
		post.indimg1 = this.indimg1;
		post.indimg2 = this.indimg2;
		post.islike = this.like;
		post.likeCount = this.likeCount;
		post.mensagem = this.mensagem;
		post.mes = this.mes;
		post.numeroDeImagens = this.numeroDeImagens;
		post.timeHHmm = this.timeHHmm;
		post.timestamp = this.timestamp;
		post.timestampPub = this.timestampPub;
		post.titulo = this.titulo;
		post.urlFotoUsuario = this.urlFotoUsuario;
		post.urlImagem = this.urlImagem;
		post.urlSite = this.urlSite;
		post.urlVideo = this.urlVideo;
		post.usuarioLogin = this.usuarioLogin;
		post.usuarioNome = this.usuarioNome;

		// Rows are appended to post.listaCategorias, so new Post() must already provide a non-null
		// list. A null query result is treated as no rows. The same holds for groups and tags
		// below.
		List<Categoria> categoriaBDList = SqlUtils.query(Categoria.class, "select * from categoria where id_post = ?",
				getId());

		if (categoriaBDList != null) {
			for (Categoria c : categoriaBDList) {
				post.listaCategorias.add(c);
			}
		}
		// Groups are matched on id_post, the same as categories and tags.
		List<Grupo> groupBDList = SqlUtils.query(Grupo.class, "select * from grupo where id_post = ?", getId());

		if (groupBDList != null) {
			for (Grupo g : groupBDList) {
				post.grupos.add(g);
			}
		}

		List<Tag> tagBDList = SqlUtils.query(Tag.class, "select * from tag where id_post = ?", getId());

		if (tagBDList != null) {
			for (Tag t : tagBDList) {
				post.tagsList.add(t);
			}
		}
		return post;
	}

	/**
	 * The Entity id lives in the ID field, so getId and setId are the only link between this row
	 * and its key.
	 */
	@Override
	public Long getId() {
		return ID;
	}

	@Override
	public void setId(Long id) {
		this.ID = id;
	}
}
