package br.lanvevo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import br.lanvevo.VeltaRen;
import br.veltaren.utils.R;

/**
 * Alert dialogs with the app's alert title and logo (BaseApplication.getTitleAlert/getLogoAlert).
 * The context must be an Activity; a null or finishing one shows nothing. May be called from any
 * thread; the dialog is shown on the UI thread. Runnables run on the UI thread after the button.
 */
public class AlertUtils extends VeltaRen {

    public static void alert(Context context, int msg) {
        if (context != null) {
            alert(context, context.getString(msg));
        }
    }

    public static void alert(Context context, String msg) {
        alert(context, msg, null);
    }

    /**
     * onOk runs only on the OK button; cancelling the dialog (back, outside tap) skips it.
     */
    public static void alert(Context context, String msg, Runnable onOk) {
        if (context != null) {
            show(context, getLogoAlert(), context.getString(getTitleAlert()), msg, null, onOk, null, null);
        }
    }

    public static void alert(Context context, int title, int msg, Runnable onOk) {
        if (context != null) {
            show(context, getLogoAlert(), context.getString(title), context.getString(msg), null, onOk, null, null);
        }
    }

    /**
     * Yes/no confirmation; either runnable may be null (the button then just closes the dialog).
     */
    public static void alertConfirm(Context context, int msg, int yes, int no, Runnable onYes, Runnable onNo) {
        if (context != null) {
            alertConfirm(context, context.getString(msg), yes, no, onYes, onNo);
        }
    }

    public static void alertConfirm(Context context, String msg, int yes, int no, Runnable onYes, Runnable onNo) {
        if (context != null) {
            show(context, getLogoAlert(), context.getString(getTitleAlert()), msg, context.getString(yes), onYes,
                    context.getString(no), onNo);
        }
    }

    /**
     * Builds and shows the dialog on the UI thread. icon 0 = no icon, empty title = no title, null
     * yes = "OK", null no = no negative button.
     */
    static void show(final Context context, final int icon, final CharSequence title, final CharSequence msg,
                     final CharSequence yes, final Runnable onYes, final CharSequence no, final Runnable onNo) {
        runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                if (icon != 0) {
                    builder.setIcon(icon);
                }
                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                builder.setMessage(msg);
                builder.setPositiveButton(yes != null ? yes : context.getString(R.string.ok), onClick(onYes));
                if (no != null) {
                    builder.setNegativeButton(no, onClick(onNo));
                }
                builder.show();
            }
        });
    }

    /**
     * Runs the dialog code on the UI thread, unless the context is null or a finishing Activity.
     * Errors while showing (e.g. a window that is already gone) are logged.
     */
    static void runOnUiThread(final Context context, final Runnable r) {
        if (context == null) {
            return;
        }
        Runnable safe = new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    r.run();
                } catch (Exception e) {
                    LogUtil.logError(e.getMessage(), e);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            safe.run();
        } else {
            new Handler(Looper.getMainLooper()).post(safe);
        }
    }

    private static DialogInterface.OnClickListener onClick(final Runnable r) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (r != null) {
                    r.run();
                }
            }
        };
    }
}
