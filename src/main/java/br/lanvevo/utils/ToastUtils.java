/*
 * Shows toasts: both short-toast methods pass the text on to VeltaRen.toast, while toastLong
 * builds a long Android toast itself.
 */
package br.lanvevo.utils;

import android.content.Context;
import android.widget.Toast;

import br.lanvevo.VeltaRen;

/**
 * Toasts; a null context shows nothing.
 */
public class ToastUtils {

    public static void toast(Context context, String text) {
        VeltaRen.toast(context, text);
    }

    public static void toast(Context context, int text) {
        VeltaRen.toast(context, text);
    }

    public static void toastLong(Context context, String text) {
        // With a null context nothing is built or shown.
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }
}
