/*
 * Downloads a URL into a file through HttpHelper, using the same value for connect and read
 * timeouts. It returns the target file if it exists afterwards, otherwise null. IOExceptions from
 * HttpHelper propagate to the caller.
 */
package br.lanvevo.utils;

import android.content.Context;

import br.lanvevo.BaseApplication;
import br.lanvevo.http.HttpHelper;

import java.io.File;
import java.io.IOException;

public class DownloadUtils {

	public static final boolean LOG_ON = false;
	public final static String TAG = BaseApplication.getInstance().getTag() + "_download";

	public static File download(Context c, String from, File to, int timeout) throws IOException {
		HttpHelper http = new HttpHelper();
		http.setConnectTimeout(timeout);
		http.setReadTimeout(timeout);
		http.download(from, to);			
		
		if (to.exists()) {
			return to;
		}
		return null;
	}

	private static void log(String msg) {
		LogUtil.log(TAG, msg);
	}

}
