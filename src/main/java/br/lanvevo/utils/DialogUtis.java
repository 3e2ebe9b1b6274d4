package br.lanvevo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * List and confirmation dialogs (no default title). Same threading rules as AlertUtils.
 */
public class DialogUtis {

    /**
     * Dialog with the items as a list; it closes on an item click or when cancelled.
     */
    public static void alertListDialog(final Context context, final String[] items, final DialogInterface.OnClickListener onClickListener) {
        if (items == null) {
            return;
        }
        AlertUtils.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(context).setItems(items, onClickListener).create();
                dialog.setCancelable(true);
                dialog.show();
            }
        });
    }

    public static void alertDialogConfirm(Activity activity, String msg, String yes, Runnable onYes, String no, Runnable onNo) {
        AlertUtils.show(activity, 0, null, msg, yes, onYes, no, onNo);
    }

    /**
     * @param icon  drawable, or 0 for none
     * @param title empty for none
     */
    public static void alertDialogConfirm(Activity activity, int icon, String title, String msg, String yes, Runnable onYes, String no, Runnable onNo) {
        AlertUtils.show(activity, icon, title, msg, yes, onYes, no, onNo);
    }
}
