/*
 * Builds common dialogs for an Activity: a single-line text prompt, a message with only an OK
 * button, and item lists with or without a Cancel button. The text prompt reports its entry
 * through AlertTextCallback, and the list dialogs pass taps to the caller's OnClickListener.
 * alertNoCancel and alertListDialog post their work to the UI thread, skip null input and log any
 * exception raised while building or showing. alertText and alertListDialogCancel build on the
 * calling thread, so they must be called from the UI thread.
 */
package br.lanvevo.livecom.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.StringUtils;
import br.veltaren.utils.R;

public class AlertUtils {

    /**
     * Receives the text typed into the alertText prompt, and only when it is non-empty.
     */
    public interface AlertTextCallback {
        void onAlertText(String text);
    }

    public static void alertText(Activity a, int title, int msg, final AlertTextCallback callback) {
        // Delegates with an empty preset text, so the field opens blank.
        alertText(a, title,msg,"",callback);
    }

    public static void alertText(final Activity a, int title, int msg, String textoPreEditado, final AlertTextCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setTitle(title);
        builder.setMessage(msg);

        // Set up the input
        final EditText input = new EditText(a);

        // Plain text input
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(textoPreEditado);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String s = input.getText().toString();

                // An empty entry closes the dialog without calling the callback, so the caller
                // gets the same result as from Cancel.
                if (StringUtils.isNotEmpty(s)) {
                    callback.onAlertText(s);
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    public static void alertNoCancel(final Activity activity, final String msg, final Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                        builder.setMessage(msg);
                        // This R comes from the utils library, while the Cancel label in
                        // alertListDialogCancel comes from the livecom library's R.
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                // The runnable is optional; when it is null, OK only closes the
                                // dialog.
                                if (runnable != null) {
                                    runnable.run();
                                }
                            }
                        });
                        android.app.AlertDialog dialog = builder.create();
                        // The dialog stays open until OK is pressed.
                        dialog.setCancelable(false);
                        dialog.show();
                    } catch (Exception ex) {
                        LogUtil.logError(ex.getMessage(), ex);
                    }
                }
            });
        }
    }

    public static void alertListDialogCancel(final LivecomActivity baseActivity, int title, String[] items, final DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);

        builder.setNegativeButton(br.lanvevo.livecom.lib.R.string.cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setTitle(title);
        // The listener receives the tapped item's index as which; the Cancel button is handled
        // separately and only cancels.
        builder.setItems(items, onClickListener);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }



    public static void alertListDialog(final Activity activity, final String[] items, final DialogInterface.OnClickListener onClickListener) {
        // A null activity or a null item array makes this a no-op.
        if (activity != null && items != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setItems(items,onClickListener);
                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(true);
                        dialog.show();
                    } catch (Exception ex) {
                        LogUtil.logError(ex.getMessage(), ex);
                    }
                }
            });
        }
    }
}
