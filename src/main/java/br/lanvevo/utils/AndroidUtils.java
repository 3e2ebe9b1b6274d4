package br.lanvevo.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import br.lanvevo.BaseApplication;

import java.io.InterruptedIOException;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers that read device, screen and network state through the context from getContext().
 * Some return a neutral value (empty, false, 0) when that context is null; the ones without a null
 * check require it to be non-null.
 */
public class AndroidUtils {

    private static final String TAG = "AndroidUtils";

    /**
     * Pega o IMEI do aparelhos.
     *
     * @return
     */
    public static String getIMEI(){

        // Three outcomes: "" when there is no context, null when READ_PHONE_STATE is not granted,
        // otherwise the id from TelephonyManager. Callers that compare with "literal".equals(imei)
        // handle all three.
        Context context = getContext();

        if(context==null){
            return "";
        }

        boolean ok = PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (ok)
        {
            TelephonyManager mTelephonyMgr;
            mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei;

            imei = mTelephonyMgr.getDeviceId();
            return imei;
        }
        return null;
    }

    /**
     * Cria um UUID
     *
     * @return
     */
    public static String getIMEI_UUID(){

        // A new random value on every call; nothing is stored, so two calls never give the same
        // result.
        String uuid = UUID.randomUUID().toString();

        return  uuid;
    }

    /**
     * Pega a versao do app baseado no build.gradle
     *
     * @return
     */
    public static int getAppVersionCode() {
        // Only NameNotFoundException is caught, so a null context throws NullPointerException
        // instead of returning 0.
        try {
            Context context = getContext();
            PackageManager pack = context.getPackageManager();
            String pacote = context.getPackageName();
            PackageInfo packageInfo = pack.getPackageInfo(pacote, 0);

            int versao = packageInfo.versionCode;
            return versao;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError(TAG, e.getMessage(), e);
        }
        // 0 means the package lookup failed.
        return 0;
    }

    /**
     * Pega o nome da versao do app baseado no build.gradle (ex: "1.2.7")
     *
     * @return
     */
    public static String getAppVersionName(){
        try {
            Context context = getContext();
            PackageManager pack = context.getPackageManager();
            String pacote = context.getPackageName();
            PackageInfo packageInfo = pack.getPackageInfo(pacote, 0);

            String versao = packageInfo.versionName;
            return versao;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError(TAG, e.getMessage(), e);
        }
        return "";
    }

    /**
     * Pega o nome do pacote do seu app
     *
     * @return
     */
    public static String getPackageName(){

        Context context = getContext();
        // Requires a non-null context.
        String packageName = context.getPackageName();
        return packageName;
    }

    /**
     * Se estiver no topo retorna true
     *
     * @return
     */
    public static boolean isMyApplicationTaskOnTop(){
        Context context = getContext();
        return ActivityStackUtils.isApplicationTaskOnTop(context);
    }

    /**
     * Metodo que so retorna true se tiver alguma conexao android
     *
     * @return
     */
    public static boolean isNetworkAvailable(){

        Context c = getContext();

        if (c == null) {
            return false;
        }
        // false covers both "no context" and "no connectivity service".
        ConnectivityManager conMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr == null) {
            return false;
        }

        // Indicates any current data connection.
        NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();

        if (netInfo != null) {
            // The first network in CONNECTED state of any type is enough.
            for (int i = 0; i < netInfo.length; i++) {
                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Metodo que so retorna true se tiver conexao Wifi
     *
     * @return
     */
    public static boolean isNetworkAvailableWifi(){
        // getContext() is used before any check, so this requires a non-null context.
        ConnectivityManager conMgr = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr == null) {
            return false;
        }

        // Indicates any current data connection.
        NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();

        if (netInfo != null) {
            for (int i = 0; i < netInfo.length; i++) {
                // Only a connected TYPE_WIFI network counts; a connected mobile network alone
                // gives false.
                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED && netInfo[i].getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Verifica se esta conectado na rede 3G
     *
     * @return
     */
    public static boolean isNetworkAvailable3G(){
        ConnectivityManager conMgr = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr == null) {
            return false;
        }

        // Indicates any current data connection.
        NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();

        if (netInfo != null) {
            for (int i = 0; i < netInfo.length; i++) {
                // TYPE_MOBILE covers any connected mobile data link, not only 3G.
                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED && netInfo[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Retorna o Android Level
     *
     * 5 = Eclair
     * 11 = Honeycomb
     * 13 = Honeycomb
     * 14 = IceCreamSandwitch
     * @return
     */
    public static int getAPILevel() {
        int apiLevel = Build.VERSION.SDK_INT;
        return apiLevel;
    }

    /**
     * Retorna true se for android >= 2.x
     *
     * @return
     */
    public static boolean isAndroid_2_x() {
        return getAPILevel() >= 5;
    }

    /**
     * Retrona true se maior igual android 3x
     *
     * @return
     */
    public static boolean isAndroid_3_x() {
        // Same test as isAndroid3Honeycomb, by number instead of the VERSION_CODES constant; 14
        // below matches isAndroid4ICS.
        return Build.VERSION.SDK_INT >= 11;
    }

    /**
     * Retorna true se for apartir de android 4.x
     *
     * @return
     */
    public static boolean isAndroid_4_x() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean isTablet(){
        Context context = getContext();
        // The masked size is 1 small, 2 normal, 3 large, 4 xlarge. So >= 3 means large or xlarge,
        // == 3 is isTablet7 and == 4 is isTablet10.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3;
    }

    public static boolean isSmart(){
        Context context = getContext();
        // <= 2 also includes 0, the undefined size, so an unknown size counts as smart.
        boolean smart = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= 2;
        return smart;
    }

    public static boolean isSmartOrTablet7(){
        // True for every size except xlarge (4).
        return isSmart() || isTablet7();
    }

    public static boolean isTablet7(){
        Context context = getContext();
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 3;
    }

    public static boolean isTablet10(){
        Context context = getContext();
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4;
    }

    public static String getVersaoOS() {
        String os = Build.VERSION.RELEASE;
        return os;
    }

    /**
     * Pega s marca e modelo do seu celular ou tablet com seus respectivos nomes.
     *
     * ex: Samsung_GT-I9100
     *
     * @return
     */
    public static String getDeviceModel()
    {
        String DeviceModel = StringUtils.capitalize(Build.MANUFACTURER) + "_" + Build.MODEL;
        return DeviceModel;
    }

    /**
     * Retorna string com os dados do seu aparelho.
     *
     * ex: Samsung_GT-I9100_Android_4.1.1_API_16
     *
     * @return
     */
    public static String getDeviceName()
    {
        String soVersion = getVersaoOS();
        String manufacter = StringUtils.capitalize(Build.MANUFACTURER);

        int apiLevel = getAPILevel();

        // Concatenation never yields null, so the check below always passes.
        String name = manufacter + "_" + Build.MODEL + "_Android_" + soVersion + "_API_" + apiLevel;

        if (name != null) {
            // Spaces become underscores, so a model containing "Android SDK" turns into
            // "Android_SDK" and matches the next check.
            name = StringUtils.replace(name, " ", "_").replaceAll(" ", "_");
        }
        // Such names collapse to the fixed "android_emulator", which isEmulador finds by searching
        // for "emulator".
        if (StringUtils.contains(name, "Android_SDK")) {
            return "android_emulator";
        }

        return name;
    }

    /**
     * Retorna true se estiver em paisagem (landscape)
     *
     * @return
     */
    public static boolean isHorizontal(){
        Context c = getContext();
        Resources resources = c.getResources();
        Configuration config = resources.getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Retorna true se estiver em retrato (portrait)
     *
     * @return
     */
    public static boolean isVertical(){
        Context c = getContext();
        Resources resources = c.getResources();
        Configuration config = resources.getConfiguration();
        return config.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Fecha o teclado.
     *
     * @param context
     * @param v
     * @return
     */
    public static boolean closeVirtualKeyboard(Context context, final View v) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean fechado = false;
        // Hiding needs a view attached to a window. A detached view has a null token, and false is
        // returned without calling the manager.
        if (imm != null && v != null && v.getWindowToken()!=null) {
            fechado = imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return fechado;
    }

    /**
     * Fecha o teclado quando o view eh clicado.
     */
    public static void closeVirtualKeyBoardOnTouch(final Context context, final View view) {
        // Replaces any click listener already set on the view. The window token is read at click
        // time, not when the listener is set.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    IBinder windowToken = view.getWindowToken();
                    imm.hideSoftInputFromWindow(windowToken, 0);
                }
            }
        });
    }

    /**
     * Mostra teclado.
     *
     * @param context
     *            Context da activity
     * @param editText
     *            Edittext de entrada.
     * @return true se conseguiu mostrar
     */
    public static boolean showVirtualKeyboard(final Context context, final EditText editText) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            boolean mostrado = imm.showSoftInput(editText, 0);

            return mostrado;
        }
        return false;
    }

    /**
     * Mostra teclado.
     *
     * @param context
     *            Context da activity
     * @param editText
     *            View de entrada.
     * @return true se conseguiu mostrar
     */
    public static boolean showVirtualKeyboardWithView(final Context context, final View editText) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // No null check on the manager here, and SHOW_FORCED is passed where showVirtualKeyboard
        // passes 0.
        boolean mostrado = imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

        return mostrado;
    }

    /**
     * Retorna o locale do sistema.
     *
     * @return
     */
    public static Locale getLocale() {
        Context c = getContext();
        if (c == null) {
            // Without a context the JVM default locale is used instead of the resource
            // configuration.
            return Locale.getDefault();
        }

        Locale locale = c.getResources().getConfiguration().locale;
        return locale;
    }

    /**
     * @return largura em pixeis do aparelho
     */
    public static int getWidthPixels() {
        // 0 means no context or no metrics, not a zero-width screen.
        if (getContext() == null) {
            return 0;
        }

        DisplayMetrics displayMetrics = getDisplayMetrics();

        if (displayMetrics == null) {
            return 0;
        }

        int wpx = displayMetrics.widthPixels;

        return wpx;
    }

    public static DisplayMetrics getDisplayMetrics() {
        Context c = getContext();

        if (c == null) {
            return null;
        }
        return c.getResources().getDisplayMetrics();
    }

    /**
     * @return largura DEVICE IDEPENDENT PIXELS
     */
    public static int getWidthDip() {
        int wpx = getWidthPixels();
        // Example: 1080 px at density 3.0 gives 360 dip. Without a context this is 0.
        int wdip = (int) AndroidUtils.toDip(wpx);

        return wdip;
    }

    /**
     * @return altura em pixeis do aparelho
     */
    public static int getHeightPixels() {
        if (getContext() == null) {
            return 0;
        }

        DisplayMetrics displayMetrics = getDisplayMetrics();

        if (displayMetrics == null) {
            return 0;
        }

        int hpx = displayMetrics.heightPixels;

        return hpx;
    }

    /**
     * @return altura em DEVICE IDEPENDENT PIXELS
     */
    public static int getHeightDip() {
        Context context = getContext();
        int hpx = getHeightPixels();
        int hdip = (int) AndroidUtils.toDip(hpx);

        return hdip;
    }

    /**
     * Mata o processo do app.
     */
    public static void killProcess() {
        // Ends this app's process at once; no code after this line runs.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    /**
     * Retorna a fonte em px.
     *
     * @param dimenFont
     *            Resource dimen.
     * @return
     */
    public static float getFont(Context c, int dimenFont) {

        float d = DimenUtils.getDimen(c, dimenFont);

        return d;
    }

    /**
     * Converts DP to PX
     *
     * @param dip
     *
     * @return pixels
     */
    public static float toPixels(float dip) {
        Context context = getContext();
        if (context == null) {
            return dip;
        }
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        int px = (int) (dip * scale + 0.5f);

        return px;
    }

    /**
     * Converts PX to DP
     *
     * @param pixels
     *
     * @return DP
     */
    public static float toDip(float pixels) {

        Context context = getContext();
        if (context == null) {
            return pixels;
        }
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the pixels to dps, based on density scale
        int dip = (int) (pixels / scale + 0.5f);

        return dip;
    }

    /**
     * @return true se - For development purposes - estiver no emulador -
     *         aparelho especifico.
     */
    public static boolean isEmuladorOrDevelopmentDevice() {
        getContext();

        // When READ_PHONE_STATE is missing, the IMEI is null and no id matches, so only emulator
        // detection can make this true.
        return isEmulador() || isDevelopmentDevice();
    }

    /**
     * Retorna true se quiser fazer algo na dev.
     *
     * @return
     */
    public static boolean isDevOn() {
        return BaseApplication.getInstance().isDevOn();
    }

    /**
     * Retorna true se estiver rodando do emulador.
     *
     * @return
     */
    public static boolean isEmulador() {
        // Depends on getDeviceName() mapping "Android_SDK" names to "android_emulator".
        boolean c = StringUtils.contains(getDeviceName(), "emulator");
        return c;
    }

    /**
     * Retorna true se estiver rodando do emulador do google.
     *
     * @return
     */
    public static boolean isEmuladorGoogle() {
        // getDeviceModel keeps the model's own spaces, so the match uses a space. Lowercasing
        // makes it case-insensitive.
        return StringUtils.contains(StringUtils.toLowerCase(getDeviceModel()), "android sdk");
    }

    /**
     * Retorna true se estiver rodando do emulador do Gennymotion.
     *
     * @return
     */
    public static boolean isEmuladorGenymotion() {
        return StringUtils.contains(StringUtils.toLowerCase(getDeviceModel()), "genymotion");
    }

    /**
     * Retorna true se for um aparelho especifico da empresa QA/Dev.
     *
     */
    public static boolean isDevelopmentDevice() {
        Context c = getContext();
        if (c == null) {
            return false;
        }
        // null or "" matches none of the ids below, giving false.
        String imei = getIMEI();

        // This second list is checked first and reads the IMEI again. An id found in either list
        // returns true.
        if (isDevelopmentDeviceLecheta()) {
            return true;
        }

        if ("357988021314328".equals(imei)) {// aparelho j2
            return true;
        }

        if ("356698031201222".equals(imei)) {
            return true;
        }

        if ("355031040408409".equals(imei)) { // aparelho A28
            return true;
        }

        if ("355357059826987".equals(imei)) {
            return true;
        }

        if ("352067051195264".equals(imei)) { // inombravel.
            return true;
        }

        if ("352067051195262".equals(imei)) { // inombravel tablet.
            return true;
        }

        if ("353201051264882".equals(imei)) { // inombravel tablet.
            return true;
        }

        if ("353323052720173".equals(imei)) { // tablet
            return true;
        }

        if ("358300050902859".equals(imei)) { // tablet
            return true;
        }

        if ("359324057742927".equals(imei)) { // tablet
            return true;
        }

        if ("356891052548866".equals(imei)) { // nexus
            return true;
        }

        if ("359028060110762".equals(imei) || "359028060110762/02".equals(imei)) { // tablet
            return true;
        }

        if ("358670080457466".equals(imei)) { // tablet
            return true;
        }

        if ("355481067000342".equals(imei)) {
            return true;
        }

        if ("357428050197542".equals(imei)) {
            return true;
        }

        if ("358670080457466".equals(imei) || "358671080457464".equals(imei)) {

            return true;
        }

        return false;
    }

    public static boolean isDevelopmentDeviceLecheta() {
        Context c = getContext();
        if (c == null) {
            return false;
        }

        String imei = getIMEI();

        if ("355031040408409".equals(imei)) { // aparelho A28
            return true;
        }
        if ("353918052397896".equals(imei)) { // aparelho Yd206
            return true;
        }
        if ("352136061415051".equals(imei)) {
            return true;
        }
        if ("355470061180044".equals(imei)) { // aparelho Lenovo A706
            return true;
        }
        if ("353627079386929".equals(imei)) { // aparelho Motorola RAZR
            return true;
        }
        return false;

    }

    public static void setOrientation(final Activity a, int orientation) {
        a.setRequestedOrientation(orientation);
    }

    public static void setFullScreen(Activity a) {

        // requestWindowFeature must run before the activity's content view is set, or Android
        // throws; call this before setContentView.
        a.requestWindowFeature(Window.FEATURE_NO_TITLE);
        a.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setDefaultErrorHandler() {
        LogUtil.log(">> setDefaultErrorHandler");
        // Replaces any earlier default handler and forwards to it after logging. Uncaught
        // exceptions on threads without their own handler are logged first.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Off the main thread, InterruptedIOException and its subclasses, such as
                // SocketTimeoutException, are dropped with no log at all.
                if (ex instanceof InterruptedIOException && thread != Looper.getMainLooper().getThread()) {
                    return;
                }

                LogUtil.logError(ex.getMessage(), ex);
                LogUtil.logExceptionToFile("DefaultErrorHandler", ex);
                LogUtil.logCrashlytics(ex);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                } else {
                    killProcess();
                }
            }
        });
    }

    /**
     * Imprime todas as activities[tasks] abertas da aplicacao.
     */
    public static void printActivityStack(String logTag) {

        Context c = getContext();
        if (c == null) {
            return;
        }
        ActivityStackUtils.printTasks(c, logTag);
    }

    /**
     * Mostra informacao da memoria.
     */
    public static void printMemoryInfo() {
        Context c = getContext();
        if (c == null) {
            return;
        }
        ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // The memory query above always runs; only the output depends on logging being on.
        if (LogUtil.isLogOn()) {
            LogUtil.logV(TAG, " memoryInfo.availMem " + memoryInfo.availMem + "\n");
            LogUtil.logV(TAG, " memoryInfo.lowMemory " + memoryInfo.lowMemory + "\n");
            LogUtil.logV(TAG, " memoryInfo.threshold " + memoryInfo.threshold + "\n");
        }
    }

    /**
     * Retorna o endereco para acessar 127.0.0.1 do emulador.
     *
     * @return 10.0.2.2
     *
     */
    public static String getLocalhostAddress() {
        return "10.0.2.2";
    }

    /**
     * Verifica se esta instalado um aplicativo a partir do nome do pacote
     * "packageInfo".
     *
     * @param packageInfo
     * @return
     */
    public static boolean isPackageAvailable(String packageInfo) {
        try {
            Context c = getContext();
            if (c == null) {
                return false;
            }
            // Only existence is tested and the result is discarded. NameNotFoundException means
            // the package is not installed.
            c.getPackageManager().getPackageInfo(packageInfo, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Exemplo: R.attr.menu_icon
     *
     * @param context
     * @param attr
     * @return
     */
    public static Drawable getDrawableAttr(Context context, int attr) {
        int[] attrs = new int[]{attr};
        TypedArray ta = context.obtainStyledAttributes(attrs);
        // null when the current theme does not define the attribute.
        Drawable drawable = ta.getDrawable(0);
        // The TypedArray must not be touched after recycle, so the drawable is read first.
        ta.recycle();
        return drawable;
    }

    public static boolean isAndroid3Honeycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isAndroid4ICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isAndroid5Lollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAndroid6Marshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroid7Nougat() {
        // N is API 24 (7.0), so any Android 7 device returns true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static Context getContext() {
        return BaseApplication.getInstance().getContext();
    }

    /**
     * Se o app estiver sendo mostrado na tela retorna true
     */
    public static boolean isAppOnTop() {
        Context c = getContext();
        if (c == null) {
            return false;
        }
        return ActivityStackUtils.isApplicationTaskOnTop(c);
    }

    public static boolean isAppOnBackground() {
        return !isAppOnTop();
    }

    /**
     * Verifica se ele vai ser executado na thread principal
     */
    public static boolean isMainThread(){
        // A thread without a Looper has myLooper() null, so it gets false.
        return (Looper.myLooper() == Looper.getMainLooper());
    }
}
