package br.lanvevo.livecom.domain.service;

import br.lanvevo.exception.DomainException;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.chat.domain.MessageInfo;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.AudienciaPost;
import br.lanvevo.livecom.domain.Badges;
import br.lanvevo.livecom.domain.Categoria;
import br.lanvevo.livecom.domain.Comment;
import br.lanvevo.livecom.domain.DestaqueVO;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.LikeResponse;
import br.lanvevo.livecom.domain.Notifications;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.StatusPost;
import br.lanvevo.livecom.domain.Tag;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.exceptions.ForaHorarioException;
import br.lanvevo.livecom.domain.exceptions.LogoutException;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Envelope of the v3 web service replies: { "status": "OK"|"NOK"|"ERROR", "mensagem": "...",
 * "errorCode": "...", ...data }. Parsed with Gson; each service reads the fields of its reply.
 */
public class JSONResponse {

	public String status;
	public String mensagem;
	public String message;
	public String errorCode;

	public User user;
	public List<User> users;
	public List<Grupo> groups;

	public List<Post> posts = new ArrayList<>();
	public List<Post> newPosts;
	public List<Post> updatedPosts;
	public Post post;
	public Post result;
	public Badges badges;
	public Notifications notifications;
	public long lastNotificationUsuarioId;
	public boolean cleanMural;

	public List<Tag> tags;
	public List<Categoria> categorias;
	public List<Arquivo> listFiles;
	public List<LikeResponse> likes;
	public List<Comment> comentarios;
	public Comment comentario;
	public List<AudienciaPost> relatorioAudiencia;
	public List<StatusPost> statusPost;

	public Boolean muralNotifications;
	public Boolean chatNotifications;
	public Boolean mostraMural;
	public Boolean push;

	public DestaqueVO entity;

	public Conversa conversa;
	public List<Mensagem> mensagens;
	public Long lastSystemMsgId;
	public MessageInfo msgInfo;
	public Map<Long, Boolean> chatOnline;

	/**
	 * Parses json and throws when its status is an error (see checkError).
	 */
	public static JSONResponse create(String json) throws DomainException {
		return create(json, true);
	}

	/**
	 * An empty body or one that does not parse is a DomainException ("unexpected server reply").
	 * With checkStatus false an error status is returned for the caller to read.
	 */
	public static JSONResponse create(String json, boolean checkStatus) throws DomainException {
		JSONResponse r = null;
		try {
			r = (JSONResponse) JSONUtils.fromJSON(json, JSONResponse.class);
		} catch (RuntimeException e) {
			LogUtil.logError("JSONResponse.create: " + e.getMessage(), e);
		}
		if (r == null) {
			throw new DomainException(R.string.erro_no_servidor_retorno_inesperado);
		}
		if (checkStatus) {
			r.checkError();
		}
		return r;
	}

	/**
	 * Gson parse of json into cls; null when it does not parse.
	 */
	public static Object fromJSON(String json, Class<?> cls) {
		try {
			return JSONUtils.fromJSON(json, cls);
		} catch (RuntimeException e) {
			LogUtil.logError("JSONResponse.fromJSON: " + e.getMessage(), e);
			return null;
		}
	}

	public boolean isOk() {
		return StringUtils.equalsIgnoreCase(status, "ok");
	}

	public boolean isError() {
		return StringUtils.equalsIgnoreCase(status, "NOK") || StringUtils.equalsIgnoreCase(status, "ERROR")
				|| StringUtils.equalsIgnoreCase(status, "ERRO");
	}

	/**
	 * Throws the server message when the status is an error: LogoutException when the server ends
	 * the session (errorCode "logout"), ForaHorarioException outside the allowed hours (errorCode
	 * "foraHorario"), else DomainException.
	 */
	public void checkError() throws DomainException {
		if (!isError()) {
			return;
		}
		String msg = StringUtils.isNotEmpty(mensagem) ? mensagem : message;
		if (StringUtils.isEmpty(msg)) {
			throw new DomainException(R.string.erro_no_servidor_retorno_inesperado);
		}
		if (StringUtils.equalsIgnoreCase(errorCode, "logout")) {
			throw new LogoutException(msg);
		}
		if (StringUtils.equalsIgnoreCase(errorCode, "foraHorario")) {
			throw new ForaHorarioException(msg);
		}
		throw new DomainException(msg);
	}
}
