/*
 * Turns webservice JSON strings into domain objects, mostly by handing them to JSONUtils with a
 * concrete class or a TypeToken list type. isV3 checks the reply envelope, and the other methods
 * parse payloads. The methods share no state, so each can be called on its own.
 */
package br.lanvevo.livecom.domain.service;

import br.lanvevo.exception.DomainException;
import br.lanvevo.livecom.domain.Badges;
import br.lanvevo.livecom.domain.Comment;
import br.lanvevo.livecom.domain.NotificationVO;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFix {

	/**
	 * Never returns false. A missing or empty status or mensagem, or unparsable text, ends in
	 * DomainException, because the throw inside the try is caught and rethrown with the same
	 * message. For example, {"status":"ok"} throws because mensagem is empty.
	 */
	public static boolean isV3(String json) throws DomainException{
		try {
			JSONObject jObj = new JSONObject(json);
		
			String status = jObj.optString("status");
			String mensagem = jObj.optString("mensagem");
			boolean v3 = StringUtils.isNotEmpty(status) && StringUtils.isNotEmpty(mensagem);
			if(!v3){
				throw new DomainException("Incompatibilidade de WebService");
			}
			return v3;
		} catch (Exception e) {
			throw new DomainException("Incompatibilidade de WebService");
		}
	}
	
	public static List<Comment> getComentarios(String json) {
		LogUtil.log("fix getComentarios " + json);
		
		// The anonymous TypeToken subclass keeps the ArrayList<Comment> generic type, so elements
		// come back as Comment; the json must be a top-level array.
		Type listType = new TypeToken<ArrayList<Comment>>(){}.getType();
		List<Comment> comentarios = JSONUtils.fromJSON(json, listType);
		return comentarios;
	}

	public static List<NotificationVO> getNotificacoes(String json) throws JSONException {
		LogUtil.log("fix getNotifications" + json);
		
		JSONObject j = new JSONObject(json);
		// Only the list array is kept and re-serialized for JSONUtils; getJSONArray throws
		// JSONException if the key is missing.
		JSONArray array = j.getJSONArray("list");
		Type listType = new TypeToken<ArrayList<NotificationVO>>(){}.getType();
		List<NotificationVO> notifications = JSONUtils.fromJSON(array.toString(), listType);
		return notifications;
	}

	public static Badges getBadges(String json) throws JSONException {
		// getJSONObject throws JSONException when badges is absent or is not an object.
		JSONObject jBadges = new JSONObject(json).getJSONObject("badges");
		
		if(jBadges!=null){
			Badges b = JSONUtils.fromJSON(jBadges.toString(), Badges.class);
			return b;
		}
		
		return new Badges();
	}

	public static Comment getComentario(String json) {
		Comment comentario = JSONUtils.fromJSON(json, Comment.class);
		return comentario;
	}
	
	public static Comment getComentarioEditado(String json) {
		Comment comentario = JSONUtils.fromJSON(json, Comment.class);
		return comentario;
	}
	
	public static User getUser(String json) {
		User u = JSONUtils.fromJSON(json, User.class);
		return u;
	}
}
