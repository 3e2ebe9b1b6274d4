package br.lanvevo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.BaseApplication;
import br.lanvevo.VeltaRen;
import br.lanvevo.activity.BaseActivity;
import br.lanvevo.adapter.BaseRecyclerViewAdapter;
import br.lanvevo.receiver.ConnectionChangedReceiver;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AlertUtils;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.IntentUtils;
import br.lanvevo.utils.TaskManager;
import br.lanvevo.view.EndlessScrollViewListener;
import br.veltaren.utils.R;

import java.util.List;

/**
 * Support Fragment twin of BaseActivity: tasks (with their own TaskManager, cancelled on pause
 * except keep-alive ones, all on destroy), view helpers on the fragment's view, navigation, the
 * event bus, the activity's tick while resumed, and the home/ViewPager hooks.
 */
public class BaseFragment extends Fragment implements BaseApplication.TickListener {

    protected TaskManager taskManager = new TaskManager(this);
    private ConnectionChangedReceiver connectionMonitorReceiver;

    // ----- lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As BaseActivity: a fragment that is a connection delegate (LivecomFragment) gets the
        // connection changes while it exists.
        if (this instanceof ConnectionChangedReceiver.ConnectionChangedReceiverDelegate) {
            connectionMonitorReceiver = new ConnectionChangedReceiver();
            connectionMonitorReceiver.setDelegate(getContext(), (ConnectionChangedReceiver.ConnectionChangedReceiverDelegate) this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity activity = getBaseActivityOrNull();
        if (activity != null) {
            activity.addTickListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseActivity activity = getBaseActivityOrNull();
        if (activity != null) {
            activity.removeTickListener(this);
        }
        taskManager.cancelTasks(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same rule as BaseActivity: stopped without finishing while the app is no longer on top.
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !AndroidUtils.isMyApplicationTaskOnTop()) {
            onHomePressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        taskManager.onDestroy();
        if (connectionMonitorReceiver != null) {
            connectionMonitorReceiver.setDelegate(getContext(), null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResumeFromViewPager();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onActionBarHomePressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when this page becomes the visible page of a ViewPager while resumed.
     */
    protected void onResumeFromViewPager() {
    }

    /**
     * The action bar's home button, when the host activity lets the fragment handle it.
     */
    protected void onActionBarHomePressed() {
    }

    /**
     * The app went to the background (home button, another app on top).
     */
    protected void onHomePressed() {
    }

    /**
     * The host BaseActivity's tick (while this fragment is resumed).
     */
    @Override
    public void tick() {
    }

    // ----- tasks

    public void startTask(Task task) {
        TaskManager.TaskParams params = new TaskManager.TaskParams();
        params.setDialogString(R.string.msg_aguarde);
        params.setShowProgress(true);
        taskManager.startTask(task, params);
    }

    protected void startTask(Task task, boolean showDialog) {
        taskManager.startTask(task, dialogParams(showDialog, false));
    }

    protected void startTask(Task task, int progressId) {
        taskManager.startTask(task, progressParams(progressId, false));
    }

    protected void startTaskOffline(Task task) {
        TaskManager.TaskParams params = new TaskManager.TaskParams();
        params.setOffline(true);
        params.setDialogString(R.string.msg_aguarde);
        params.setShowProgress(true);
        taskManager.startTask(task, params);
    }

    protected void startTaskOffline(Task task, boolean showDialog) {
        TaskManager.TaskParams params = dialogParams(showDialog, false);
        params.setOffline(true);
        taskManager.startTask(task, params);
    }

    protected void startTaskOffline(Task task, int progressId) {
        TaskManager.TaskParams params = progressParams(progressId, false);
        params.setOffline(true);
        taskManager.startTask(task, params);
    }

    /**
     * Runs on the thread pool, beside other running tasks.
     */
    protected void startTaskParallel(Task task, int progressId) {
        taskManager.startTask(task, progressParams(progressId, true));
    }

    protected void startTaskOfflineParallel(Task task, boolean showDialog) {
        TaskManager.TaskParams params = dialogParams(showDialog, true);
        params.setOffline(true);
        taskManager.startTask(task, params);
    }

    private static TaskManager.TaskParams dialogParams(boolean showDialog, boolean parallel) {
        TaskManager.TaskParams params = new TaskManager.TaskParams();
        params.setForceShowDialog(showDialog);
        params.setShowProgress(showDialog);
        params.setDialogString(R.string.msg_aguarde);
        params.setParallel(parallel);
        return params;
    }

    private static TaskManager.TaskParams progressParams(int progressId, boolean parallel) {
        TaskManager.TaskParams params = new TaskManager.TaskParams();
        params.setProgressId(progressId);
        params.setShowProgress(true);
        params.setDialogString(R.string.msg_aguarde);
        params.setParallel(parallel);
        return params;
    }

    /**
     * Cancels every task of this fragment that is still running, keep-alive ones included.
     */
    public void cancelTasks() {
        taskManager.cancelTasks(true);
    }

    public void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ----- activity / navigation

    /**
     * The host activity as a BaseActivity (ClassCastException under any other host).
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    private BaseActivity getBaseActivityOrNull() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    /**
     * Null when detached or when the host is not an AppCompatActivity.
     */
    public AppCompatActivity getAppCompatActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof AppCompatActivity ? (AppCompatActivity) activity : null;
    }

    protected ActionBar getSupportActionBar() {
        AppCompatActivity activity = getAppCompatActivity();
        return activity != null ? activity.getSupportActionBar() : null;
    }

    /**
     * The host activity's fragment manager (null when detached).
     */
    protected FragmentManager getSupportFragmentManager() {
        FragmentActivity activity = getActivity();
        return activity != null ? activity.getSupportFragmentManager() : null;
    }

    protected void setTitle(String title) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    /**
     * Replaces the content of a container inside this fragment's view (child fragment manager).
     */
    protected void replaceFragment(int containerViewId, Fragment fragment, String tag) {
        getChildFragmentManager().beginTransaction().replace(containerViewId, fragment, tag).commit();
    }

    protected Fragment findChildFragmentByTag(String tag) {
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    public void show(Class<? extends Activity> cls) {
        show(cls, null);
    }

    public void show(Class<? extends Activity> cls, Bundle params) {
        Activity activity = getActivity();
        if (activity != null) {
            IntentUtils.show(activity, cls, params);
        }
    }

    /**
     * The result comes back to this fragment's onActivityResult.
     */
    public void showForResult(Class<? extends Activity> cls, Bundle params, int requestCode) {
        if (getActivity() != null) {
            IntentUtils.showForResult(this, cls, params, requestCode);
        }
    }

    /**
     * Shared-element transition from img to the view with the same transitionKey in cls.
     */
    public void showWithTransition(Class<? extends Activity> cls, Bundle params, ImageView img, String transitionKey) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, cls);
        if (params != null) {
            intent.putExtras(params);
        }
        ActivityOptionsCompat opts = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, img, transitionKey);
        startActivity(intent, opts.toBundle());
    }

    // ----- messages

    protected void toast(final int msg) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VeltaRen.toast(activity, msg);
                }
            });
        }
    }

    protected void toast(final String msg) {
        final Activity activity = getActivity();
        if (activity != null && msg != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VeltaRen.toast(activity, msg);
                }
            });
        }
    }

    protected void alert(int msg) {
        Activity activity = getActivity();
        if (activity != null) {
            AlertUtils.alert(activity, msg);
        }
    }

    protected void snack(View view, int msg) {
        snack(view, getString(msg), null);
    }

    protected void snack(View view, String msg) {
        snack(view, msg, null);
    }

    protected void snack(View view, int msg, Runnable runnable) {
        snack(view, getString(msg), runnable);
    }

    /**
     * The "Ok" action is always shown; it runs the runnable when one is given.
     */
    protected void snack(View view, String msg, final Runnable runnable) {
        if (view == null) {
            return;
        }
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG)
                .setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                })
                .show();
    }

    // ----- bus

    protected void registerBus(Object object) {
        BaseApplication.getInstance().getBus().register(object);
    }

    protected void unregisterBus(Object object) {
        BaseApplication.getInstance().getBus().unregister(object);
    }

    protected void postBus(Object event) {
        BaseApplication.getInstance().getBus().post(event);
    }

    // ----- views (looked up in the fragment's view; null-safe; visibility changes posted to the
    // UI thread, so they may be called from any thread)

    /**
     * The fragment's view; throws IllegalStateException before onCreateView or after
     * onDestroyView.
     */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    protected View findViewById(int id) {
        View view = getView();
        return view != null ? view.findViewById(id) : null;
    }

    private static View find(View root, int id) {
        return root != null ? root.findViewById(id) : null;
    }

    protected String getTextString(int resId) {
        TextView t = (TextView) findViewById(resId);
        return t != null ? t.getText().toString() : null;
    }

    protected void setText(int resId, String text) {
        setText(resId, (CharSequence) text);
    }

    protected void setText(int resId, CharSequence text) {
        TextView t = (TextView) findViewById(resId);
        if (t != null) {
            t.setText(text);
        }
    }

    protected void setText(int resId, int text) {
        TextView t = (TextView) findViewById(resId);
        if (t != null) {
            t.setText(text);
        }
    }

    protected void setText(View root, int resId, String text) {
        TextView t = (TextView) find(root, resId);
        if (t != null) {
            t.setText(text);
        }
    }

    /**
     * Sets the text and the visibility of the TextView.
     */
    protected void setText(int resId, String text, int visibility) {
        TextView t = (TextView) findViewById(resId);
        if (t != null) {
            t.setText(text);
            t.setVisibility(visibility);
        }
    }

    protected void setImage(int resId, int drawable) {
        setImage(getView(), resId, drawable);
    }

    protected void setImage(View root, int resId, int drawable) {
        ImageView img = (ImageView) find(root, resId);
        if (img != null) {
            img.setImageResource(drawable);
        }
    }

    protected void setOnClickListener(int viewId, View.OnClickListener listener) {
        setOnClickListener(findViewById(viewId), listener);
    }

    protected void setOnClickListener(View root, int viewId, View.OnClickListener listener) {
        setOnClickListener(find(root, viewId), listener);
    }

    protected void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    protected void showView(int viewId) {
        setVisibility(findViewById(viewId), View.VISIBLE);
    }

    protected void showView(View view) {
        setVisibility(view, View.VISIBLE);
    }

    protected void showView(View root, int viewId) {
        setVisibility(find(root, viewId), View.VISIBLE);
    }

    protected void hideView(int viewId) {
        setVisibility(findViewById(viewId), View.INVISIBLE);
    }

    protected void hideView(View view) {
        setVisibility(view, View.INVISIBLE);
    }

    protected void hideView(View root, int viewId) {
        setVisibility(find(root, viewId), View.INVISIBLE);
    }

    protected void goneView(int viewId) {
        setVisibility(findViewById(viewId), View.GONE);
    }

    protected void goneView(View view) {
        setVisibility(view, View.GONE);
    }

    protected void goneView(View root, int viewId) {
        setVisibility(find(root, viewId), View.GONE);
    }

    private void setVisibility(final View view, final int visibility) {
        Activity activity = getActivity();
        if (view != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(visibility);
                }
            });
        }
    }

    // ----- endless scroll (built by the host BaseActivity)

    public EndlessScrollViewListener addEndlessScrollViewListener(RecyclerView recyclerView, List<?> list, EndlessScrollViewListener.Callback scrollCallback, boolean showProgress, BaseRecyclerViewAdapter adapter) {
        return getBaseActivity().addEndlessScrollViewListener(recyclerView, list, scrollCallback, showProgress, adapter);
    }

    public EndlessScrollViewListener addEndlessScrollViewListener(RecyclerView recyclerView, List<?> list, int firstPage, EndlessScrollViewListener.Callback scrollCallback, boolean showProgress, BaseRecyclerViewAdapter adapter) {
        return getBaseActivity().addEndlessScrollViewListener(recyclerView, list, firstPage, scrollCallback, showProgress, adapter);
    }

    public EndlessScrollViewListener addEndlessScrollViewListener(RecyclerView recyclerView, List<?> list, EndlessScrollViewListener.Callback scrollCallback) {
        return getBaseActivity().addEndlessScrollViewListener(recyclerView, list, scrollCallback);
    }

    public EndlessScrollViewListener addEndlessScrollViewListener(RecyclerView recyclerView, List<?> list, int firstPage, EndlessScrollViewListener.Callback scrollCallback) {
        return getBaseActivity().addEndlessScrollViewListener(recyclerView, list, firstPage, scrollCallback);
    }
}
