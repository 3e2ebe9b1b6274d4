/*
 * Wraps HttpHelper's POST so that responses can be replayed from a local table of
 * HttpResponseEntity rows, matched by method, url and post data. Callers run doPost, then
 * getString, then save. In offline mode a hit skips the network and getString returns the stored
 * body. A miss posts for real, getString copies the body into the new entity, and save writes it.
 * The fields http and didPost carry the state between these calls, so one instance handles one
 * request at a time.
 */
package br.lanvevo.livecom.domain.service;

import br.lanvevo.BaseApplication;
import br.lanvevo.db.HttpResponseEntity;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.http.HttpHelper;
import br.lanvevo.utils.LogUtil;

import java.io.IOException;

public class HttpHelperOffline extends HttpHelper {

	public static final String TAG = "HttpHelperOffline";
	
	public static boolean LOG_ON = BaseApplication.getInstance().isLogOn();

	private HttpResponseEntity http;

	private boolean offlineMode =true;

	private boolean didPost;
	
	@Override
	public void doPost(String urlStr, String postData,String charset) throws IOException {
		SqlUtils.LOG_ON=true;
		// Reset on each call so that getString can tell a fresh network reply from a cached one.
		didPost=false;
		if(offlineMode){
			http = SqlUtils.find(HttpResponseEntity.class, "method=? and url=? and params=?", "post",urlStr,postData);
			if(http == null){
				LogUtil.log(TAG, ">> doPost offlineMode=true, Entity Not Found url: "+urlStr);
				http  = new HttpResponseEntity();
				http.setMethod("post");
				http.setUrl(urlStr);
				http.setParams(postData);
				didPost = true;
				
				super.doPost(urlStr, postData,charset);
			}else{
				LogUtil.log(TAG, ">> doPost offlineMode=true, Entity Found url: "+urlStr);
			}
		}else{
			LogUtil.log(TAG, ">> doPost http, offlineMode=false");
			didPost = true;
			super.doPost(urlStr, postData,charset);
		}
	}
	
	@Override
	public String getString() throws IOException {
		String s;
		// Cache hit: no request was sent, so the stored body is the answer.
		if(!didPost && http != null){
			s = this.http.getResponse();
			LogUtil.log(TAG, "<< getString offline");
			return s;
		}
		s = super.getString();
		LogUtil.log(TAG, "<< getString online");
		if(http != null){
			this.http.setResponse(s);
		}
		return s;
	}

	/**
	 * Clearing http after writing means a second save call writes nothing.
	 */
	public void save() {
		if(didPost){
			if(http != null && offlineMode){
				Long id = http.save();
				LogUtil.log(TAG, ">> save(): " + id);
				http=null;
			}
		}
	}

	public void setOfflineMode(boolean offlineMode) {
		this.offlineMode = offlineMode;
	}

	public void delete() {
		if(http != null){
			http.delete();
		}
	}

	public static void clearCache() {
		SqlUtils.execSQL("delete from " + SqlUtils.toSQLName(HttpResponseEntity.class));
	}
}
