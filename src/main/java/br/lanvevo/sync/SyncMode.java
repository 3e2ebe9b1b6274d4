package br.lanvevo.sync;

/**
 * SyncService.list treats any value other than VERSION and ONLINE_FIRST, null included, as
 * OFFLINE_FIRST.
 */
public enum SyncMode {
	/**
	 * Tipo de sincronismo. ONLINE_FIRST, OFFLINE_FIRST ou VERSION
	 * 
	 * ONLINE_FIRST: se houver rede, consultará o WS e atualizará no banco local, via delete all e save. Se não houver rede ou o WS não retornar dados, consulta o banco local.
	 * Para banco online, SEMPRE na rede.
	 * 
	 * OFFLINE_FIRST: será consultado primeiro no banco local e se houver rede, consultará o WS e atualizará no banco local, via delete all e save. Isto só acontece se a lista local for vazia. 
	 * Para banco historico.
	 * 
	 * VERSION: será consultado se ha atualizações (ex appName.version=serverAppName.version) e se sim, consulta o WS para atualizar no banco local.
	 * 
	 * Delete all.
	 */
	ONLINE_FIRST,
	OFFLINE_FIRST,
	VERSION
}
