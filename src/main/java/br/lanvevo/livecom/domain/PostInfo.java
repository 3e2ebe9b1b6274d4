/*
 * Describes which feed list is being requested (favorites, drafts, priorities, tasks, a group,
 * category, tag, user or text search) and turns it into form parameters for the post search
 * request through getParamsPost.
 */
package br.lanvevo.livecom.domain;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostInfo implements Serializable {
	public static String KEY = PostInfo.class.getSimpleName();
	public String title;
	public boolean favoritos;
	public boolean tarefas;
	public boolean prioritarios;
	public Long grupoId;
	public boolean refresh;
	public Categoria categoria;
	public Post lastPostVisible;
	public boolean rascunhos;
	public Long postId;
	public Long userId;
	public StatusPost statusPost;
	public boolean sync;
	public String tags;
	public String query;
	public Tag tag;
	public MenuMobile menuMobile;

	public boolean isFromUser() {
		return userId != null && userId > 0;
	}

	/**
	 * True when any of these filters is set; the tags string and statusPost are not checked.
	 */
	public boolean isOnLineSearch() {
		return favoritos || prioritarios || tarefas || rascunhos || categoria != null || grupoId != null || userId != null || StringUtils.isNotEmpty(query) || tag != null;
	}

	private List<Tag> getTagString() {
		List<Tag> tagString = new ArrayList<>();
		if (tag != null) {
			tagString.add(tag);
		}

		return tagString;
	}

	public Map<String, String> getParamsPost() {
		Map<String, String> params = new HashMap<>();
		User user = LivecomApplication.getInstance().getUser_2();
		String tagsString = Tag.IdsToString(getTagString());

		if(statusPost != null){
			params.put("status_post", String.valueOf(statusPost.id));
		}

		// user_post_id can be written up to three times and the last write wins: drafts override
		// postId, which overrides userId. Example: userId 5 and postId 9 send 9, and with
		// rascunhos the logged-in user's id is sent.
		if (isFromUser()) {
			params.put("user_post_id", String.valueOf(userId));
		}

		if (postId != null && postId != 0) {
			params.put("user_post_id", String.valueOf(postId));
		}

		// meusRascunhos, prioritarios and tasks are always sent as 1 or 0, while meusFavoritos is
		// sent only when true.
		if (rascunhos) {
			params.put("meusRascunhos", String.valueOf(1));
			params.put("user_post_id", String.valueOf(user.id));
		} else {
			params.put("meusRascunhos", String.valueOf(0));
		}

		if (prioritarios) {
			params.put("prioritarios", String.valueOf(1));
		} else {
			params.put("prioritarios", String.valueOf(0));
		}

		if (tarefas) {
			params.put("tasks", String.valueOf(1));
		} else {
			params.put("tasks", String.valueOf(0));
		}

		if (grupoId != null && grupoId != 0) {
			params.put("grupo_ids", String.valueOf(grupoId));
		}

		if (StringUtils.isNotEmpty(query)){
			params.put("texto", query);
		}

		if(!tagsString.isEmpty()){
			params.put("tags", tagsString);
		}

		// Category order of preference: a non-empty codigo, then the numeric id, then the name.
		if (categoria != null) {
			if(StringUtils.isNotEmpty(categoria.codigo)) {
				params.put("categoria_id", categoria.codigo);
			} else if (categoria.id != null) {
				params.put("categoria_id", categoria.id.toString());
			} else {
				params.put("categoria_id", categoria.nome);
			}
		}

		if (favoritos){
			params.put("meusFavoritos", "1");
		}

		params.put("buscaPosts", "1");

		return params;
	}

	@Override
	public String toString() {
		return JSONUtils.toJSON(this, true);
	}
}
