/*
 * Reads a dimension resource as pixels for the current display metrics.
 */
package br.lanvevo.utils;

import android.content.Context;

public class DimenUtils {

    /**
     * The dimension resource in pixels.
     */
    public static float getDimen(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }
}
