/*
 * Static helpers that read the alert logo and title resource ids from the running BaseApplication,
 * and show a short toast that is skipped when the context is null.
 */
package br.lanvevo;

import android.content.Context;
import android.widget.Toast;

/**
 * Helpers para o VeltaRen
 */
public class VeltaRen {

	protected static int getLogoAlert() {
		// getInstance throws IllegalStateException if the application instance has not been set
		// yet.
		BaseApplication app = BaseApplication.getInstance();
		int resDrawable = app.getLogoAlert();
		return resDrawable;
	}

	protected static int getTitleAlert() {
		BaseApplication app = BaseApplication.getInstance();
		int resString = app.getTitleAlert();
		return resString;
	}
	
	public static void toast(Context context, int text) {
		if(context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();			
		}
	}

	public static void toast(Context context, String text) {
		if(context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();			
		}
	}


}
