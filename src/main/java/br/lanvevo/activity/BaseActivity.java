/*
 * Base activity that screens extend to get a navigation drawer, optional location updates,
 * analytics hits, background tasks with progress dialogs, delayed refresh messages, view and
 * fragment shortcuts and endless RecyclerView paging. The GPS path runs in lifecycle order:
 * onCreate builds a GpsHelper and/or GooglePlayServicesHelper from the subclass's isGpsOn,
 * getGpsMode and isGooglePlayServicesOn answers. onResume checks the device GPS and starts the
 * helpers, onPause stops them, and onDestroy releases them. The activity also registers with the
 * application as a tick listener while resumed and relays each tick to its own keyed listeners.
 * Tasks started here go through one TaskManager that onPause and onDestroy cancel.
 */
package br.lanvevo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.lanvevo.BaseApplication;
import br.lanvevo.adapter.BaseRecyclerViewAdapter;
import br.lanvevo.gps.GPSMode;
import br.lanvevo.gps.GPSUtils;
import br.lanvevo.receiver.ConnectionChangedReceiver;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AlertUtils;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.GooglePlayServicesHelper;
import br.lanvevo.utils.GpsHelper;
import br.lanvevo.utils.IntentUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.NumberUtils;
import br.lanvevo.utils.PermissionUtils;
import br.lanvevo.utils.TaskManager;
import br.lanvevo.utils.ToastUtils;
import br.lanvevo.view.EndlessScrollViewListener;
import br.veltaren.utils.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends AppCompatActivity implements Serializable, BaseApplication.TickListener, ConnectionChangedReceiver.ConnectionChangedReceiverDelegate, LocationListener {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Tick listeners keyed by the simple class name of each listener, so at most one listener per
     * class is kept.
     */
    private Map<String, BaseApplication.TickListener> listeners = new HashMap<>();
    /**
     * Its delegate is set to this activity in onCreate and cleared in onDestroy, so
     * onConnectionChanged is only routed here between those two calls.
     */
    private final ConnectionChangedReceiver connectionMonitorReceiver = new ConnectionChangedReceiver();
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver localBroadcastReceiver;

    public static boolean LOG_LIFECYCLE_ON = false;
    private boolean isCreated;
    /**
     * Stays true from construction until the first onPause, so isCreating tells whether the
     * activity has ever been paused.
     */
    private boolean creating = true;
    /**
     * Every startTask variant hands its task to this manager, and onPause and onDestroy cancel
     * through it.
     */
    protected TaskManager taskManager = new TaskManager(this);

    /**
     * The Handler is built with no Looper argument during construction, so it binds to the thread
     * that creates the activity. setRefresh posts to it, and the message's what code is passed on
     * to onHandlerRefresh.
     */
    protected Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (LogUtil.isLogOn()) {
                    LogUtil.log(">>> handlerRefresh onRefresh()!");
                }
                int code = msg.what;
                onHandlerRefresh(code);
            } catch (Exception e) {
                LogUtil.logError(">>> handlerRefresh onRefresh(): " + e.getMessage(), e);
            }
        }
    };

    /**
     * Null until setupNavDrawer runs; onOptionsItemSelected, openDrawer and closeDrawer all branch
     * on whether it is set.
     */
    protected DrawerLayout drawerLayout;

    /**
     * Created in setupGPS only for modes other than FUSION_LOCATION_PROVIDER.
     */
    private GpsHelper gpsHelper;
    /**
     * Created in setupGPS when the mode is FUSION_LOCATION_PROVIDER or the subclass turns Play
     * Services on. When set, it also supplies getLastLocation and getGoogleApiClient.
     */
    private GooglePlayServicesHelper googlePlayServicesHelper;

    /**
     * Default ActionBar
     * <p>
     * <pre>
     * ActionBar actionBar = getSupportActionBar();
     * actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
     * actionBar.setDisplayHomeAsUpEnabled(true);
     * </pre>
     * <p>
     * <pre>
     * &lt;FrameLayout xmlns:android="http://schemas.android.com/apk/res/android"
     * xmlns:app="http://schemas.android.com/apk/res-auto"
     * xmlns:tools="http://schemas.android.com/tools"
     * android:id="@+id/drawer_layout"
     * android:layout_width="match_parent"
     * android:layout_height="match_parent"
     * tools:ignore="MergeRootFrame"&gt;
     * &lt;include
     * android:layout_width="match_parent"
     * android:layout_height="match_parent"
     * layout="@layout/layout_principal" /&gt;
     * &lt;android.support.design.widget.NavigationView
     * android:id="@+id/nav_view"
     * android:layout_width="wrap_content"
     * android:layout_height="match_parent"
     * android:layout_gravity="start"
     * app:headerLayout="@layout/layout_drawer"
     * app:menu="@menu/drawer_view" /&gt;
     * &lt;/FrameLayout&gt;
     * </pre>
     *
     * @param navListener
     * @param layoutDrawerId
     * @param navViewId
     */
    protected void setupNavDrawer(final NavigationView.OnNavigationItemSelectedListener navListener, int layoutDrawerId, int navViewId) {
        // getSupportActionBar must return a bar here, so a support action bar or toolbar has to be
        // in place before this method is called.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The ids are looked up in the current content view, so setContentView must come first.
        drawerLayout = (DrawerLayout) findViewById(layoutDrawerId);

        NavigationView navigationView = (NavigationView) findViewById(navViewId);
        if (navigationView != null) {
            // The wrapper marks the tapped item checked and closes the drawer before the caller's
            // listener runs. It always returns true, whatever the caller's listener returns.
            navigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            menuItem.setChecked(true);
                            drawerLayout.closeDrawers();
                            if (navListener != null) {
                                navListener.onNavigationItemSelected(menuItem);
                            }
                            return true;
                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {

                // With a drawer set up, the home button opens it; without one, the subclass hook
                // onActionBarHomePressed handles it.
                if (drawerLayout != null) {
                    boolean b = openDrawer();
                    if (b) {
                        return b;
                    }
                    return true;
                } else {
                    onActionBarHomePressed();
                    return true;
                }
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean openDrawer() {
        if (drawerLayout != null) {
            // Gravity.START opens the drawer declared with layout_gravity start, as in the layout
            // shown in setupNavDrawer's doc.
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return false;
    }

    public boolean closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hooks this activity into connection change callbacks; onDestroy undoes it with a null
        // delegate.
        connectionMonitorReceiver.setDelegate(getContext(), this);

        // setupGPS runs after super.onCreate, so subclass overrides of isGpsOn, getGpsMode and
        // isGooglePlayServicesOn must not depend on fields that the subclass sets later in its own
        // onCreate.
        setupGPS();
    }

    private void setupGPS() {

        // isGpsOn returns false by default, so nothing is created unless a subclass overrides it.
        boolean gpsOn = isGpsOn();
        if (!gpsOn) {
            return;
        }

        boolean permissionAndroidMarshmallowOk = PermissionUtils.isGpsPermissionOk(getActivity());
        if (permissionAndroidMarshmallowOk) {
            GPSMode gpsMode = getGpsMode();
            boolean googlePlayServicesOn = isGooglePlayServicesOn();

            // Choosing FUSION_LOCATION_PROVIDER forces Play Services on and skips GpsHelper. For
            // example, the default mode with isGooglePlayServicesOn false still yields a
            // GooglePlayServicesHelper and no GpsHelper.
            boolean gpsLocationProviderOn = GPSMode.FUSION_LOCATION_PROVIDER.equals(gpsMode);
            if (gpsLocationProviderOn) {
                googlePlayServicesOn = true;
            }

            // GpsHelper 1
            if (!gpsLocationProviderOn) {
                this.gpsHelper = new GpsHelper(getContext(), getGpsMode());
            }

            // GooglePlayServicesHelper 2
            if (googlePlayServicesOn) {
                this.googlePlayServicesHelper = new GooglePlayServicesHelper(getActivity(), gpsLocationProviderOn);
            }

        } else {
            LogUtil.logError("gps", "App sem permiss\u00ef\u00bf\u00bdes de GPS");
        }
    }

    private boolean alertGpsOpen;

    /**
     * Returns false without checking the device when the subclass hasn't turned GPS on. Otherwise
     * it returns the result of GPSUtils.testGPS and may show the enable-GPS dialog.
     */
    public boolean checkGPSOn() {

        if (!isGpsOn()) {
            return false;
        }

        boolean gpsOn = GPSUtils.testGPS(getContext());

        // Se GPS deligado entao alertar para liga-lo
        if (!alertGpsOpen) {
            if (!gpsOn) {
                GPSUtils.showLigarGPSAlert(this, R.string.gps_dialog_title, R.string.gps_dialog_msg, R.string.gps_dialog_ok);
                alertGpsOpen = true;
            } else {
                alertGpsOpen = false;
            }
        }

        return gpsOn;
    }

    /**
     * Override this method if you are using gps
     *
     * @return
     */
    public GPSMode getGpsMode() {
        // The default mode sends setupGPS down the Play Services path. Subclasses using GpsHelper
        // return another mode.
        return GPSMode.FUSION_LOCATION_PROVIDER;
    }

    /**
     * Subclass switch for creating the Play Services helper; it has no effect in
     * FUSION_LOCATION_PROVIDER mode, which forces the helper anyway.
     */
    public boolean isGooglePlayServicesOn() {
        return false;
    }

    /**
     * Master switch for all GPS behaviour in this class: setupGPS, checkGPSOn and the GpsHelper
     * start in onResume all test it first.
     */
    public boolean isGpsOn() {
        return false;
    }

    /**
     * Tracker
     */
    /**
     * Track screen no GA.
     */
    public void trackScreen() {
        // Uses the simple class name by default, so each screen subclass is reported under its own
        // class name unless getTrackerScreenName is overridden.
        trackScreen(getTrackerScreenName());
    }

    public String getTrackerScreenName() {
        String name = getClass().getSimpleName();
        return name;
    }

    /**
     * Track screen no GA.
     */
    @Deprecated
    public void trackScreen(String screenName) {
        Tracker t = getTracker();
        // getTracker may return null, and then the hit is silently skipped; the same check guards
        // every tracking method below.
        if (t != null) {
            String tag = getBaseApplication().getTag();
            LogUtil.log(tag + "_analytics", "trackScreen, setScreenName: " + screenName);
            // setScreenName is stored on the Tracker, so later hits from the same tracker also
            // carry this screen name until it is changed.
            t.setScreenName(screenName);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Track screen no GA.
     */
    @Deprecated
    public void trackScreen(int resIdScreenName) {
        trackScreen(getString(resIdScreenName));
    }

    /**
     * Track screen no GA.
     */
    public void trackScreenMultipleHit(int resIdScreenName) {
        trackScreenMultipleHit(getString(resIdScreenName));
    }

    /**
     * Track screen no GA.
     */
    public void trackScreenMultipleHit(String screenName) {
        Tracker t = getTracker();
        if (t != null) {
            String tag = getBaseApplication().getTag();
            LogUtil.log(tag + "_analytics", "trackScreen, setScreenName: " + screenName);
            // The screen name stays on the shared tracker, so later event hits are also attributed
            // to this screen.
            t.setScreenName(screenName);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Track Screen Single hit no GA.
     */
    public void trackScreenSingleHit(int resIdScreenName) {
        trackScreenSingleHit(getString(resIdScreenName));
    }

    /**
     * Track Screen Single hit no GA.
     */
    public void trackScreenSingleHit(String screenName) {
        Tracker t = getTracker();
        if (t != null) {
            String tag = getBaseApplication().getTag();
            LogUtil.log(tag + "_analytics", "trackScreen, setScreenName: " + screenName);
            // The screen name is set only on this hit through the "&cd" parameter and not on the
            // tracker, so later hits keep whatever screen name the tracker already had.
            t.send(new HitBuilders.ScreenViewBuilder()
                    .set("&cd", screenName)
                    .build());
        }
    }

    /**
     * Track event no GA.
     */
    public void trackEvent(String category, String action) {
        Tracker t = getTracker();
        if (t != null) {
            String tag = getBaseApplication().getTag();
            LogUtil.log(tag + "_analytics", "trackEvent, category[" + category + "], action [" + action + "]");
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .build());
        }
    }

    /**
     * Track event no GA.
     */
    public void trackEvent(String category, String action, String label) {
        Tracker t = getTracker();
        if (t != null) {
            String tag = getBaseApplication().getTag();
            LogUtil.log(tag + "_analytics", "trackEvent, category[" + category + "], action [" + action + "], label [" + label + "]");
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * Track event no GA.
     */
    public void trackEvent(String category, String action, String label, int value) {
        // The int value is attached to the event as its metric value, and category, action and
        // label are sent as given.
        Tracker t = getTracker();
        if (t != null) {
            String tag = getBaseApplication().getTag();
            LogUtil.log(tag + "_analytics", "trackEvent, category[" + category + "], action [" + action + "], label [" + label + "], value [" + value + "]");
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }

    /**
     * Track event no GA.
     */
    public void trackEvent(int resIdCategory, int resIdAction) {
        // Resource ids are resolved with getString before sending, so each id must name a string
        // resource or getString throws.
        trackEvent(getString(resIdCategory), getString(resIdAction));
    }

    /**
     * Track event no GA.
     */
    public void trackEvent(int resIdCategory, int resIdAction, int resIdLabel) {
        trackEvent(getString(resIdCategory), getString(resIdAction), getString(resIdLabel));
    }

    /**
     * Track event no GA.
     */
    public void trackEvent(int resIdCategory, int resIdAction, int resIdLabel, int value) {
        trackEvent(getString(resIdCategory), getString(resIdAction), getString(resIdLabel), value);
    }

    /**
     * Recupera o tracker do GA.
     */
    public Tracker getTracker() {
        // Every tracking method in this class gets its Tracker through this method, from the
        // application object.
        BaseApplication app = getBaseApplication();
        return app.getGoogleAnalyticsTracker();
    }

    protected BaseApplication getBaseApplication() {
        // The cast requires the app's Application class to be BaseApplication or a subclass of it.
        return (BaseApplication) getApplication();
    }

    /**
     * Called from onOptionsItemSelected for the home button only when no drawer was set up; empty
     * by default.
     */
    protected void onActionBarHomePressed() {
    }

    public Context getContext() {
        return getActivity();
    }

    public Activity getActivity() {
        return this;
    }

    @SuppressLint("NewApi")
    @Deprecated
    @Override
    public android.app.ActionBar getActionBar() {
        return super.getActionBar();
    }

    @SuppressLint("NewApi")
    @Deprecated
    @Override
    public FragmentManager getFragmentManager() {
        return super.getFragmentManager();
    }

    public void toast(final int msg) {
        final Context context = getContext();
        if (context != null) {
            // Posting through runOnUiThread lets background threads call this; on the main thread
            // it runs at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    protected void toast(final String msg) {
        // A null message is ignored instead of being passed on to ToastUtils.
        if (msg != null) {
            ToastUtils.toast(this, msg);
        }
    }

    protected void alert(int msg) {
        Activity activity = getActivity();
        if (activity != null) {
            AlertUtils.alert(activity, msg);
        }
    }

    protected void log(String string) {
        LogUtil.log(string);
    }

    protected void log(String tag, String string) {
        LogUtil.log(tag, string);
    }

    public void showTop(Class<? extends Activity> cls) {
        Activity activity = getActivity();
        if (activity != null) {
            IntentUtils.showTop(activity, cls);
        }
    }

    public void showTop(Class<? extends Activity> cls, Bundle params) {
        Activity activity = getActivity();
        if (activity != null) {
            IntentUtils.showTop(activity, cls, params);
        }
    }

    public void showWithTransition(Class<? extends Activity> cls, Bundle params, ImageView img, String transitionKey) {
        Activity activity = getActivity();

        // Any extras in params are copied into the launch Intent; a null params bundle just starts
        // the activity without extras.
        Intent intent = new Intent(activity, cls);
        if (params != null) {
            intent.putExtras(params);
        }

        // img is the shared view animated into the new activity, and transitionKey must match the
        // transition name that the target screen gives its view.
        ActivityOptionsCompat opts = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), img, transitionKey);
        ActivityCompat.startActivity(getActivity(), intent, opts.toBundle());
    }

    public void show(Class<? extends Activity> cls) {
        Activity activity = getActivity();
        if (activity != null) {
            IntentUtils.show(activity, cls);
        }
    }

    public void show(Class<? extends Activity> cls, Bundle params) {
        Activity activity = getActivity();
        if (activity != null) {
            IntentUtils.show(activity, cls, params);
        }
    }

    public void showForResult(Class<? extends Activity> cls, int requestCode) {
        Activity activity = getActivity();
        if (activity != null) {
            // Passes null extras, so the target starts without parameters and its result arrives
            // in onActivityResult with requestCode.
            IntentUtils.showForResult(activity, cls, null, requestCode);
        }
    }

    public void showForResult(Class<? extends Activity> cls, Bundle params, int requestCode) {
        Activity activity = getActivity();
        if (activity != null) {
            IntentUtils.showForResult(activity, cls, params, requestCode);
        }
    }

    private int getProgressId() {
        return BaseApplication.getInstance().getProgressId();
    }

    // Tasks com ProgressDialog default online
    public void startTask(Task task) {
        TaskManager.TaskParams params = new TaskManager.TaskParams();
        // Default online task: a progress indicator is shown with the generic wait string.
        params.setDialogString(R.string.msg_aguarde);
        params.setShowProgress(true);
        taskManager.startTask(task, params);
    }

    public void startTask(Task task, boolean showDialog) {
        TaskManager.TaskParams params = new TaskManager.TaskParams();
        // The same flag drives both forceShowDialog and showProgress, so false runs the task with
        // no visible progress at all.
        params.setForceShowDialog(showDialog);
        params.setShowProgress(showDialog);
        params.setDialogString(R.string.msg_aguarde);
        taskManager.startTask(task, params);
    }

    // Tasks com ProgressDialog default offline
    public void startTaskOffline(Task task) {
        TaskManager.TaskParams params = new TaskManager.TaskParams();
        // Offline variant; it differs from startTask(Task) only in the offline flag passed to
        // TaskManager.
        params.setOffline(true);
        params.setDialogString(R.string.msg_aguarde);
        params.setShowProgress(true);
        taskManager.startTask(task, params);
    }

    public void startTaskOffline(Task task, boolean showDialog) {
        TaskManager.TaskParams params = new TaskManager.TaskParams();
        params.setForceShowDialog(showDialog);
        params.setOffline(true);
        params.setShowProgress(showDialog);
        params.setDialogString(R.string.msg_aguarde);
        taskManager.startTask(task, params);
    }

    // Progress Dialog customizado online.
    public void startTask(Task task, int progressId) {
        TaskManager.TaskParams params = new TaskManager.TaskParams();
        // A caller-supplied progressId replaces the default progress view; the wait string is
        // still set.
        params.setProgressId(progressId);
        params.setShowProgress(true);
        params.setDialogString(R.string.msg_aguarde);
        taskManager.startTask(task, params);
    }

    public void startTaskOffline(Task task, int progressId) {
        TaskManager.TaskParams params = new TaskManager.TaskParams();
        params.setOffline(true);
        params.setProgressId(progressId);
        params.setShowProgress(true);
        params.setDialogString(R.string.msg_aguarde);
        taskManager.startTask(task, params);
    }

    public void startTaskDialog(Task task, int aguardeString, boolean cacellable) {
        TaskManager.TaskParams params = new TaskManager.TaskParams();
        // Always forces a dialog, with the caller's own string resource and its cancellable flag.
        params.setForceShowDialog(true);
        params.setShowProgress(true);
        params.setDialogString(aguardeString);
        params.setDialogCancellable(cacellable);
        taskManager.startTask(task, params);
    }

    public void startTaskDialogOffline(Task task, int aguardeString, boolean cacellable) {
        TaskManager.TaskParams params = new TaskManager.TaskParams();
        // Same as startTaskDialog but flagged offline.
        params.setOffline(true);
        params.setForceShowDialog(true);
        params.setShowProgress(true);
        params.setDialogString(aguardeString);
        params.setDialogCancellable(cacellable);
        taskManager.startTask(task, params);
    }

    protected void onHandlerRefresh(int code) {
        // Default hook only logs the code; subclasses override it to act on refresh messages
        // posted with setRefresh.
        Log.d(TAG, "onHandlerRefresh: " + code);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ticks from the application reach this activity only while it is resumed; onPause removes
        // the listener again.
        BaseApplication.getInstance().addListener(this);

        if (isGpsOn()) {
            // Verificar se GPS ligado
            boolean ok = checkGPSOn();
            // When GPS is switched off on the device, this return also skips starting the Play
            // Services helper below, so no location source runs until a later onResume finds GPS
            // on.
            if (!ok) return;

            // GpsHelper 1
            if (gpsHelper != null) {
                gpsHelper.start(this);
            }
        }

        // GooglePlayServicesHelper 2
        if (isGooglePlayServicesOn() || GPSMode.FUSION_LOCATION_PROVIDER.equals(getGpsMode())) {
            // This matches the value forced in setupGPS, so a helper created for
            // FUSION_LOCATION_PROVIDER starts even if isGooglePlayServicesOn returns false.
            if (googlePlayServicesHelper != null) {
                googlePlayServicesHelper.start(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        creating = false;
        // Only pending messages with code 0 are dropped here. Refreshes posted with
        // setRefresh(code, time) and a nonzero code survive the pause and are cleared in
        // onDestroy.
        handlerRefresh.removeMessages(0);
        // Tasks are cancelled before the helpers stop; subclasses can change this step by
        // overriding cancellTasksOnPause.
        cancellTasksOnPause();
        BaseApplication.getInstance().removeListener(this);

        if (googlePlayServicesHelper != null) {
            googlePlayServicesHelper.stop();
        }

        if (gpsHelper != null) {
            gpsHelper.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 212 && !isGpsOn()) {
            isGpsOn();
        }
    }

    /**
     * True until the first onPause, so a subclass can tell its first resume apart from later ones.
     */
    public boolean isCreating() {
        return creating;
    }

    @Override
    public synchronized void tick() {
        // Synchronized together with add and remove, so the map isn't changed while ticks are
        // being passed on.
        Collection<BaseApplication.TickListener> values = listeners.values();
        for (BaseApplication.TickListener tl : values) {
            tl.tick();
        }
    }

    public synchronized void addTickListener(BaseApplication.TickListener timerListener) {
        // The key is the listener's class simple name, so a second listener of the same class is
        // ignored while the first is registered.
        String key = timerListener.getClass().getSimpleName();
        boolean contains = listeners.containsKey(key);
        if (!contains) {
            listeners.put(key, timerListener);
        }
    }

    public synchronized void removeTickListener(BaseApplication.TickListener timerListener) {
        // Removal goes by class name as well, so any listener of the same class removes the one
        // that is stored.
        String key = timerListener.getClass().getSimpleName();
        listeners.remove(key);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // goToBackground is true only when the activity is stopping without finishing and
        // AndroidUtils reports that the app's task is not on top, for example after the Home
        // button. Finishing, or being covered by another screen of the same app, skips the hook.
        boolean finishing = getActivity().isFinishing();
        boolean top = AndroidUtils.isMyApplicationTaskOnTop();
        boolean goToBackground = !finishing && !top;

        // Se for mover a Task desta activity pra trás ou estiver saindo
        if (goToBackground) {
            onHomePressed();
        }
    }

    /**
     * Empty hook that onStop calls when the app goes to the background.
     */
    protected void onHomePressed() {
    }

    protected String getTextString(int resId) {
        TextView t = (TextView) findViewById(resId);
        if (t != null) {
            return t.getText().toString();
        }
        // Null means no view with that id; a present but empty TextView gives an empty string
        // instead.
        return null;
    }

    protected double getTextDouble(int resId) {
        TextView t = (TextView) findViewById(resId);
        if (t != null) {
            String s = t.getText().toString();
            double d = NumberUtils.toDouble(s);
            return d;
        }
        return 0;
    }

    protected int getTextInteger(int resId) {
        TextView t = (TextView) findViewById(resId);
        if (t != null) {
            String s = t.getText().toString();
            // 0 is passed to NumberUtils.toInteger as its second argument, and a missing view also
            // yields 0.
            int i = NumberUtils.toInteger(s, 0);
            return i;
        }
        return 0;
    }

    protected void setText(int resId, String text) {
        TextView t = (TextView) findViewById(resId);
        if (t != null) {
            t.setText(text);
        }
    }

    /**
     * text here is a string resource id, not a number to show; TextView.setText(int) looks it up.
     */
    protected void setText(int resId, int text) {
        TextView t = (TextView) findViewById(resId);
        if (t != null) {
            t.setText(text);
        }
    }

    /**
     * drawable is a drawable resource id; a missing ImageView is ignored, as in the other setters.
     */
    protected void setImage(int resId, int drawable) {
        ImageView t = (ImageView) findViewById(resId);
        if (t != null) {
            t.setImageResource(drawable);
        }
    }

    protected void setImageDrawable(int resId, Drawable drawable) {
        ImageView t = (ImageView) findViewById(resId);
        if (t != null) {
            t.setImageDrawable(drawable);
        }
    }

    protected void setImageBitmap(int resId, Bitmap bitmap) {
        ImageView t = (ImageView) findViewById(resId);
        if (t != null) {
            t.setImageBitmap(bitmap);
        }
    }

    protected void showView(int viewId) {
        showView(findViewById(viewId));
    }

    protected void showView(final View view) {
        // A null view, for example from an id that isn't in the layout, is ignored. The change
        // runs on the UI thread, so the view may not be visible yet when this returns if it is
        // called from a background thread.
        if (view != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    protected void setOnClickListener(int viewId, View.OnClickListener listener) {
        setOnClickListener(findViewById(viewId), listener);
    }

    protected void setOnClickListener(final View view, final View.OnClickListener listener) {
        if (view != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is set on the UI thread, so a click that arrives before the
                    // posted runnable runs is not delivered to it.
                    view.setOnClickListener(listener);
                }
            });
        }
    }

    /**
     * Returns early on interrupt, and the thread's interrupted status is restored.
     */
    public void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
        }
    }

    protected void goneView(int viewId) {
        goneView(findViewById(viewId));
    }

    protected void hideView(int viewId) {
        hideView(findViewById(viewId));
    }

    protected void goneView(final View view) {
        if (view != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // GONE frees the view's layout space, while hideView's INVISIBLE keeps the
                    // space and only hides the content.
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    protected void hideView(final View view) {
        if (view != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    view.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public void onConnectionChanged(boolean cel3gOn, boolean wifiOn) {
    }

    protected Fragment findFragmentById(int id) {
        // Looks up the support fragment manager, not the deprecated platform one overridden above.
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            return fm.findFragmentById(id);
        }
        return null;
    }

    protected Fragment findFragmentByTag(String tag) {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            return fm.findFragmentByTag(tag);
        }
        return null;
    }

    protected void replaceFragment(int containerViewId, Fragment fragment) {
        replaceFragment(containerViewId, fragment, null);
    }

    protected void replaceFragment(int containerViewId, Fragment fragment, String tag) {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            // commit schedules the transaction, so the new fragment isn't attached when this
            // method returns. Calling it after the activity's state has been saved makes commit
            // throw IllegalStateException.
            fm.beginTransaction().replace(containerViewId, fragment, tag).commit();

            Log.d(TAG, "replaceFragment[" + fragment.getClass().getSimpleName() + "], tag [" + tag + "]");
        }
    }

    protected void setRefresh(long time) {
        // No refresh is scheduled once the activity is finishing; setRefresh(1000) on a live
        // activity calls onHandlerRefresh(0) about one second later on the handler's thread.
        if (!getActivity().isFinishing()) {
            handlerRefresh.sendEmptyMessageDelayed(0, time);
        }
    }

    /**
     * The code arrives as msg.what in onHandlerRefresh. Only code 0 is dropped in onPause, while
     * onDestroy drops every code.
     */
    protected void setRefresh(int code, long time) {
        if (!getActivity().isFinishing()) {
            handlerRefresh.sendEmptyMessageDelayed(code, time);
        }
    }

    public Location getLastLocation() {

        // GooglePlayServices 
        if (googlePlayServicesHelper != null) {
            Location loc = googlePlayServicesHelper.getLastLocation();
            return loc;
        }

        Location loc = GPSUtils.getLastLocation();
        return loc;
    }

    protected void snack(View view, int msg, Runnable runnable) {
        snack(view, getString(msg), runnable);
    }

    protected void snack(View view, int msg) {
        snack(view, getString(msg), (Runnable) null);
    }

    protected void snack(View view, String msg) {
        snack(view, msg, (Runnable) null);
    }

    protected void snack(View view, String msg, final Runnable runnable) {
        // The Ok action is always shown; the runnable runs only if one was given, and a null
        // runnable makes the action just dismiss the bar.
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

    protected void addFragment(FragmentActivity activity, Fragment fragment, int containerViewId) {
        // The given activity's launch extras become the fragment's arguments, and the transaction
        // runs on that activity's fragment manager, which may differ from this one.
        fragment.setArguments(activity.getIntent().getExtras());
        activity.getSupportFragmentManager().beginTransaction().add(containerViewId, fragment).commit();
    }

    public void startThread(final Runnable runnable) {
        // Each call starts a new thread; exceptions from the runnable are logged, so they don't
        // reach the thread's uncaught-exception handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    if (runnable != null) {
                        runnable.run();
                    }
                } catch (Exception e) {
                    LogUtil.logError("startThread: " + e.getMessage(), e);
                }
            }
        }.start();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Default only logs at verbose level under the application tag plus "_gps"; subclasses
        // override this to use the location.
        String tag = BaseApplication.getInstance().getTag() + "_gps";
        Log.v(tag, "onLocationChanged: " + location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    protected void registerBus(Object object) {
        // Each object registered here should be unregistered with unregisterBus so the
        // application-wide bus doesn't keep it after the screen is gone.
        BaseApplication.getInstance().getBus().register(object);
    }

    protected void unregisterBus(Object object) {
        BaseApplication.getInstance().getBus().unregister(object);
    }

    protected void postBus(Object event) {
        BaseApplication.getInstance().getBus().post(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A null delegate stops connection callbacks reaching this destroyed activity.
        connectionMonitorReceiver.setDelegate(getContext(), null);

        if (googlePlayServicesHelper != null) {
            googlePlayServicesHelper.onDestroy();
        }

        if (gpsHelper != null) {
            gpsHelper.onDestroy();
        }

        if (handlerRefresh != null) {
            // A null token removes every pending message and callback, whatever its code, so
            // onHandlerRefresh can't run after destruction.
            handlerRefresh.removeCallbacksAndMessages(null);
        }

        // Tasks are released last, after the GPS helpers and the handler have been shut down.
        cancellTasksOnDestroy();
    }

    /**
     * ENDLESS LISTVIEW
     */


    public EndlessScrollViewListener addEndlessScrollViewListener(RecyclerView recyclerView, List<?> list, EndlessScrollViewListener.Callback scrollCallback, boolean showProgress, BaseRecyclerViewAdapter adapter) {
        // The listener is bound to this activity, the backing list and the adapter, gets the
        // caller's callback, and is attached to the RecyclerView. It is returned so the caller can
        // keep a reference to it.
        EndlessScrollViewListener endScroll = new EndlessScrollViewListener(this, list,showProgress, adapter);
        endScroll.setDelegate(scrollCallback);
        recyclerView.addOnScrollListener(endScroll);
        return endScroll;
    }

    public EndlessScrollViewListener addEndlessScrollViewListener(RecyclerView recyclerView, List<?> list, int firstPage, EndlessScrollViewListener.Callback scrollCallback, boolean showProgress, BaseRecyclerViewAdapter adapter) {
        // Same as the overload above but passes firstPage as the starting page.
        EndlessScrollViewListener endScroll = new EndlessScrollViewListener(this, list, firstPage, showProgress, adapter);
        endScroll.setDelegate(scrollCallback);
        recyclerView.addOnScrollListener(endScroll);
        return endScroll;
    }

    public EndlessScrollViewListener addEndlessScrollViewListener(RecyclerView recyclerView, List<?> list, EndlessScrollViewListener.Callback scrollCallback) {
        // Minimal form: only the activity and list are passed, with no progress or adapter
        // arguments.
        EndlessScrollViewListener endScroll = new EndlessScrollViewListener(this, list);
        endScroll.setDelegate(scrollCallback);
        recyclerView.addOnScrollListener(endScroll);
        return endScroll;
    }

    public EndlessScrollViewListener addEndlessScrollViewListener(RecyclerView recyclerView, List<?> list, int firstPage, EndlessScrollViewListener.Callback scrollCallback) {
        // Minimal form with an explicit starting page.
        EndlessScrollViewListener endScroll = new EndlessScrollViewListener(this, list, firstPage);
        endScroll.setDelegate(scrollCallback);
        recyclerView.addOnScrollListener(endScroll);
        return endScroll;
    }

    public GoogleApiClient getGoogleApiClient() {
        // Null when setupGPS didn't create a Play Services helper, for example when isGpsOn is
        // false or GPS permission was missing.
        if (googlePlayServicesHelper != null) {
            return googlePlayServicesHelper.getGoogleApiClient();
        }
        return null;
    }

    protected void cancellTasksOnPause() {
        // Subclasses override this to change what onPause does with tasks still running.
        taskManager.cancelTasks(false);
    }

    protected void cancellTasksOnDestroy() {
        // Called as the final step of onDestroy; overriding it changes how running tasks are
        // released.
        taskManager.onDestroy();
    }
}
