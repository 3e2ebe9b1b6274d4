/*
 * Category entity persisted through Entity, filled from JSON or copied from another instance, and
 * handled in lists by static helpers. busca filters by name, findOnList and removeFromList match
 * by id, and setSelected sets ischecked from a post's category.
 */
package br.lanvevo.livecom.domain;

import br.lanvevo.db.Entity;
import br.lanvevo.db.Ignore;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Categoria extends Entity implements Serializable {

	public static final String KEY = "ObjetoCategoria";

	private static final long serialVersionUID = 4121571684937133506L;

	public Long id;

	public Long idPost;

	public String nome;

	public boolean padrao;

	public String cor;

	public String icone;

	public String codigo;

	@Ignore
	public boolean ischecked;

	public Categoria() {
	}

	/**
	 * Contrutor da copia
	 * newId informa se é pra ser um objeto com outro ID.
	 */
	public Categoria(Categoria categoria, boolean newId ) {
		// A null source leaves every field unset, and newId true leaves id null. codigo and
		// ischecked are not copied.
		if (categoria != null) {
			if (!newId) {
				this.id = categoria.id;
			}
			this.nome = categoria.nome;
			this.padrao = categoria.padrao;
			this.cor = categoria.cor;
			this.icone = categoria.icone;
			this.idPost = categoria.idPost;
		}
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Categoria(long id) {
		this.id = id;
	}

	public Categoria(String nome) {
		this.nome = nome;
	}

	public void setJsonObject(JSONObject jsonCategoria) {
		// Reads only id, nome, cor, padrao and icone; codigo and idPost keep their values.
		if (jsonCategoria != null) {
			this.id = jsonCategoria.optLong("id");
			this.nome = jsonCategoria.optString("nome");
			this.cor = jsonCategoria.optString("cor");
			this.padrao = jsonCategoria.optBoolean("padrao");
			this.icone = jsonCategoria.optString("icone");
		}
	}

	public static List<Categoria> busca(List<Categoria> allItems, String query) {

		// An empty query or null list returns allItems itself. Otherwise matching is a
		// case-insensitive substring test, so "end" matches "Vendas". When nothing matches, the
		// result is null rather than an empty list.
		if (StringUtils.isEmpty(query) || allItems == null) {
			return allItems;
		}

		List<Categoria> searchItems = null;
		for (Categoria item : allItems) {

			if (StringUtils.isNotEmpty(item.nome)) {
				String nome = item.nome.toLowerCase(Locale.ENGLISH);
				String queryNome = query.toLowerCase(Locale.ENGLISH);
				if (nome.contains(queryNome)) {
					if (searchItems == null) {
						searchItems = new ArrayList<Categoria>();
					}
					searchItems.add(item);
				}
			}
		}
		return searchItems;
	}

    /**
     * Utilizado para verificar se uma determinada categoria existe na lista de categorias
     *
     * @param queryCategoria
     * @param listaCategoria
     * @return
     */
    public static boolean findOnList(Categoria queryCategoria, List<Categoria> listaCategoria) {
        for (Categoria categoria : listaCategoria) {
            // Both ids are unboxed here, so each must be non-null.
            if (queryCategoria.id.longValue() == categoria.id.longValue()) {
                return true;
            }
        }
        return false;
    }

    /**
	 * Utilizado para remover uma determinada categoria de uma lista de categorias
	 *
	 * @param queryCategoria
	 * @param listaCategoria
	 * @return
	 */
	public static boolean removeFromList(Categoria queryCategoria, List<Categoria> listaCategoria) {
		int i = 0;
		Categoria categoria;
		// Only the first category with a matching id is removed.
		while (i < listaCategoria.size()) {
			categoria = listaCategoria.get(i);
			if (queryCategoria.id.longValue() == categoria.id.longValue()) {
				listaCategoria.remove(i);
				return true;
			}
			i++;
		}
		return false;
	}

	public String getNome() {
		if (nome != null) {
			return nome;
		}
		return "";
	}

    public static void setSelected(List<Categoria> categorias, Post post) {
        if(post != null && ListUtils.isNotEmpty(categorias)){
            for (Categoria c : categorias) {
					// Every category's flag is rewritten, so an earlier selection is cleared when
					// it no longer equals post.categoria.
					c.ischecked = c.equals(post.categoria);
				}
			}
    }
}
