/*
 * Places a phone call straight away with ACTION_CALL and a tel: URI, from a raw number or a string
 * resource id; a null number does nothing.
 */
package br.lanvevo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LigacaoUtils {

	public static void ligar(Context context, int id) {
		ligar(context, context.getString(id));
	}
	public static void ligar(Context context, String fone) {
		if(fone==null){
			return;
		}
		Uri uri = Uri.parse("tel:" + fone);
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		context.startActivity(it);
	}

}
