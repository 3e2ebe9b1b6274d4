package br.lanvevo.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import br.lanvevo.exception.DomainException;
import br.lanvevo.utils.AlertUtils;
import br.lanvevo.utils.LogUtil;
import br.veltaren.utils.R;

import java.io.IOException;

/**
 * Runs a Task: Task.execute in the background, then Task.updateView or Task.onError on the UI
 * thread. While it runs it shows either the view progressId (a SwipeRefreshLayout is set
 * refreshing, any other view made visible) or, when that view is not found and showAguarde is
 * true, a ProgressDialog with the aguardeString message.
 */
public class BaseAsyncTask extends AsyncTask<Void, Void, Throwable> {

    private final Activity activity;
    private final Task task;
    private final boolean showAguarde;
    private final int aguardeString;
    private final int progressId;
    private boolean cancellable;
    private View rootView;

    private ProgressDialog dialog;
    private View progressView;

    public BaseAsyncTask(Activity activity, Task task, boolean showAguarde, int aguardeString, int progressId) {
        this.activity = activity;
        this.task = task;
        this.showAguarde = showAguarde;
        this.aguardeString = aguardeString;
        this.progressId = progressId;
    }

    /**
     * A cancellable dialog cancels the task when the user dismisses it.
     */
    public void setDialogCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    /**
     * The view searched first for progressId (a fragment's view), before the activity.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    @Override
    protected void onPreExecute() {
        if (progressId > 0) {
            View v = rootView != null ? rootView.findViewById(progressId) : null;
            if (v == null && activity != null) {
                v = activity.findViewById(progressId);
            }
            progressView = v;
        }

        if (progressView != null) {
            setProgressVisible(progressView, true);
        } else if (showAguarde && isActivityAlive()) {
            dialog = new ProgressDialog(activity);
            if (aguardeString > 0) {
                dialog.setMessage(activity.getString(aguardeString));
            }
            dialog.setIndeterminate(true);
            dialog.setCancelable(cancellable);
            if (cancellable) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        cancel(true);
                    }
                });
            }
            dialog.show();
        }
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        try {
            task.execute();
            return null;
        } catch (Throwable e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Throwable error) {
        hideProgress();

        if (error == null) {
            task.updateView();
            return;
        }

        LogUtil.logError("Task error: " + error.getMessage(), error);
        boolean handled = task.onError(error);
        if (!handled && isActivityAlive()) {
            AlertUtils.alert(activity, getErrorMessage(error));
        }
    }

    @Override
    protected void onCancelled() {
        hideProgress();
    }

    /**
     * The text of the default error alert: a DomainException's own message (a business error
     * meant for the user), a network message for I/O failures, a generic message otherwise.
     */
    private String getErrorMessage(Throwable error) {
        if (error instanceof DomainException && error.getMessage() != null) {
            return error.getMessage();
        }
        int msg = error instanceof IOException ? R.string.msg_erro_rede_indisponivel : R.string.msg_erro_task;
        return activity.getString(msg);
    }

    /**
     * Dismisses the dialog and hides the progress view. Safe from any thread.
     */
    public void hideProgress() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (dialog.isShowing() && isActivityAlive()) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            LogUtil.logError(e.getMessage(), e);
                        }
                    }
                    dialog = null;
                }
                if (progressView != null) {
                    setProgressVisible(progressView, false);
                }
            }
        });
    }

    private static void setProgressVisible(View view, boolean visible) {
        if (view instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) view).setRefreshing(visible);
        } else {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }
}
