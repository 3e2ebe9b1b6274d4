/*
 * Static readers for settings that the preference screens write to the default shared preferences,
 * each returning its own default when the key was never stored.
 */
package br.lanvevo.livecom.activity.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import br.lanvevo.livecom.lib.R;

public class MuralPrefs {

	public static boolean isNotificacaoGlobalOn(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, whereas PrefsFragment reads this key with a default of false.
		boolean b = sp.getBoolean(context.getString(R.string.PREF_NOTIFICACOES_MURAL), true);
		return b;
	}

	public static boolean isVibracaoGlobalOn(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		boolean b = sp.getBoolean(context.getString(R.string.PREF_NOTIFICACOES_VIBRACAO), true);
		return b;
	}
	
	public static String getTelaInicialDefault(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to nav_item_default, not the nav_item_mural default the settings screen
		// shows.
		String padrao = sp.getString(context.getString(R.string.PREF_TELA_INICIAL), context.getString(R.string.nav_item_default));
		return padrao;
	}
	
	public static Uri getSomNotificacao(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// An unset key yields the system default notification sound.
		String uriString = sp.getString(context.getString(R.string.PREF_NOTIFICACOES_RINGTONE), Settings.System.DEFAULT_NOTIFICATION_URI.toString());
		Uri parse = Uri.parse(uriString);
		return parse;
	}
	
	public static String getLibImagensDefault(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String padrao = sp.getString(context.getString(R.string.PREF_LIB_IMAGENS), context.getString(R.string.glide)); // glide
		return padrao;
	}
}
