/*
 * Sends messages to logcat only when a switch read once from the application instance is on, using
 * either the app's own tag or one passed in. Also writes messages or stack traces to files under
 * app directories, and forwards user data, messages and throwables to Crashlytics. Only
 * log(String, String) copies messages to a file, and only while LOG_TO_FILE is true. The file
 * writers report their own I/O errors through logError, which never writes files, so a failed
 * write cannot recurse.
 */
package br.lanvevo.utils;

import android.content.Context;
import android.util.Log;

import br.lanvevo.BaseApplication;
import br.lanvevo.exception.DomainException;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class LogUtil {

	/**
	 * Mutable global switch; while it is true, each log(tag, valor) call also writes its message
	 * to a new timestamped file through logToFile.
	 */
	public static boolean LOG_TO_FILE = false;
	private static final String TAG = LogUtil.class.getSimpleName();
	/**
	 * Evaluated once, when the class is loaded, so BaseApplication.getInstance() must be non-null
	 * at that moment or class initialisation fails; later changes to the app's setting are not
	 * seen.
	 */
	public static final boolean LOG_ON = BaseApplication.getInstance().isLogOn();
	
	protected static String getTag() {
		BaseApplication app = BaseApplication.getInstance();
		String tag = app.getTag();
		return tag;
	}

	public static void log(String valor) {
		if(!LOG_ON || valor==null){
			return;
		}
		String TAG = getTag();
		log(TAG, valor);
	}
	
	public static void log(String TAG, String valor) {
		if(!LOG_ON || valor==null){
			return;
		}
		Log.d(TAG, valor);
		if(LOG_TO_FILE) {
			logToFile(TAG, valor);
		}
	}

	public static void logV(String valor) {
		if(!LOG_ON || valor==null){
			return;
		}
		String TAG = getTag();
		Log.v(TAG, valor);
		
	}
	public static void logV(String tag, String valor) {
		if(!LOG_ON || valor==null){
			return;
		}
		Log.v(tag, valor);
		
	}
	
	public static void logI(String valor) {
		if(!LOG_ON || valor==null){
			return;
		}
		String TAG = getTag();
		Log.i(TAG, valor);
	}

	public static void logI(String tag, String valor) {
		if(!LOG_ON || valor==null){
			return;
		}
		Log.i(tag, valor);
	}


	public static void logError(String error) {
		if(!LOG_ON || error==null){
			return;
		}
		String TAG = getTag();
		Log.e(TAG, error);
	}
	
	public static void logError(String tag, String error) {
		if(!LOG_ON || error==null){
			return;
		}
		Log.e(tag, error);
	}
	
	public static void logError(String error, Throwable t) {
		if(!LOG_ON || error==null){
			return;
		}
		String TAG = getTag();
		Log.e(TAG, error, t);
	}
	
	/**
	 * Writes a single line with the message and exception class but no stack trace; t must be
	 * non-null because getMessage is called on it.
	 */
	public static void logSimpleException(String error, Throwable t) {
		if(!LOG_ON || error==null){
			return;
		}
		String TAG = getTag();
		Log.e(TAG, error + " : " + t.getMessage() +" - "+ t.getClass());
	}
	
	/**
	 * @param tag
	 * @param s
	 * @param e
	 */
	public static void logError(String tag, String s, Throwable e) {
		// Skips only when both arguments are null; a throwable with a null message is still
		// logged, with an empty string followed by its stack trace.
		if(!LOG_ON || (s==null && e==null)){
			return;
		}
		Log.e(tag, s==null?"":s, e);
		
	}
	
	public static boolean isLogOn() {
		return LOG_ON;
	}
	
	public static void logExceptionToFile(String tag, Throwable ex) {
		String sdcardFolder = BaseApplication.getInstance().getSdcardDirPath();
		logExceptionToFile(tag, sdcardFolder, ex);
	}
	
	
	/**
	 * Appends msg to fileName inside the directory SDCardUtil resolves for tipo. mkdir creates
	 * only the last level, and if that fails the message is silently dropped. Write errors go to
	 * logcat under the literal tag "Tag".
	 */
	public static void logAppendToFile(String fileName, String tipo, String msg) {
		if (tipo == null) {
			return;
		}

		File dir = SDCardUtil.getDir(AndroidUtils.getContext(), tipo);
		if (!dir.exists()) {
			boolean ok = dir.mkdir();
			if (!ok) {
				return;
			}
		}

		try {
			File file = new File(dir, fileName);
			FileOutputStream out = new FileOutputStream(file, true);
			try {
				IOUtils.write(msg, out);
			} finally {
				IOUtils.closeQuietly(out);
			}
		} catch (IOException e) {
			LogUtil.logError("Tag", e.getMessage(), e);
		}
	}
	
	/**
	 * Same flow as logAppendToFile, but it appends the full stack trace of ex rather than a
	 * message.
	 */
	public static void logAppendExceptionToFile(String fileName, String tipo, Throwable ex) {
		if (tipo == null) {
			return;
		}

		File dir = SDCardUtil.getDir(AndroidUtils.getContext(), tipo);
		if (!dir.exists()) {
			boolean ok = dir.mkdir();
			if (!ok) {
				return;
			}
		}
		
		String stackTrace = ExceptionUtils.getStackTrace(ex);
		try {
			File file = new File(dir, fileName);
			FileOutputStream out = new FileOutputStream(file,true);
			try {
				IOUtils.write(stackTrace, out);
			} finally {
				IOUtils.closeQuietly(out);
			}
		} catch (IOException e) {
			LogUtil.logError("Tag", e.getMessage(), e);
		}
	}
	
	/**
	 * Builds names such as tag_yyyy_MM_dd_HH_mm_ss_IllegalStateException.txt, so two exceptions of
	 * the same class and tag within one second get the same file name.
	 */
	public static void logExceptionToFile(String tag, String sdcardFolder, Throwable ex) {
		if(sdcardFolder==null){
			return;
		}
		
		File dir = new File(sdcardFolder);
		if(!dir.exists()){
			boolean ok = dir.mkdir();
			if(!ok){
				return;
			}
		}
		
		String data = DateUtils.toString(new Date(),"yyyy_MM_dd_HH_mm_ss");
		String stackTrace = ExceptionUtils.getStackTrace(ex);
		try {
			String fileName = data + "_" + ex.getClass().getSimpleName() + ".txt";
			if(tag!=null){
				fileName = tag +"_" + fileName;
			}
			File file = new File(dir, fileName);
			FileUtils.writeString(file, stackTrace);
		} catch (IOException e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
	}

	public static void logToFile(String tag, String msg) {
		String sdcardFolder = BaseApplication.getInstance().getSdcardDirPath();
		logToFile(tag, sdcardFolder, msg);
	}

	/**
	 * Each message goes to its own file named tag_timestamp_.txt; messages logged within the same
	 * second share a name.
	 */
	public static void logToFile(String tag, String sdcardFolder, String msg) {
		if(sdcardFolder==null){
			return;
		}
		
		Context context = BaseApplication.getInstance().getBaseContext();
		String data = DateUtils.toString(new Date(),"yyyy_MM_dd_HH_mm_ss");
		try {
			String fileName = data + "_" + ".txt";
			if(tag!=null){
				fileName = tag +"_" + fileName;
			}
			SDCardUtil.writeString(context, sdcardFolder, fileName, msg);
		} catch (IOException e) {
			LogUtil.logError(TAG, e.getMessage(), e);
		}
	}

	// .........................
	// Crashlytics
	// .........................

	/**
	 * @param identifier
	 * @param name
	 * @param email
	 */
	public static void setCrashlyticsUser(String identifier, String name, String email) {
		// A null argument skips that setter, so Crashlytics keeps whatever value it already holds
		// for that field.
		if (identifier != null) {
			Crashlytics.setUserIdentifier(identifier);
		}
		if (name != null) {
			Crashlytics.setUserName(name);
		}
		if (email != null) {
			Crashlytics.setUserEmail(email);
		}
	}

	public static void logCrashlytics(String msg) {
		try {
			Crashlytics.log(msg);
		} catch (Exception e) {
			LogUtil.logError(e.getMessage(), e);
		}
	}

	/**
	 * Exceptions raised while reporting are caught and only written to logcat, so a reporting
	 * failure does not reach the caller.
	 */
	public static void logCrashlytics(Throwable t) {
		try {

			// DomainException nao e enviada ao Crashlytics
			boolean isDomainException = t instanceof DomainException;

			if (!isDomainException) {
				Crashlytics.logException(t);
			}

		} catch (Exception e) {
			LogUtil.logError(e.getMessage(), e);
		}
	}
}
