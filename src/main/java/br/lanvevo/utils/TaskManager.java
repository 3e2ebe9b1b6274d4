package br.lanvevo.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import br.lanvevo.BaseApplication;
import br.lanvevo.task.BaseAsyncTask;
import br.lanvevo.task.Task;
import br.veltaren.utils.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Starts the Tasks of one activity or fragment and keeps them, so they can be cancelled when the
 * screen pauses (cancelTasks(false), keep-alive tasks survive) or is destroyed (onDestroy).
 * Created in a field initialiser, so the constructors do not touch the host yet.
 */
public class TaskManager {

    private static Executor parallelExecutor;

    private final Activity activity;
    private final Fragment fragment;
    private final List<BaseAsyncTask> tasks = new ArrayList<>();
    private final List<BaseAsyncTask> keepAliveTasks = new ArrayList<>();

    public TaskManager(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public TaskManager(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    private Activity getActivity() {
        return activity != null ? activity : fragment.getActivity();
    }

    /**
     * Online tasks (not setOffline) start only with a network; without one
     * Task.onErrorNetworkUnavailable is called and, unless it returns true, an alert is shown.
     * Returns true when the task was started (or, asked for on another thread, passed to the main thread).
     */
    public boolean startTask(final Task task, final TaskParams params) {
        Activity act = getActivity();
        if (act == null || act.isFinishing()) {
            LogUtil.log("TaskManager: no activity, task not started: " + task.getClass().getName());
            return false;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Asked for from a worker thread (e.g. a bus event posted there): started on the main thread.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startTask(task, params);
                }
            });
            return true;
        }
        try {
            if (!params.offline && !AndroidUtils.isNetworkAvailable()) {
                if (!task.onErrorNetworkUnavailable()) {
                    AlertUtils.alert(act, R.string.msg_erro_rede_indisponivel);
                }
                return false;
            }

            View root = fragment != null ? fragment.getView() : null;
            int progressId = params.progressId;
            if (progressId <= 0 && params.showProgress && !params.forceShowDialog) {
                // Default loading view of the application, used instead of the dialog when the
                // screen has one.
                int appProgressId = BaseApplication.getInstance().getProgressId();
                boolean found = appProgressId > 0 && ((root != null && root.findViewById(appProgressId) != null) || act.findViewById(appProgressId) != null);
                if (found) {
                    progressId = appProgressId;
                }
            }

            BaseAsyncTask asyncTask = new BaseAsyncTask(act, task, params.showProgress, params.dialogString, progressId);
            asyncTask.setDialogCancellable(params.dialogCancellable);
            asyncTask.setRootView(root);

            task.preExecute();

            if (params.parallel) {
                asyncTask.executeOnExecutor(getParallelExecutor());
            } else {
                asyncTask.execute();
            }

            synchronized (this) {
                purgeFinished(tasks);
                purgeFinished(keepAliveTasks);
                (params.keepAlive ? keepAliveTasks : tasks).add(asyncTask);
            }
            return true;
        } catch (Exception e) {
            LogUtil.logError(e.getMessage(), e);
            AlertUtils.alert(act, R.string.msg_erro_start_task);
            return false;
        }
    }

    private static synchronized Executor getParallelExecutor() {
        if (parallelExecutor == null) {
            parallelExecutor = Executors.newFixedThreadPool(BaseApplication.getInstance().getAsyncTaskThreadPoolSize());
        }
        return parallelExecutor;
    }

    private static void purgeFinished(List<BaseAsyncTask> list) {
        Iterator<BaseAsyncTask> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().getStatus() == AsyncTask.Status.FINISHED) {
                it.remove();
            }
        }
    }

    /**
     * Cancels (interrupting) the tasks still running and hides their progress. Keep-alive tasks
     * are cancelled only when cancelKeepAlive is true.
     */
    public synchronized void cancelTasks(boolean cancelKeepAlive) {
        cancel(tasks);
        if (cancelKeepAlive) {
            cancel(keepAliveTasks);
        }
    }

    private static void cancel(List<BaseAsyncTask> list) {
        for (BaseAsyncTask task : list) {
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
                task.hideProgress();
            }
        }
        list.clear();
    }

    /**
     * The host is going away: every task is cancelled, keep-alive ones included.
     */
    public void onDestroy() {
        cancelTasks(true);
    }

    /**
     * How a task is started. Defaults: online, serial, progress shown (dialog or the
     * application's loading view), no progress view id, dialog not cancellable.
     */
    public static class TaskParams {
        private int dialogString = R.string.msg_aguarde;
        private boolean showProgress = true;
        private boolean forceShowDialog;
        private boolean offline;
        private int progressId = -1;
        private boolean dialogCancellable;
        private boolean keepAlive;
        private boolean parallel;

        public void setDialogString(int dialogString) {
            this.dialogString = dialogString;
        }

        public void setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
        }

        /**
         * Always use the ProgressDialog, even when the screen has the application's loading view.
         */
        public void setForceShowDialog(boolean forceShowDialog) {
            this.forceShowDialog = forceShowDialog;
        }

        /**
         * Start without checking the network.
         */
        public void setOffline(boolean offline) {
            this.offline = offline;
        }

        /**
         * View shown while the task runs, instead of the dialog.
         */
        public void setProgressId(int progressId) {
            this.progressId = progressId;
        }

        public void setDialogCancellable(boolean dialogCancellable) {
            this.dialogCancellable = dialogCancellable;
        }

        /**
         * Not cancelled when the screen pauses, only when it is destroyed.
         */
        public void setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
        }

        /**
         * Run on a thread pool instead of the serial AsyncTask queue.
         */
        public void setParallel(boolean parallel) {
            this.parallel = parallel;
        }
    }
}
