package br.lanvevo.utils;

import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtils {

    /**
     * Sets a font from assets (e.g. "fonts/x.otf"). A missing asset throws RuntimeException.
     */
    public static void setFont(TextView textView, String assetPath) {
        Typeface typeface = Typeface.createFromAsset(textView.getContext().getAssets(), assetPath);
        textView.setTypeface(typeface);
    }
}
