/*
 * Reports whether the context's current configuration is landscape; any other orientation value
 * gives false.
 */
package br.lanvevo.utils;

import android.content.Context;
import android.content.res.Configuration;

public class OrientationUtils {

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
