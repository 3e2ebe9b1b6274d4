package br.lanvevo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import br.lanvevo.db.DatabaseHelper;
import br.lanvevo.push.GcmBroadcastReceiver;
import br.lanvevo.push.GcmIntentService;
import br.lanvevo.push.PushIntentService;
import br.lanvevo.push.PushNotificationVO;
import br.lanvevo.receiver.ConnectionChangedReceiver;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.FileUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.ManifestHelper;
import br.lanvevo.utils.NotificationUtil;
import br.lanvevo.utils.StringUtils;
import br.veltaren.utils.R;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseApplication extends Application implements ConnectionChangedReceiver.ConnectionChangedReceiverDelegate{

    public static final String TAG = BaseApplication.class.getSimpleName();


    /**
     * ThreadEnforcer.ANY skips the main-thread check, so register and post work from any thread
     * and subscribers run on the posting thread.
     */
    private Bus bus = new Bus(ThreadEnforcer.ANY);

    public static final String ANALYTICS_LANVEVO_KEY = "ANALYTICS_KEY_PLACEHOLDER";

    /**
     * Static and false until onCreate sets it from the build type or the device check.
     */
    private static boolean DEV_ON = false;

    public static final String CRASHLYTICS_LANVEVO_KEY = "CRASHLYTICS_API_KEY_PLACEHOLDER";

    private static BaseApplication instance;
	private Tracker mTracker;

    /**
     * Returns the Application instance of outter App, that has extended the BaseAplication.
     * @return
     */
    public static BaseApplication getInstance() {
        // Throws when called before the base context is attached or when the app's Application does
        // not extend this class.
        if (instance == null) {
            throw new IllegalStateException(
                    "Faltou a classe [project]Application estendendo BaseApplication e android:name no Application do AndroidManifest.xml!");
        }
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here too: a host may create the manifest's receivers, whose static fields read
        // getInstance(), between attach and onCreate.
        BaseApplication.instance = this;
    }

    @Override
    public void onCreate() {
        // instance is set before the checks below so getInstance() works for anything they call.
        super.onCreate();

        // Instancia interna da projectApplication
        BaseApplication.instance = this;

        // Inicia o Fabric
        Fabric.with(this, new Crashlytics());

        // Listeners of TickListener
        listeners = new ArrayList<>();
        // listeners must exist before addListener, which has no null check; adding before onCreate
        // throws NullPointerException.
        timerRunnable = getRunnable();

        // Each check throws at startup, so a missing manifest entry fails immediately instead of
        // push silently never arriving.
        if (!ManifestHelper.isServiceDeclared(PushIntentService.class)) {
            String msg = "\"Voc\u00c3\u00aa precisa declarar o PushIntentService no seu manifest\"";
            Log.e(TAG, msg);
            Log.e(TAG, "\nExemplo:\n");
            Log.e(TAG, "<service android:name=\"br.lanvevo.push.PushIntentService\" />");
            throw new IllegalArgumentException(msg);
        }

        if (!ManifestHelper.isServiceDeclared(GcmIntentService.class)) {
            String msg = "\"Voc\u00c3\u00aa precisa declarar o GcmIntentService no seu manifest\"";
            Log.e(TAG, msg);
            Log.e(TAG, "\nExemplo:\n");
            Log.e(TAG, "<service android:name=\"br.lanvevo.push.GcmIntentService\" />");
            throw new IllegalArgumentException(msg);
        }

        if (!ManifestHelper.isReceiverDeclared(GcmBroadcastReceiver.class)) {
            String msg = "\"Voc\u00c3\u00aa precisa declarar o GcmBroadcastReceiver no seu manifest\"";
            Log.e(TAG, msg);
            Log.e(TAG, "\nExemplo:\n");
            Log.e(TAG, "<receiver");
            Log.e(TAG, "\n\tandroid:name=\"br.lanvevo.push.GcmBroadcastReceiver\"");
            Log.e(TAG, "\n\tandroid:permission=\"com.google.android.c2dm.permission.SEND\">");
            Log.e(TAG, "\n\t<intent-filter>");
            Log.e(TAG, "\n\t\t<action android:name=\"com.google.android.c2dm.intent.RECEIVE\" />");
            Log.e(TAG, "\n\t\t<category android:name=\"${applicationId}\" />");
            Log.e(TAG, "\n\t</intent-filter>");
            Log.e(TAG, "</receiver>");
            throw new IllegalArgumentException(msg);
        }

        // Verifica se a Crashlytics Key está configurada
        String crashlyticsKey = getCrashlyticsKey();
        String crashlyticsKeyManifest = ManifestHelper.getMetaDataString("io.fabric.ApiKey");
        // The key returned by the subclass must match the manifest meta-data exactly, or startup
        // stops here.
        if (StringUtils.notEquals(crashlyticsKey, crashlyticsKeyManifest)) {
            String msg = "\"Configure o Crashlytics na classe Application, mais a tag meta-data 'io.fabric.ApiKey' no AndroidManifest.xml.\"";
            Log.e(TAG, msg);
            Log.e(TAG, "\nExemplo:\n");
            Log.e(TAG, "<meta-data");
            Log.e(TAG, "\n\ttools:replace=\"android:value\"");
            Log.e(TAG, "\n\tandroid:name=\"io.fabric.ApiKey\"");
            Log.e(TAG, "\n\tandroid:value=\"" + CRASHLYTICS_LANVEVO_KEY + "\" />");
            throw new IllegalArgumentException(msg);
        }

        Context baseContext = getBaseContext();

        // Sabemos se é emulador ou device de desenvolvimento.
        boolean isDevelopmentDevice = AndroidUtils.isEmuladorOrDevelopmentDevice();

        // Verifica se o getBuildType() foi implementado.
        if (getBuildType() == null) {
            // isDebugOn() reads getBuildType(), so a null value is rejected before DEV_ON is
            // computed below.
            String msg = "\"Implemente o metodo getBuildType() no Application!\"";
            Log.e(TAG, msg);
            Log.e(TAG, "\nExemplo:\n");
            Log.e(TAG, "@Override");
            Log.e(TAG, "\npublic String getBuildType() {");
            Log.e(TAG, "\treturn BuildConfig.BUILD_TYPE;");
            Log.e(TAG, "}");
            throw new IllegalArgumentException(msg);
        }

        // Implemente o metodo getTag().
        if (getTag() == null) {
            // getTag() also names the preferences key and the exceptions directory.
            throw new IllegalArgumentException("Implemente o metodo getTag() no Application!");
        }

        // Ativa o modo --> Aparece toasts e alerts de erros
        DEV_ON = isDebugOn() || isDevelopmentDevice;

        if (isDevOn()) {
            AndroidUtils.setDefaultErrorHandler();
        }

        // Listener de conexões 3g, etc
        connectionMonitorReceiver = new ConnectionChangedReceiver();
        // onTerminate clears this delegate with getContext(), which is this same base context.
        connectionMonitorReceiver.setDelegate(baseContext, this);

        createNotificationChannels();
    }

    /**
     * Cria os canais de notificação
     */
    protected void createNotificationChannels() {
        // Override to add channels; calling super keeps the "default" channel.
        NotificationUtil.createChannel(BaseApplication.this, "default");
    }

    /**
	 * Flag de modo de depuração. Se true exibe telas de debug com informações técnicas e desenvolver.
	 *
	 * @return
	 */
	public boolean isDevOn() {
		return DEV_ON;
	}

    public abstract DatabaseHelper getDatabaseHelper();

    public boolean isDebugOn() {
        // Only the exact, case-sensitive string "debug" turns dev mode on; "release" or "Debug"
        // leave it off.
        boolean devOn = "debug".equals(getBuildType());
        return devOn;
    }

    public boolean isLogOn() {
        return isDevOn();
    }

    /**
     * O build type (ex: debug).
     *
     * @return
     */
    public abstract String getBuildType();

    /**
     * The version or flavor.
     *
     * @return
     */
    public abstract String getBuildFlavor();

    public String getDevicenName() {
        return AndroidUtils.getDeviceName();
    }

    /**
     * Chave usado para o tag e persistência(preferencias) do app. Exemplo: getPrefs("key")
     *
     * @return
     */
    public String getPrefsKey() {
        // Defaults to getTag(); override to keep the preferences key independent of the log tag.
        return getTag();
    }

    /**
     * TAG usado para log do sistema.
     *
     * @return
     */
    public abstract String getTag();

    public abstract int getLogoAlert();

    public int getTitleAlert() {
        return R.string.app_name;
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on real devices, so this cleanup is not guaranteed.
        super.onTerminate();
        clearListenersTick();
        connectionMonitorReceiver.setDelegate(getContext(), null);
    }

    /**
     * TickListener
     */
    public interface TickListener {
        void tick();
    }

    /**
     * AddTickListener
     */
    public interface AddTickListener {
        void addTickListener(TickListener lis);

        void removeTickListener(TickListener lis);
    }

    private boolean startTick = false;
    /**
     * A no-arg Handler binds to the Looper of the thread creating the Application, so ticks run on
     * the main thread.
     */
    private Handler handler = new Handler();
    /**
     * -1 means the tick is stopped.
     */
    private long timeTick = -1;
    private Runnable timerRunnable;
    private ConnectionChangedReceiver connectionMonitorReceiver;
    private List<TickListener> listeners;


    /**
     * Sobrecarregue o método com sua implementação
     *
     * @param notification
     */
    public abstract void onPushMessage(PushNotificationVO notification);

    /**
     * Inicializa a view de carregamento do Application
     *
     * @return layout para inflar
     */
    public abstract int getProgressId();

    /**
     * Chave para verificar que API KEY do crashlytics, sera chvecado no início do Application
     *
     * @return
     */
    public abstract String getCrashlyticsKey();

    /**
     * ID de rastreamento do Google Analytics
     *
     * @return
     */
    public abstract String getGoogleAnalyticsTrackingId();


    public void startTick(long delay) {
        timeTick = delay;
        startTick = true;
        handler.removeCallbacks(timerRunnable);
        scheduleTimer(delay);
    }

    public void stopTick() {
        timeTick = -1;
        // A tick already posted still runs once; it is just not rescheduled.
        startTick = false;
    }

    public void scheduleTimer(long delay) {
        // Called alone, this fires one tick that repeats only if startTick is on.
        handler.postDelayed(timerRunnable, delay);
    }

    private Runnable getRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    // Listeners are iterated directly, so adding or removing one inside tick()
                    // throws ConcurrentModificationException.
                    for (TickListener lis : listeners) {
                        lis.tick();
                    }
                    // Reposts with the same delay only while started; a delay of 0 repeats as fast
                    // as the Looper allows.
                    if (startTick & timeTick >= 0) {
                        scheduleTimer(timeTick);
                    }
                }
            }
        };
    }

    public void addListener(TickListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TickListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void clearListenersTick() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    public int getAsyncTaskThreadPoolSize() {
        return 5;
    }

    public Context getContext(){
        return this.getBaseContext();
    }

    /**
     * Loads the tracker for the google analytics
     *
     * @return
     */
    public synchronized Tracker getGoogleAnalyticsTracker() {

        // Checked on every call; an empty id returns null, so callers must handle null.
        String trackingId = getGoogleAnalyticsTrackingId();
        if (StringUtils.isEmpty(trackingId)) {
            return null;
        }

        // Created once and cached; synchronized so concurrent callers share a single tracker, and
        // a later id change is ignored.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(trackingId);

        }

        return mTracker;
    }

    /*
     * BUS
     */

    /**
     * 1)Event pattern. Assuming your Messages are event-driven, this will be your event arriving.
     *
     * @Subscribe public void yourEventsMethodNames(SomeEventClass someEventObject) {
     * // React to the event somehow!
     * }
     * 2) somewhere in your code...
     * mainBus.post(anyObjectType);
     * 3) onResume
     * mainBus.register(this);
     * 4) onPause
     * mainBus.unregister(this);
     */



    public Bus getBus() {
        return bus;
    }

    /// Exception handler
    public boolean isLogExceptionsToCrashlyticsOn() {
        return false;
    }

    public boolean isLogExceptionsToSdCardOn() {
        return false;
    }

    public String getSdcardDirPath() {
        // For a tag "app" the directory is named "app_exceptions".
        File dir = FileUtils.getDir(getContext(), getTag() + "_exceptions");
        return dir.getPath();
    }

    @Override
    public void onConnectionChanged(boolean cel3g, boolean wifi) {
        //Log local
        LogUtil.log(String.format("onConnectionChanged cel3gOn:%s, wifiOn:%s", cel3g, wifi));
    }
}
