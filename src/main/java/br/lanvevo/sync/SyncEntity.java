package br.lanvevo.sync;

import br.lanvevo.db.Entity;

/**
 * Entidade sincronizada pelo SyncService. Colunas: to_delete (apagar no servidor), id_server
 * (null enquanto não enviada) e to_update (alterada localmente, reenviar).
 */
public abstract class SyncEntity extends Entity {
    private static final long serialVersionUID = 1L;

    public boolean toDelete;
    public Long idServer;
    public boolean toUpdate;
}
