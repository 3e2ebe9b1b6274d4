package br.lanvevo.utils;

import android.app.Activity;

import br.lanvevo.VeltaRen;

/**
 * Error alert: the app's alert title with the platform warning icon.
 */
public class AlertErrorUtils extends VeltaRen {

    public static void alert(Activity activity, String msg) {
        if (activity != null) {
            AlertUtils.show(activity, android.R.drawable.ic_dialog_alert, activity.getString(getTitleAlert()), msg,
                    null, null, null, null);
        }
    }
}
