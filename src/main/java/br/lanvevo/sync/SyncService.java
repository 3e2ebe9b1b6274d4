/*
 * Keeps a local database table in step with a web service through a SyncHelper. sync pushes
 * pending local deletions, new rows and edits to the server, then optionally refreshes from it.
 * list picks one of three read strategies from the helper's SyncMode. Every refresh path replaces
 * local data only when the server returns a non-empty list, by calling deleteAllBeforeRefresh and
 * then save. The entity class must extend SyncEntity and have toDelete and idServer fields, which
 * sync checks by reflection before any database work.
 */
package br.lanvevo.sync;

import br.lanvevo.BaseApplication;
import br.lanvevo.db.ReflectionUtil;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class SyncService {
	/**
	 * Built when the class loads, so the BaseApplication instance must already exist at that
	 * point.
	 */
	private static final String TAG = BaseApplication.getInstance().getTag()+"_SyncService";
	
	private static boolean isNetworkAvailable() {
		boolean ok = AndroidUtils.isNetworkAvailable();
		return ok;
	}
	
	/**
	 * Returns false and changes nothing when offline; otherwise it returns true. The steps run in
	 * order: deletions, inserts, updates, then the optional refresh.
	 */
	public static <T extends SyncEntity> boolean sync(SyncHelper helper, Map<String, Object> params, boolean refresh) throws Exception {
		boolean networkOk = isNetworkAvailable();
		log(">> networkOk: " + networkOk);
		if(!networkOk) {
			return false;
		}
		
		Class<T> cls = helper.getDomainClass();
		if (!ReflectionUtil.isClassOf(cls, SyncEntity.class)) {
			throw new IllegalArgumentException("FaÃ§a a sua Entity herdar de SyncEntity");
		}
		if (!ReflectionUtil.hasField(cls, "toDelete")) {
			throw new IllegalArgumentException("FaÃ§a a sua Entity herdar de SyncEntity, e coloque o atributo 'toDelete' OK?");
		}
		if (!ReflectionUtil.hasField(cls, "idServer")) {
			throw new IllegalArgumentException("FaÃ§a a sua Entity herdar de SyncEntity, e coloque o atributo 'idServer' OK?");
		}

		List<T> list;

		// Each id returned by postDeleteWs is passed to SqlUtils.delete. Rows whose ids are not
		// returned keep to_delete = 1 and are sent again on the next sync.
		list = SqlUtils.findAll(cls, "to_delete = 1");
		if (list != null && list.size() > 0) {
			List<Long> ids = helper.postDeleteWs(list, params);
			for (Long id : ids) {
				boolean ok = SqlUtils.delete(cls, id);
				log("SyncService.delete cls ["+cls.getSimpleName()+"], id ["+id + "], ok ["+ok+"]");
			}
		}

		// save
		list = SqlUtils.findAll(cls, "id_server is null");
		// Rows with no server id are treated as new. The returned ids are only logged here, so any
		// row whose id_server is still null will match this query again on the next sync.
		if (list != null && list.size() > 0) {
			List<Long> ids = helper.postSaveWs(list, params);
			for (Long id : ids) {
				log("SyncService.save cls ["+cls.getSimpleName()+"], id ["+id + "]");
			}
		}

		// update
		list = SqlUtils.findAll(cls, "id_server is not null and to_update = 1");
		// Only rows whose ids come back from postSaveWs get to_update cleared, in one IN update.
		// The rest stay pending for the next sync.
		if (list != null && list.size() > 0) {
			List<Long> ids = helper.postSaveWs(list, params);
			
			String sqlParamsIn = SqlUtils.toSQLIn(ids);
			SqlUtils.execSQL("update " + SqlUtils.toSQLName(cls) + " set to_update=0 where id in ("+sqlParamsIn+")");
			log("SyncService.update cls ["+cls.getSimpleName()+"], ids ["+ids+"]");
		}

		log("<< SyncService.MERGE! ");
		
		// The refresh always uses the online-first path, whatever mode the helper reports.
		if(refresh) {
			listOnlineFirst(helper, params);
		}
		
		log("<< SyncService.sync");

		return true;
	}

	/**
	 * Retorna lista com base no seu modo de Sync "VERSION, ONLINE_FIRST, OFFLINE_FIRST"
	 */
	public static <T extends SyncEntity> List<T> list(SyncHelper helper, Map<String, Object> params) throws Exception {
		return list(helper, params, false);
	}
	
	/**
	 * Any mode other than VERSION or ONLINE_FIRST, including null, falls through to offline-first.
	 */
	public static <T extends SyncEntity> List<T> list(SyncHelper helper, Map<String, Object> params, boolean forceUpdate) throws Exception {
		List<T> list = null;
		SyncMode syncMode = helper.getSyncMode();
		if (SyncMode.VERSION.equals(syncMode)) {
			list = listVersion(helper, params, forceUpdate);
		} else if (SyncMode.ONLINE_FIRST.equals(syncMode)) {
			list = listOnlineFirst(helper, params);
		} else {
			list = listOfflineFirst(helper, params, forceUpdate);
		}

		return list;
	}
	
	private static <T extends SyncEntity> List<T> listVersion(SyncHelper helper, Map<String, Object> params, boolean forceUpdate) throws Exception {
		boolean networkOk = isNetworkAvailable();
		SyncUpdate update = helper.hasUpdate();
		boolean hasUpdate = update != null && update.hasUpdate;
		// The server is queried only when the helper reports an update and the network is up.
		// Otherwise the local list is returned.
		if (hasUpdate && networkOk) {
			List<T> ws = helper.getListFromWS(getParams(params));
			log("ws : " + (ws != null ? ws.size() : 0) + " objects");

			// An empty server reply returns null instead of the local list. Local data and the
			// stored version are left untouched.
			if(ws == null || ws.size() == 0) {
				return null;
			}
			log("refresh delete all");
			helper.deleteAllBeforeRefresh(getParams(params));

			log("save : " + ws.size() + " objects");
			helper.save(ws, params);

			// setUpdated runs only after save. If save throws, the version stays unmarked and the
			// next call fetches again.
			if (hasUpdate && ws.size() > 0) {
				log("<< Save appVersion: " + update);
				helper.setUpdated(update);
			}
			log("<< SyncService.list: " + ws.size() + " objects");
			return ws;
		}

		List<T> bd = helper.getListFromDB(getParams(params));
		if (bd != null && bd.size() > 0) {

		}
		log("<< bd : " + (bd != null ? bd.size() : 0) + " objects");
		return bd;
	}

	/**
	 * Offline-first returns a non-empty local list unless forceUpdate is set. Example: 0 local
	 * rows, online, 10 rows from the server leads to delete, save, and 10 rows returned. An empty
	 * server reply returns the local result instead, which may be null.
	 */
	private static <T extends SyncEntity> List<T> listOfflineFirst(SyncHelper helper, Map<String, Object> params, boolean forceUpdate) throws Exception {
		boolean networkOk = isNetworkAvailable();

		List<T> bd = helper.getListFromDB(getParams(getParams(params)));	

		boolean listOk = bd != null && bd.size() >0;

		log("<< SyncService.list bd: " + (bd != null ? bd.size() : 0) + " objects");

		if (listOk && !forceUpdate) {
			return bd;
		}

		log(">> networkOk: " + networkOk);
		if (networkOk) {
			List<T> ws = helper.getListFromWS(getParams(getParams(params)));
			log("ws : " + (ws != null ? ws.size() : 0) + " objects");

			listOk = ws != null && ws.size() > 0;
			if (listOk ) {
				log("delete All");
				helper.deleteAllBeforeRefresh(getParams(params));

				log("save : " + ws.size() + " objects");
				helper.save(ws, getParams(getParams(params)));

				log("<< SyncService.list ws: " + ws.size() + " objects");
				return ws;
			}
		} else {
			log("offline, no network");
		}

		log("<< SyncService.list bd: " + (bd != null ? bd.size() : 0) + " objects");
		return bd;
	}
	
	/**
	 * Se params for nulo, retorna um map
	 */
	private static Map<String, Object> getParams(Map<String, Object> params) {
		// A null params gets a new empty map on each call, so separate helper calls in one
		// operation may receive different map objects.
		return params != null ? params : new HashMap<String, Object>();
	}

	/**
	 * Online-first returns the server list whenever it is non-empty, after replacing local data
	 * with it. When offline or the reply is empty, it returns the local list.
	 */
	private static <T extends SyncEntity> List<T> listOnlineFirst(SyncHelper helper, Map<String, Object> params) throws Exception {
		boolean networkOk = isNetworkAvailable();
		log(">> networkOk: " + networkOk);
		if (networkOk) {
			List<T> ws = helper.getListFromWS(getParams(params));
			log("ws : " + (ws != null ? ws.size() : 0) + " objects");

			boolean listOk = ws != null && ws.size() > 0;
			if (listOk ) {
				log("delete All");
				helper.deleteAllBeforeRefresh(getParams(params));

				log("save : " + ws.size() + " objects");
				helper.save(ws, getParams(params));

				log("<< SyncService.list ws: " + ws.size() + " objects");
				return ws;
			}
		}
		List<T> bd = helper.getListFromDB(getParams(params));

		log("<< SyncService.list bd: " + (bd != null ? bd.size() : 0) + " objects");

		return bd;
	}

	private static void log(String s) {
		LogUtil.log(TAG, s);
	}

}
