package br.lanvevo.livecom.domain.bd;

import java.io.Serializable;

/**
 * Link highlight as stored with PostBD; new Destaque(DestaqueBD) copies it.
 */
public class DestaqueBD implements Serializable {
	private static final long serialVersionUID = 1L;

	public String imageUrl;
	public String title;
	public String description;
}
