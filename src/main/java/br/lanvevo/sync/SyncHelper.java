package br.lanvevo.sync;

import br.lanvevo.db.Entity;

import java.util.List;
import java.util.Map;

public interface SyncHelper<T extends Entity> {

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
	public SyncMode getSyncMode();
	
	/**
	 * Retorna a lista do webservice.
	 */
	public List<T> getListFromWS(Map<String, Object> params) throws Exception;
	
	/**
	 * Retorna a lista da base de dados local.
	 */
	public List<T> getListFromDB(Map<String, Object> params) throws Exception;

	/**
	 * Implementar se voce usar o metodo OFFLINE_FIRST. 
	 * 
	 * Mas tambem pode ser usado, em qualquer dos casos, para delete o cache, se necessario.
	 */
	public void deleteAllBeforeRefresh(Map<String, Object> params) throws Exception;

	/**
	 * Called after deleteAllBeforeRefresh with a non-empty web service list; in VERSION mode
	 * params may be null.
	 */
	public void save(List<T> list, Map<String, Object> params) throws Exception;
	
	/**
	 * Usado para versionar. Se houver atualizacao, 
	 * chama o ws e salva a lista.  
	 * 
	 * @return um objeto SyncUpdate.NO, ou SyncUpdate.YES(appVersion, serverVersion).
	 */
	public SyncUpdate hasUpdate() throws Exception;

	/**
	 * Called in VERSION mode after the fetched list is saved, with what hasUpdate returned.
	 */
	public void setUpdated(SyncUpdate updated) throws Exception;

	/**
	 * Retorna a class que implementa a entidade.
	 */
	Class<T> getDomainClass();

	/**
	 * SyncService deletes each returned id from the local table.
	 */
	public List<Long> postDeleteWs(List<T> list, Map<String, Object> params) throws Exception;
	
	/**
	 * Used for new and changed rows; changed rows with returned ids get to_update reset to 0.
	 */
	public List<Long> postSaveWs(List<T> list, Map<String, Object> params) throws Exception;
}
