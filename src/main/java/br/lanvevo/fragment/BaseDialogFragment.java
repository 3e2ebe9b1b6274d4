/*
 * Base DialogFragment that runs Task objects on AsyncTasks and adds helpers for toasts, alerts,
 * view visibility and dialog window setup. Every startTask/startTaskOffline overload funnels into
 * one private startTask. For online calls it first checks the network, then wraps the Task in a
 * BaseAsyncTask, calls preExecute and runs it either serially or on the shared
 * THREAD_POOL_EXECUTOR. Each started task is kept in the tasks list, and onPause walks that list
 * through cancelTasks. The lifecycle overrides only log when the static LOG_LIFECYCLE_ON flag is
 * set.
 */
package br.lanvevo.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import br.lanvevo.VeltaRen;
import br.lanvevo.task.BaseAsyncTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AlertUtils;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.LogUtil;
import br.veltaren.activity.ActivityEffectFactory;
import br.veltaren.utils.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Classe mãe para dialogs/fragments, com suporte a tasks.
 *
 */
public class BaseDialogFragment extends DialogFragment {

	/**
	 * Pool sizing for THREAD_POOL_EXECUTOR: five core threads, up to 128 threads, and threads
	 * above the core end after KEEP_ALIVE idle seconds.
	 */
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 128;
	private static final int KEEP_ALIVE = 1;

	/**
	 * Names pool threads "AsyncTask #1", "AsyncTask #2" and so on; the AtomicInteger keeps the
	 * numbers unique when threads are created concurrently.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
		}
	};

	/**
	 * Holds at most 10 waiting jobs. A ThreadPoolExecutor starts threads beyond the 5 core ones
	 * only once this queue is full. With 5 busy threads, the 6th to 15th jobs wait here and the
	 * 16th starts a sixth thread. Once 128 threads run and 10 jobs wait, the next submission is
	 * rejected with RejectedExecutionException.
	 */
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);

	/**
	 * Static, so one pool is shared by every instance in the process; used only when a task is
	 * started with parallel set.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

	public static boolean LOG_LIFECYCLE_ON = false;

	/**
	 * Created lazily by the first successful start; cancelTasks handles it still being null.
	 */
	private List<BaseAsyncTask> tasks;
	/**
	 * Default for the parallel flag in overloads that don't take one; a subclass setting it to
	 * true sends those tasks to THREAD_POOL_EXECUTOR.
	 */
	protected boolean useParallelTask = false;

	/**
	 * Returns the host activity's application context rather than the activity itself, or null
	 * when the fragment is not attached, so callers must handle null.
	 */
	@Override
	public Context getContext() {
		Activity activity = getActivity();
		if (activity == null) {
			return null;
		}
		Context context = activity.getApplicationContext();
		return context;
	}

	/**
	 * Silently does nothing for a null context, such as getContext() after detach.
	 */
	protected void toast(Context context, int msg) {
		if (context != null)
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	protected void toast(Context context, String msg) {
		if (context != null)
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Offline variants pass online=false, so no network check runs; defaults are the msg_aguarde
	 * text, progress shown, progressId -1 and useParallelTask.
	 */
	protected void startTaskOffline(Task transacao) {
		startTask(transacao, R.string.msg_aguarde, true, false, -1, useParallelTask);
	}

	protected void startTaskOffline(Task transacao, int progressId) {
		startTask(transacao, R.string.msg_aguarde, true, false, progressId, useParallelTask);
	}

	protected void startTaskOffline(Task transacao, boolean showAguarde) {
		startTask(transacao, R.string.msg_aguarde, showAguarde, false, -1, useParallelTask);
	}

	protected void startTaskOffline(Task transacao, boolean showAguarde, boolean parallel) {
		startTask(transacao, R.string.msg_aguarde, showAguarde, false, -1, parallel);
	}

	protected void startTaskOffline(Task transacao, int aguardeString, boolean showAguarde) {
		startTask(transacao, aguardeString, showAguarde, false, -1, useParallelTask);
	}

	protected void startTaskOffline(Task transacao, int aguardeString, boolean showAguarde, boolean parallel) {
		startTask(transacao, aguardeString, showAguarde, false, -1, parallel);
	}

	protected void startTaskOffline(Task transacao, int aguardeString, boolean showAguarde, int progressId) {
		startTask(transacao, aguardeString, showAguarde, false, progressId, useParallelTask);
	}

	protected void startTaskOffline(Task transacao, int aguardeString, boolean showAguarde, int progressId, boolean parallel) {
		startTask(transacao, aguardeString, showAguarde, false, progressId, parallel);
	}

	/**
	 * Online variants pass online=true, so startTask first requires an available network; other
	 * defaults match the offline ones.
	 */
	protected void startTask(Task transacao) {
		startTask(transacao, R.string.msg_aguarde, true, true, -1, useParallelTask);
	}

	protected void startTask(Task transacao, int progressId) {
		startTask(transacao, R.string.msg_aguarde, true, true, progressId, useParallelTask);
	}

	protected void startTask(Task transacao, boolean showAguarde) {
		startTask(transacao, R.string.msg_aguarde, showAguarde, true, -1, useParallelTask);
	}

	protected void startTask(Task transacao, boolean showAguarde, boolean parallel) {
		startTask(transacao, R.string.msg_aguarde, showAguarde, true, -1, parallel);
	}

	protected void startTask(Task transacao, int aguardeString, boolean showAguarde) {
		startTask(transacao, aguardeString, showAguarde, true, -1, useParallelTask);
	}

	protected void startTask(Task transacao, int aguardeString, boolean showAguarde, boolean parallel) {
		startTask(transacao, aguardeString, showAguarde, true, -1, parallel);
	}

	protected void startTask(Task transacao, int aguardeString, boolean showAguarde, int progressId) {
		startTask(transacao, aguardeString, showAguarde, true, progressId, useParallelTask);
	}

	protected void startTask(Task transacao, int aguardeString, boolean showAguarde, int progressId, boolean parallel) {
		startTask(transacao, aguardeString, showAguarde, true, progressId, parallel);
	}

	@TargetApi(11)
	private boolean startTask(Task transacao, int aguardeString, boolean showAguarde, boolean online, int progressId, boolean parallel) {

		try {
			if (online) {
				boolean networkAvailable = AndroidUtils.isNetworkAvailable();
				if (!networkAvailable) {
					// When this returns false the generic network alert is shown; either way the
					// task does not start.
					boolean tratou = transacao.onErrorNetworkUnavailable();
					if (!tratou) {
						AlertUtils.alert(getActivity(), R.string.msg_erro_rede_indisponivel);
					}
					return false;
				}
			}

			// An exception from the constructor or from preExecute lands in the catch below, and
			// the task never starts.
			BaseAsyncTask task = new BaseAsyncTask(getActivity(), transacao, showAguarde, aguardeString, progressId);

			// Runs on the calling thread, before the AsyncTask is queued.
			transacao.preExecute();

			// Below API 11, where executeOnExecutor does not exist, parallel is ignored and the
			// task falls back to execute().
			if (parallel && AndroidUtils.getAPILevel() >= 11) {
				// Android 3.0+: executa em paralelo
				task.executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				// Execucao padrao (serial)
				task.execute();
			}

			// Guarda
			if (tasks == null) {
				// Only tasks that reached an executor get here; failed starts return earlier.
				tasks = new ArrayList<BaseAsyncTask>();
			}
			tasks.add(task);

			return true;
		} catch (Exception e) {
			// A rejection by THREAD_POOL_EXECUTOR also ends here, after preExecute has already
			// run.
			LogUtil.logError(e.getMessage(), e);
			alert(R.string.msg_erro_start_task);

			return false;
		}
	}

	protected void alert(int string) {
		AlertUtils.alert(getActivity(), string);
	}

	/**
	 * Empty hook for subclasses; nothing in this class calls it.
	 */
	protected void refresh() {
	};

	/**
	 * Cancels with interruption only the tasks whose status is RUNNING, and hides their progress.
	 * Tasks still PENDING or already FINISHED are left alone.
	 */
	public void cancelTasks() {
		if (tasks != null) {
			for (BaseAsyncTask task : tasks) {
				AsyncTask.Status status = task.getStatus();
				if (status != null) {
					boolean executando = status.equals(AsyncTask.Status.RUNNING);
					if (executando) {
						log("Cancelando task: " + task.getClass().getSimpleName());
						task.cancel(true);
						task.hideProgress();
					}
				}
			}
		}
	}

	protected void log(String string) {
		LogUtil.log(string);
	}

	// Define o nome de um button/textview
	protected void setText(int resId, String text) {
		// A no-op when getView() is null (before onCreateView or after onDestroyView) or the id is
		// missing; a found view that is not a TextView throws ClassCastException.
		View v = getView();
		if (v != null) {
			TextView t = (TextView) v.findViewById(resId);
			if (t != null) {
				t.setText(text);
			}
		}
	}

	// Define o nome de um button/textview
	protected void setText(int resId, int text) {
		View v = getView();
		if (v != null) {
			TextView t = (TextView) v.findViewById(resId);
			if (t != null) {
				t.setText(text);
			}
		}
	}

	// Define o nome de um button/textview
	protected void setText(int resId, String text, int color) {
		// color is an ARGB color value, not a color resource id.
		View v = getView();
		if (v != null) {
			TextView t = (TextView) v.findViewById(resId);
			if (t != null) {
				t.setText(text);
				t.setTextColor(color);
			}
		}
	}

	// Faz um View aparecer
	protected void showView(int viewId) {
		// Looks the id up in the fragment's root view and delegates; does nothing when there is no
		// view yet.
		View v = getView();

		if (v != null) {
			View view = v.findViewById(viewId);
			showView(view);
		}
	}

	// Faz um View aparecer
	protected void showView(final View view) {
		if (view != null) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				// Posted through the activity so the helper works from a background thread; on the
				// UI thread runOnUiThread applies the change at once.
				activity.runOnUiThread(new Runnable() {

					public void run() {
						view.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}

	// Faz de um View sumir...
	protected void hideView(int viewId) {
		View v = getView();

		if (v != null) {
			View view = v.findViewById(viewId);
			hideView(view);
		}
	}

	// Faz de um View sumir...
	protected void hideView(final View view) {
		if (view != null) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {

					public void run() {
						// INVISIBLE keeps the view's space in the layout, unlike goneView.
						view.setVisibility(View.INVISIBLE);
					}
				});
			}
		}
	}

	// Faz de um View desaparecer... GONE
	protected void goneView(int viewId) {
		View v = getView();

		if (v != null) {
			View view = v.findViewById(viewId);
			goneView(view);
		}
	}

	// Faz de um View desaparecer... GONE
	protected void goneView(final View view) {
		if (view != null) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {

					public void run() {
						// GONE removes the view from layout, so neighbouring views take its space.
						view.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LOG_LIFECYCLE_ON)
			LogUtil.logV(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ": onCreate()");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (LOG_LIFECYCLE_ON)
			LogUtil.logV(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ": onActivityCreated()");
	}

	@Override
	public void onPause() {
		super.onPause();
		if (LOG_LIFECYCLE_ON)
			LogUtil.logV(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ": stop()");
		// Every pause cancels tasks still running; nothing here restarts them on resume.
		cancelTasks();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (LOG_LIFECYCLE_ON)
			LogUtil.logV(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ": start()");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (LOG_LIFECYCLE_ON)
			LogUtil.logV(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ": onAttach()");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (LOG_LIFECYCLE_ON)
			LogUtil.logV(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ": onDetach()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (LOG_LIFECYCLE_ON)
			LogUtil.logV(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ": onCreateView()");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (LOG_LIFECYCLE_ON)
			LogUtil.logV(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ": onDestroyView()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (LOG_LIFECYCLE_ON)
			LogUtil.logV(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ": onDestroy()");
	}

	/**
	 * Returns early on interrupt, and the thread's interrupted status is restored.
	 */
	public void sleep(long time) {
		try {
			// Any other exception, such as the IllegalArgumentException for a negative time, is
			// swallowed.
			Thread.sleep(time);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (Exception e) {
		}
	}

	public void show(Activity context, Class<? extends Activity> cls, Bundle params) {
		// The Intent is always built, but it is started only when context is non-null, followed by
		// the ActivityEffectFactory transition. params are copied into the extras when present.
		Intent intent = new Intent(context, cls);
		if (params != null) {
			intent.putExtras(params);
		}
		if (context != null) {
			context.startActivity(intent);
			ActivityEffectFactory.get().apply(context);
		}
	}

	/**
	 * Unlike toast(Context, ...), this passes the activity itself to VeltaRen.toast.
	 */
	protected void toast(int msg) {
		if (getActivity() != null)
			VeltaRen.toast(getActivity(), msg);
	}

	protected void toast(String msg) {
		if (getActivity() != null)
			VeltaRen.toast(getActivity(), msg);
	}

	@Override
	public void dismiss() {
		// Closes the Dialog directly instead of calling DialogFragment.dismiss(); a no-op when
		// getDialog() is null, as when the fragment is not shown as a dialog.
		Dialog dialog = getDialog();
		if (dialog != null)
			dialog.dismiss();
	}

	protected void setTitle(String title) {
		Dialog dialog = getDialog();
		if (dialog != null)
			dialog.setTitle(title);
	}

	protected void removeTitleBar() {
		// Window.requestFeature throws if called after the dialog's content is set, so this must
		// run early, e.g. from onCreateView.
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			if (window != null)
				window.requestFeature(Window.FEATURE_NO_TITLE);
		}
	}

	protected void setLayoutParams(int width, int height) {
		// Width and height are pixels or LayoutParams constants such as MATCH_PARENT; window
		// errors are logged, not rethrown.
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			if (window != null)
				try {
					window.setLayout(width, height);
				} catch (Exception e) {
					LogUtil.log(e.getMessage().toString());
				}
		}
	}

	/**
	 * Both arguments are dimension resource ids converted to pixels; an unknown id throws
	 * Resources.NotFoundException, which is logged and leaves the size unchanged.
	 */
	protected void setLayoutParamsWithDimen(Resources resources, int width, int height) {
		if (resources != null) {
			Dialog dialog = getDialog();
			if (dialog != null) {
				Window window = dialog.getWindow();
				if (window != null)
					try {
						int widthTmp = resources.getDimensionPixelSize(width), heightTmp = resources.getDimensionPixelSize(height);
						window.setLayout(widthTmp, heightTmp);
					} catch (Exception e) {
						LogUtil.log(e.getMessage().toString());
					}
			}
		}
	}

	/**
	 * Mixed form: width is used as given (pixels or a LayoutParams constant) and only height is a
	 * dimension resource id.
	 */
	protected void setLayoutParamsWithWidthDimen(Resources resources, int width, int height) {
		if (resources != null) {
			Dialog dialog = getDialog();
			if (dialog != null) {
				Window window = dialog.getWindow();
				if (window != null)
					try {
						int heightTmp = resources.getDimensionPixelSize(height);
						window.setLayout(width, heightTmp);
					} catch (Exception e) {
						LogUtil.log(e.getMessage().toString());
					}
			}
		}
	}

	/**
	 * Mirror of the above: width is a dimension resource id, and height is used as given.
	 */
	protected void setLayoutParamsWithHeightDimen(Resources resources, int width, int height) {
		if (resources != null) {
			Dialog dialog = getDialog();
			if (dialog != null) {
				Window window = dialog.getWindow();
				if (window != null)
					try {
						int widthTmp = resources.getDimensionPixelSize(width);
						window.setLayout(widthTmp, height);
					} catch (Exception e) {
						LogUtil.log(e.getMessage().toString());
					}
			}
		}
	}

	/**
	 * Takes android.view.Gravity flags, e.g. Gravity.BOTTOM to pin the dialog to the bottom of the
	 * screen.
	 */
	protected void setGravity(int gravity) {
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			if (window != null)
				window.setGravity(gravity);
		}
	}
}
