package br.lanvevo.push;

import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.Pref;
import br.lanvevo.utils.StringUtils;

/**
 * Push configuration stored in Pref. init must run before any getter except getUrl, or
 * PushServer.get throws.
 */
public class PushServer {

    private static final String URL_DEFAULT_PUSH_SERVER = "https://push.pushserver.example";

    /**
     * Utilizar a url default do push server.
     */
    public static void init(String pushProject, String projectNumber){
        // Setting: the system property push.serverUrl points the app at another push server.
        init(System.getProperty("push.serverUrl", URL_DEFAULT_PUSH_SERVER), pushProject, projectNumber);
    }
    /**
     * Setar a url do push server.
     */
    public static void init(String url, String pushProject, String projectNumber) {
        setUrl(url);
        setPushProject(pushProject);
        setProjectNumber(projectNumber);
    }

    public static String getRegistrationId() {
        String regId = GCM.getPrefsRegistrationId();
        return regId;
    }

    /**
     * Every failure is caught and returns null. That includes the main-thread check, so a
     * main-thread call returns null rather than throwing. Returns an empty string when no id is
     * stored and there is no network.
     */
    public static String getRegistrationId(boolean force) throws Exception {
        try {
            if (AndroidUtils.isMainThread()) {
                throw new IllegalArgumentException("PushServer.getRegistrationId precisa ser chamado em uma Thread.");
            }

            String regId;
            if (force) {
                // Force ignores the cached id so GCM.register is always called.
                regId = "";
            } else {
                regId = GCM.getRegistrationId();
            }
            if (StringUtils.isEmpty(regId)) {
                if (!AndroidUtils.isNetworkAvailable()) return "";
                String projNumber = getProjectNumber();
                regId = GCM.register(projNumber);
            }
            return regId;
        } catch (Exception e) {
            LogUtil.logError(GCM.TAG, "PushServer.getRegistrationId error: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * - Verifica o registrationId e atualiza o push_server.
     * - Seta o novo usuário e se inscreve pra receber PUSH.
     */
    public static void subscribe(String pushUsuario) {
        subscribe(pushUsuario, false);
    }
    /**
     * Retira o device do push_server quando o usuário sai.
     */
    public static void unsubscribe(String apiKey) {
        // Runs on a new thread and quietly does nothing when offline.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (!AndroidUtils.isNetworkAvailable()) return;

                    String registrationId = getRegistrationId();
                    if (StringUtils.isNotEmpty(registrationId)) {
                        //Se tiver registration_id(senão ainda não foi resgistrado no GCM), retira do push_server.
                        PushIntentService.unregister(getUserLogin(), registrationId, apiKey);
                    }

                    // Salva a versão atual do App
                    if (registrationId != null) {
                        int appVersion = AndroidUtils.getAppVersionCode();
                        Pref.setInt("gcm_registration_id_appVersion", appVersion);
                    }
                } catch (Exception e) {
                    LogUtil.logError(GCM.TAG, "PushServer.unsubscribe error: " + e.getMessage(), e);
                }
            }
        }.start();
    }

    /**
     * - Verifica o registrationId e atualiza o push_server.
     * - Seta o novo usuário e se inscreve pra receber PUSH.
     */
    public static void subscribe(final String userLogin, final boolean forceUpdate) {
        subscribe(userLogin, forceUpdate,"");
    }
    public static void subscribe(final String userLogin, final boolean forceUpdate, final String autorization) {

        new Thread() {
            @Override
            public void run() {
                try {
                    if (!AndroidUtils.isNetworkAvailable()) return;

                    // Saved first, because later feedback reads the user from Pref.
                    setUserLogin(userLogin);

                    if(forceUpdate) {
                        //Força novo registration para registrar novamente no push_server
                        String projNumber = getProjectNumber();
                        String registrationId = GCM.register(projNumber);
                        PushIntentService.register(userLogin, registrationId, autorization);
                    }

                    String registrationId = getRegistrationId();

                    if (StringUtils.isNotEmpty(registrationId)) {
                        //Se tiver registration_id(senão ainda não foi resgistrado no GCM), Registra.
                        PushIntentService.register(userLogin, registrationId, autorization);
                    } else {
                        //Senão tiver registration_id e não registrou, pede pro GCM um novo registration_id
                        String projNumber = getProjectNumber();
                        // A null result reaches the worker, fails validation there and is only
                        // logged.
                        registrationId = GCM.register(projNumber);
                        PushIntentService.register(userLogin, registrationId, autorization);
                    }

                    // Salva a versão atual do App
                    if (registrationId != null) {
                        int appVersion = AndroidUtils.getAppVersionCode();
                        Pref.setInt("gcm_registration_id_appVersion", appVersion);
                    }
                } catch (Exception e) {
                    LogUtil.logError(GCM.TAG, "PushServer.subscribe error: " + e.getMessage(), e);
                }
            }
        }.start();
    }

    /**
     * A version that was never stored reads as 0, so the first check reports a change unless the
     * version code is 0.
     */
    public static boolean isAppVersionChanged() {
        boolean appVersionChanged = false;
        int registeredVersion = Pref.getInt("gcm_registration_id_appVersion", 0);
        int currentVersion = AndroidUtils.getAppVersionCode();
        if (registeredVersion != currentVersion) {
            appVersionChanged = true;
        }
        if (appVersionChanged) {
            LogUtil.log("<< getRegistrationId(): App version changed, from [" + registeredVersion + "] to [" + currentVersion + "]");
        }
        return appVersionChanged;
    }
    
    public static void pushReceived(PushNotificationVO pushVO) {
        // "1" marks received and "2" marks clicked in the feedback call.
        PushIntentService.feedbackPush(pushVO.pushId, "1");
    }
    public static void pushClicked(PushNotificationVO pushVO) {
        PushIntentService.feedbackPush(pushVO.pushId, "2");
    }

    /**
     * O projeto no push server.
     */
    private static void setPushProject(String pushProject) {
        Pref.setString("push_project", pushProject);
    }
    /**
     * O Project Number do FCM.
     */
    private static void setProjectNumber(String projectNumber) {
        Pref.setString("gcm_project_number", projectNumber);
    }
    /**
     * Ex: https://push.pushserver.example
     */
    public static void setUrl(String url) {
        Pref.setString("push_server_url", url);
    }
    public static String getUrl() {
        return get("push_server_url", URL_DEFAULT_PUSH_SERVER);
    }

    public static String getPushProject() {
        return get("push_project", "");
    }
    public static String getProjectNumber() {
        return get("gcm_project_number", "");
    }

    /**
     * Setar o usuário do push.
     */
    public static void setUserLogin(String userLogin) {
        Pref.setString("push_user_login", userLogin);
    }
    public static String getUserLogin() {
        return get("push_user_login", "");
    }
    /**
     * Throws when the value was never set and the default is empty: project, project number and
     * user login fail until they have been set (init sets the first two, "" when the app has no push).
     */
    public static String get(String param, String defaultValue) {
        String s = Pref.getString(param, null) != null ? Pref.getString(param, null) : defaultValue;
        if (Pref.getString(param, null) == null && StringUtils.isEmpty(s)) {
            throw new IllegalArgumentException("Chame o PushServer.init(...) no onCreate() do Application!");
        }
        return s;
    }
}
