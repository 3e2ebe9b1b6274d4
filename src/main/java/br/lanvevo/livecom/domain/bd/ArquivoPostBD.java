package br.lanvevo.livecom.domain.bd;

import br.lanvevo.db.Entity;

/**
 * Old table of post attachments, now kept in Arquivo (idPost). It stays in the database so that
 * clearing the mural also empties it.
 */
public class ArquivoPostBD extends Entity {
	private static final long serialVersionUID = 1L;

	public Long id;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}
}
