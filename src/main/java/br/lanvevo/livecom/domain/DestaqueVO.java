/*
 * Holds a fetched link preview and converts it into a Destaque. Only url, titulo, imagem and
 * descricao are copied; dominio and linkLoaded are not, and the result keeps tipo 0.
 */
package br.lanvevo.livecom.domain;

import br.lanvevo.utils.JSONUtils;

import java.io.Serializable;

public class DestaqueVO implements Serializable {
	public String url;
	public String dominio;
	public String titulo;
	public String imagem;
	public String descricao;
	public String linkLoaded;

	public Destaque copyToDestaque() {
		Destaque destaque = new Destaque();

		destaque.imageUrl = imagem;
		destaque.title = titulo;
		destaque.description = descricao;
		destaque.link = url;

		return destaque;
	}

	@Override
	public String toString() {
		return JSONUtils.toJSON(this, true);
	}
}
