package br.lanvevo.livecom.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {

	/**
	 * Vibra o celular
	 * 
	 * @param delay
	 *            tempo de vibracao em milesegundos
	 */
	public static void vibrate(Context context, long delay) {
		// delay is how long the vibration lasts in milliseconds, not a wait before it.
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(delay);
	}

}
