package br.lanvevo.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogUtils {

    /**
     * Dismisses the dialog if it is showing; a null dialog is ignored. A window already gone with
     * the activity (finishing or detached) is logged instead of crashing.
     */
    public static void dismiss(Activity activity, ProgressDialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            LogUtil.logError(e.getMessage(), e);
        }
    }
}
