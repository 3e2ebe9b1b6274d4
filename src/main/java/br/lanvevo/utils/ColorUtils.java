package br.lanvevo.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ColorUtils {

    /**
     * The color value of a color resource.
     */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
