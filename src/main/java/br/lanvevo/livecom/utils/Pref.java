/*
 * Adds removal of a single key to the inherited preference helpers. It opens the SharedPreferences
 * file named by the application's prefs key in private mode, using the application's base context.
 */
package br.lanvevo.livecom.utils;

import android.content.Context;
import android.content.SharedPreferences;

import br.lanvevo.BaseApplication;

public class Pref extends br.lanvevo.utils.Pref {

	private static String getPrefsKey() {
		BaseApplication app = BaseApplication.getInstance();
		return app.getPrefsKey();
	}

	/**
	 * Remove uma das preferencias salvas
	 * 
	 * @param flag
	 */
	public static void remove(String flag) {
		Context context = BaseApplication.getInstance().getBaseContext();
		SharedPreferences pref = context.getSharedPreferences(getPrefsKey(), Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.remove(flag);
		e.apply();
	}
}
