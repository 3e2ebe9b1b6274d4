package br.lanvevo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;

import br.veltaren.activity.ActivityEffectFactory;

import java.io.File;
import java.util.List;

/**
 * Utilitário para trabalhar com intents.
 */
public class IntentUtils {

	private static final String TAG = "IntentUtils";

	/**
	 * True when at least one activity can handle the intent. MATCH_DEFAULT_ONLY counts only
	 * activities with CATEGORY_DEFAULT, which are the ones startActivity resolves. Any failure is
	 * logged and reported as false.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		try {
			final PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			return list.size() > 0;
		} catch (Exception e) {
			LogUtil.logError(TAG, ExceptionUtils.getMessage("isIntentAvailable", e));
			return false;
		}
	}

	public static boolean isIntentAvailable(Context context, String action) {
		try {
			final PackageManager packageManager = context.getPackageManager();
			Intent intent = new Intent(action);

			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			return list.size() > 0;
		} catch (Exception e) {
			LogUtil.logError(TAG, ExceptionUtils.getMessage("isIntentAvailable", e));
			return false;
		}
	}

	/**
	 * The flag lets a non-Activity context start the installer; combined with
	 * startActivityForResult, the platform sends a cancel result at once instead of waiting for
	 * the install.
	 */
	public static void installApk(Activity act, File sdcardFile, int requestCode) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Uri uri = URIUtils.toUri(act, sdcardFile);
		
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		act.startActivityForResult(i, requestCode);
	}

	/**
	 * Abrir tela de contatos
	 * @param context 
	 * @param fone
	 */
	public static void insertContact(Context context, String fone) {
		// ACTION_INSERT_OR_EDIT lets the user pick an existing contact or create a new one,
		// prefilled with the phone. NEW_TASK allows a non-Activity context.
		Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		i.putExtra(ContactsContract.Intents.Insert.PHONE, fone);
		context.startActivity(i);
	}
	/**
	 * Abrir tela de contatos
	 * @param context 
	 * @param fone
	 */
	public static void insertContact(Context context, String fone, String nome) {
		Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		i.putExtra(ContactsContract.Intents.Insert.PHONE, fone);
		i.putExtra(ContactsContract.Intents.Insert.NAME, nome);
		context.startActivity(i);
	}
	
	/**
	 * Validação de pacote do app, valida se o app está instalado no aparelho
	 * @param context
	 * @param pacote
	 * @return
	 */
	public static boolean validarPacote(Context context, String pacote) {
		PackageManager pm = context.getPackageManager();
		
		int retorno = 0;
		try {
			retorno = pm.getApplicationEnabledSetting(pacote);
		} catch (Exception e) {
			return false;
		}
		
		return (PackageManager.COMPONENT_ENABLED_STATE_DEFAULT == retorno || PackageManager.COMPONENT_ENABLED_STATE_ENABLED == retorno);
	}

	/**
	 * Garantir q a tela q ta no topo da pilha de tela é a ultima. Limpando toda a pilha.
	 */
	public static void showTopNewTask(Activity act, Class<? extends Activity> clazz, Bundle param) {
		if(act == null){
			throw new IllegalArgumentException("IntentUtils.show activity is null");
		}

		Intent it = new Intent(act, clazz);
		if (param != null) {
			it.putExtras(param);
		}
		
		// With CLEAR_TOP, if clazz is already in the task, the activities above it are finished
		// and it comes to the top.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (act != null) {
			act.startActivity(it);
			ActivityEffectFactory.get().apply(act);
		}
		
	}
	
	/**
	 * Garantir q a tela q ta no topo da pilha de tela é a ultima. Limpando toda a pilha.
	 */
	public static void showTop(Activity act, Class<? extends Activity> clazz) {
		showTop(act, clazz, null);
	}
	/**
	 * Garantir q a tela q ta no topo da pilha de tela é a ultima. Limpando toda a pilha.
	 * 
	 * @param act
	 * @param clazz
	 */
	public static void showTop(Activity act, Class<? extends Activity> clazz, Bundle params) {
		if(act == null){
			throw new IllegalArgumentException("IntentUtils.show activity is null");
		}

		Intent it = new Intent(act, clazz);
		if (params != null) {
			it.putExtras(params);
		}

		// CLEAR_TASK (API 11+) only takes effect together with NEW_TASK. It empties the whole
		// task, so clazz ends up as its only activity.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(Build.VERSION.SDK_INT>=11){
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (act != null) {
			act.startActivity(it);
			ActivityEffectFactory.get().apply(act);
		}
	}

	/**
	 * Para nova activity normalmente
	 * @param act
	 * @param clazz
	 */
	public static void show(Activity act, Class<? extends Activity> clazz) {
		show(act, clazz, null);
	}
	/**
	 * Para nova activity normalmente
	 * @param act
	 * @param clazz
	 * @param params
	 */
	public static void show(Activity act, Class<? extends Activity> clazz, Bundle params) {
		if(act == null) {
			throw new IllegalArgumentException("IntentUtils.show activity is null");
		}

		Intent it = new Intent(act, clazz);
		if (params != null) {
			it.putExtras(params);
		}

		if (act != null) {
			act.startActivity(it);
			ActivityEffectFactory.get().apply(act);
		}
	}

	/**
	 * Mostra a activity mas da um resultCode apos terminar...
	 * @param act
	 * @param clazz
	 * @param params
	 * @param requestCode
	 */
	public static void showForResult(Activity act, Class<? extends Activity> clazz, Bundle params, int requestCode) {
		if(act == null){
			throw new IllegalArgumentException("IntentUtils.show activity is null");
		}

		Intent it = new Intent(act, clazz);
		if (params != null) {
			it.putExtras(params);
		}

		if (act != null) {
			act.startActivityForResult(it, requestCode);
		}
	}

	/**
	 * Starting through the fragment delivers the result to the fragment's onActivityResult.
	 * getActivity is null while the fragment is detached.
	 */
	public static void showForResult(Fragment f, Class<? extends Activity> clazz, Bundle params, int requestCode) {
		if(f == null){
			throw new IllegalArgumentException("IntentUtils.show fragment is null");
		}
		Activity act = f.getActivity();
		if(act == null){
			throw new IllegalArgumentException("IntentUtils.show activity is null");
		}

		if (act != null) {
			Intent it = new Intent(act, clazz);
			if (params != null) {
				it.putExtras(params);
			}

			f.startActivityForResult(it, requestCode);
			ActivityEffectFactory.get().apply(act);
		}
	}

	/**
	 * Parse a String from bundle.
	 * @param params
	 * @param param
	 * @param def
	 * @return
	 */
	public static String getString(Bundle params, String param, String def) {
		// A null or missing value gives def. params must not be null.
		String id = params.getString(param) != null ? params.getString(param) : def;
		return id;
	}
	/**
	 * Parse a int from bundle.
	 * @param params
	 * @param param
	 * @param def
	 * @return
	 */
	public static int getInt(Bundle params, String param, int def) {
		// Only values stored as Strings are read. A value put with putInt reads as null here and
		// gives def. Example: "42" gives 42, and "4x" throws NumberFormatException. params must
		// not be null.
		int id = params.getString(param) != null ? Integer.valueOf(params.getString(param)) : def;
		return id;
	}
	/**
	 * Parse a long from bundle.
	 * @param params
	 * @param param
	 * @param def
	 * @return
	 */
	public static long getLong(Bundle params, String param, long def) {
		// Same rules as getInt. Example: "9000000000" gives 9000000000L, and a missing key gives
		// def.
		long id = params.getString(param) != null ? Long.valueOf(params.getString(param)) : def;
		return id;
	}

	public static void printIntent(String TAG, Intent i) {
		LogUtil.log(TAG, "--------------------");
		LogUtil.log(TAG, "printIntent: " + i.getAction() + " > " + i);

		Bundle bundle = i.getExtras();
		if (bundle != null) {
			// Logs each extra as "key value (class)".
			for (String key : bundle.keySet()) {
				Object o = bundle.get(key);
				LogUtil.log(TAG, String.format("%s %s (%s)", key, String.valueOf(o), o == null ? "null" : o.getClass().getName()));
			}
		}
		LogUtil.log(TAG, "--------------------");
	}

}
