package br.lanvevo.livecom.domain;

import android.content.Context;

import br.lanvevo.exception.DomainException;
import br.lanvevo.livecom.domain.service.LivecomService;
import br.lanvevo.utils.DateUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Um comentário pode conter vários anexos (Arquivo).
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String KEY = Comment.class.getSimpleName();

	/**
	 * Se está marcado como LIKE.
	 */
	public boolean islike;

	/**
	 * Valor raw (1 ou 0)
	 */
	private String like;

	public Long likeCount;
	public Long postId;

	/**
	 * Identificação desse ComentarioId
	 */
	@SerializedName("id")
	public Long commentId;
	public Long userId;

	/**
	 * Mensagem enviada pelo user no post.
	 */
	@SerializedName("msg")
	public String mensagem;

	/**
	 * Nome do autor da mensagem.
	 */
	@SerializedName("nome")
	public String nomeAutor;

	/**
	 * Foto do autor da mensagem.
	 */
	@SerializedName("urlFotoThumb")
	public String urlFotoUsuario;

	/**
	 * Identificação do nativo (para ver qual mensagem está enviando, pois uma
	 * etapa antes que o webservide excluir/enviar etc..)
	 */
	public String identificador;

	/**
	 * Data e hora em timestamp
	 * Timestamp
	 */
	public Long timestamp;

	/**
	 * Datahora como string.
	 */
	public String dataStr;

	/**
	 * Hora do comentario em string: ex. 10:55
	 */
	public String timeHHmm;

	/**
	 * Lista de anexos: Fotos, Arquivos, ....
	 */
	public List<Arquivo> arquivos = new ArrayList<>();

	public Long numeroDeImagens;
	public int indimg1;
	public int indimg2;

	public List<User> usuariosMarcados = new ArrayList<User>();
	public boolean mostraTodosUsuariosMarcados;

	/**
	 * indimg1 and indimg2 hold the positions of the first two images, or -1. Example: [pdf, jpg,
	 * png, jpg] gives 3, 1 and 2.
	 */
	public void contaImagens() {
		numeroDeImagens = 0L;
		indimg1 = -1;
		indimg2 = -1;

		if (ListUtils.isNotEmpty(arquivos)) {
			for (int j = 0; j < arquivos.size(); j++) {
				Arquivo a = arquivos.get(j);
				if(a.isImage()){
					numeroDeImagens++;
					if(indimg1 < 0){
						indimg1 = j;
					}else if(indimg2 < 0){
						indimg2 = j;
					}
				}
			}
		}
	}

	/**
	 * Comma-joined ids with no spaces. Example: ids 4 and 9 give "4,9". An empty list gives "".
	 */
	public String getUsuariosMarcadosId() {
		if (usuariosMarcados == null) {
			return "";
		}

		String usuariosMarcadosId = "";
		boolean primeiro = true;
		for (User user : usuariosMarcados) {
			if (primeiro) {
				primeiro = false;
				usuariosMarcadosId = user.id.toString();
			} else {
				usuariosMarcadosId += "," + user.id;
			}
		}

		return usuariosMarcadosId;
	}

	public void setJsonObject(Context context, JSONObject jObj, JSONObject jsonComment) throws JSONException, DomainException {

		// Valida erro (se algum)
		if (jsonComment == null) {
			LivecomService.onWebServiceError(context, jObj);
		}

		// Missing numeric keys read as 0.
		commentId = jsonComment.optLong("id");
		postId = jsonComment.optLong("postId");
		userId = jsonComment.optLong("userId");
		urlFotoUsuario = getCampo(jsonComment, "urlFotoThumb", "urlFoto");
		mensagem = jsonComment.optString("msg");
		nomeAutor = jsonComment.optString("nome");
		dataStr = jsonComment.optString("dataStr");
		timestamp = jsonComment.optLong("timestamp");
		likeCount = jsonComment.optLong("likeCount");
		// Only the text "1" counts as liked; anything else, including absent, is false.
		islike = "1".equals(jsonComment.optString("like"));

		/**
		 * Anexos/arquivos do comentario
		 */
		JSONArray arrayArquivos = jsonComment.optJSONArray("arquivos");
		if (arrayArquivos != null && arrayArquivos.length() > 0) {
			for (int j = 0; j < arrayArquivos.length(); j++) {
				// getJSONObject throws JSONException if an entry is not an object. Entries are
				// appended, not replaced.
				JSONObject jsonArquivo = arrayArquivos.getJSONObject(j);
				Arquivo arquivo = new Arquivo();
				arquivo.setJsonObject(jsonArquivo);
				this.arquivos.add(arquivo);
			}
		}

		/**
		 * Users marcados
		 */
		JSONArray arrayUsuariosMarcados = jsonComment.optJSONArray("usuariosMarcado");
		if (arrayUsuariosMarcados != null && arrayUsuariosMarcados.length() > 0) {
			for (int j = 0; j < arrayUsuariosMarcados.length(); j++) {
				JSONObject jsonUsuarioMarcado = arrayUsuariosMarcados.getJSONObject(j);
				User user = new User();
				user.setJsonObject(context, jObj, jsonUsuarioMarcado);
				this.usuariosMarcados.add(user);
			}
		}


		// Formatted in the device's default time zone and locale. A timestamp of 0 gives the epoch
		// time.
		Date time = new Date(timestamp);
		this.timeHHmm = DateUtils.toString(time, "HH:mm", Locale.getDefault());

		// Must run after arquivos is filled.
		contaImagens();
	}

	/**
	 * optString gives "" for a missing key, so campo2 is used when campo1 is absent or empty.
	 */
	public static String getCampo(JSONObject json, String campo1, String campo2) {
		String value = json.optString(campo1);
		if (StringUtils.isEmpty(value)) {
			value = json.optString(campo2);
		}
		return value;
	}

	/**
	 * Rebuilds islike, timeHHmm and the image counts for instances filled through the serialized
	 * fields. timestamp must be set.
	 */
	public void validate() {
		// Valida se foi curtido por USER (LIKE para mim)
		this.islike = "1".equals(like);

		Date time = new Date(timestamp);
		timeHHmm = DateUtils.toString(time, "HH:mm", Locale.getDefault());

		contaImagens();
	}
}
