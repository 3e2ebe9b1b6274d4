/*
 * Queues push-server calls from any caller and runs them on a JobIntentService worker. The static
 * register, unregister and feedbackPush methods pack user code, project and registration id into
 * Intent extras, plus an API key or a message id and type, and enqueue them under job id 90.
 * onHandleWork then routes each Intent by its boolean flags to the matching private method. That
 * method checks the extras and makes one HTTP POST to the URL stored by PushServer. Responses and
 * I/O errors are only logged.
 */
package br.lanvevo.push;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import br.lanvevo.BaseApplication;
import br.lanvevo.http.HttpHelper;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PushIntentService extends JobIntentService {

    /**
     * Enqueues a registration with an empty authorization, so the worker sends an empty
     * Authorization header.
     */
    static void register(String codUser, String registrationId) {
        register(codUser, registrationId,"");
    }
    /**
     * The project is read here, in the caller, from PushServer's stored settings; PushServer.get
     * throws IllegalArgumentException if it was never set, and then nothing is enqueued. codUser
     * and registrationId are not checked until the worker runs.
     */
    static void register(String codUser, String registrationId, String autorization) {
        String projeto = PushServer.getPushProject();

        log("> PushIntentService.register: " + projeto + "/" + codUser + ": " + registrationId);

        Context context = AndroidUtils.getContext();
        Intent intent = new Intent(context, PushIntentService.class);
        intent.putExtra("cod_user", codUser);
        intent.putExtra("projeto", projeto);
        intent.putExtra("registration_id", registrationId);
        intent.putExtra("api_key", autorization);
        // The register flag selects register(Intent) in onHandleWork; without it the Intent would
        // be treated as a push feedback.
        intent.putExtra("register", true);

        // Every enqueue in this class uses the same id 90, so all three kinds of work go to one
        // job queue and are handled one after another.
        int JOB_ID = 90;
        enqueueWork(context, PushIntentService.class, JOB_ID, intent);
    }

    static void unregister(String codUser, String registrationId, String autorization) {
        String projeto = PushServer.getPushProject();

        log("> PushIntentService.register: " + projeto + "/" + codUser + ": " + registrationId);

        Context context = AndroidUtils.getContext();
        Intent intent = new Intent(context, PushIntentService.class);
        intent.putExtra("cod_user", codUser);
        intent.putExtra("projeto", projeto);
        intent.putExtra("registration_id", registrationId);
        intent.putExtra("api_key",autorization);
        // Carries the unregister flag; onHandleWork checks it before register, so an Intent with
        // both flags is handled as an unregister.
        intent.putExtra("unregister", true);

        int JOB_ID = 90;
        enqueueWork(context, PushIntentService.class, JOB_ID, intent);
    }

    /**
     * Queues feedback for a push; tipo is the code chosen by PushServer, "1" for received and "2"
     * for clicked. An empty pushId is logged and dropped here, before any stored setting is read.
     */
    static void feedbackPush(String pushId, String tipo) {
        if (StringUtils.isEmpty(pushId)) {
            LogUtil.logError("feedbackPush, pushId vazio: " + pushId);
            return;
        }
        String projeto = PushServer.getPushProject();
        // User, project and registration id come from stored settings rather than parameters, so
        // the feedback is reported under whoever is logged in when the push arrives.
        String codUser = PushServer.getUserLogin();
        String registrationId = PushServer.getRegistrationId();

        log("> PushIntentService.onPushReceived: " + projeto + "/" + codUser + ": " + registrationId);

        Context context = AndroidUtils.getContext();
        Intent intent = new Intent(context, PushIntentService.class);
        intent.putExtra("cod_user", codUser);
        intent.putExtra("projeto", projeto);
        intent.putExtra("registration_id", registrationId);
        // No register or unregister flag is set, which is what sends this Intent down the feedback
        // branch.
        intent.putExtra("mensagemId", pushId);
        intent.putExtra("tipo", tipo);

        int JOB_ID = 90;
        enqueueWork(context, PushIntentService.class, JOB_ID, intent);
    }

    private Context getContext() {
        return this;
    }
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Any exception, including the IllegalArgumentException thrown by the checks in the
        // handlers, is caught and logged, so bad extras end that one work item and the queue
        // continues.
        try {
            boolean isRegister = intent.getBooleanExtra("register", false);
            boolean isUnregister = intent.getBooleanExtra("unregister", false);
            if(isUnregister){
                unregister(intent);
            } else if (isRegister) {
                register(intent);
            } else {
                feedbackPush(intent);
            }
        } catch (Exception e) {
            LogUtil.logError(e.getMessage(), e);
        }
    }

    /**
     * Posts the Unregister object as a JSON body, unlike the two form-style requests, so it sets
     * Content-Type explicitly; the apiKey extra is sent as Authorization without any check.
     */
    private void unregister(Intent intent){
        String url = PushServer.getUrl();

        String codUser = intent.getStringExtra("cod_user");
        String projeto = intent.getStringExtra("projeto");
        String registrationId = intent.getStringExtra("registration_id");
        String apiKey = intent.getStringExtra("api_key");

        if (StringUtils.isEmpty(codUser)) {
            throw new IllegalArgumentException("Invalid cod_user");
        }
        if (StringUtils.isEmpty(projeto)) {
            throw new IllegalArgumentException("Invalid projeto");
        }
        if (StringUtils.isEmpty(registrationId)) {
            throw new IllegalArgumentException("Invalid registration_id");
        }
        Unregister unregister = new Unregister();
        unregister.projectCode = projeto;
        unregister.userCode = codUser;
        unregister.registrationId = registrationId;

        try {
            log("Retirando device [" + codUser + "] do PushServer");

            HttpHelper httpHelper = new HttpHelper();
            httpHelper.addHeader("Authorization",apiKey);
            httpHelper.addHeader("Content-Type", "application/json");
            // Network failures surface as IOException and are logged below, not rethrown; the
            // server's reply is only logged, whatever it says.
            httpHelper.doPost(url+"/rest/push/unregister", JSONUtils.toJSON(unregister),"UTF-8");

            String json = httpHelper.getString();
            log("Resposta push_server:" + json);

        } catch (IOException e) {
            log("Erro Exemplo push_server:" + e.getMessage());
            log(e.toString());
        }
    }

    /**
     * Reports a push event as a form-style POST. pushId, user, project and registration id must be
     * non-empty, but tipo is sent even when null.
     */
    private void feedbackPush(Intent intent) {
        String url = PushServer.getUrl();

        String tipo = intent.getStringExtra("tipo");
        String codUser = intent.getStringExtra("cod_user");
        String projeto = intent.getStringExtra("projeto");
        String registrationId = intent.getStringExtra("registration_id");
        String pushId = intent.getStringExtra("mensagemId");

        if (StringUtils.isEmpty(pushId)) {
            throw new IllegalArgumentException("Invalid pushId");
        }
        if (StringUtils.isEmpty(codUser)) {
            throw new IllegalArgumentException("Invalid cod_user");
        }
        if (StringUtils.isEmpty(projeto)) {
            throw new IllegalArgumentException("Invalid projeto");
        }
        if (StringUtils.isEmpty(registrationId)) {
            throw new IllegalArgumentException("Invalid registration_id");
        }

        Map<String, String> payload = new HashMap<>();
        payload.put("form_name", "form");


        payload.put("projeto", projeto);
        payload.put("cod_user", codUser);
        payload.put("registration_id", registrationId);
        payload.put("tipo", tipo);
        payload.put("mensagemId", pushId);

        // Device fields are read at run time on the worker, not when the work was queued.
        payload.put("device_imei", AndroidUtils.getIMEI());
        payload.put("os", "android");
        payload.put("os_version", AndroidUtils.getVersaoOS());
        payload.put("app_version", AndroidUtils.getAppVersionName());
        payload.put("device_name", BaseApplication.getInstance().getDevicenName());
        payload.put("mode", "json");

        try {
            log("Feedback ("+ tipo + ") device [" + codUser + "] pro PushServer");

            HttpHelper httpHelper = new HttpHelper();
            // This request carries no Authorization header, unlike register and unregister.
            httpHelper.doPost(url + "/ws/recebeuPush.htm", payload);

            String json = httpHelper.getString();
            log("Resposta Feedback push_server:" + json);

        } catch (IOException e) {
            log("Erro Exemplo push_server:" + e.getMessage());
            log(e.toString());
        }
    }
    /**
     * Sends the same device payload as feedbackPush, minus tipo and mensagemId, with the API key
     * as Authorization, to the register endpoint.
     */
    private void register(Intent intent) {
        String url = PushServer.getUrl();

        String codUser = intent.getStringExtra("cod_user");
        String projeto = intent.getStringExtra("projeto");
        String registrationId = intent.getStringExtra("registration_id");
        String apiKey = intent.getStringExtra("api_key");

        if (StringUtils.isEmpty(codUser)) {
            throw new IllegalArgumentException("Invalid cod_user");
        }
        if (StringUtils.isEmpty(projeto)) {
            throw new IllegalArgumentException("Invalid projeto");
        }
        if (StringUtils.isEmpty(registrationId)) {
            throw new IllegalArgumentException("Invalid registration_id");
        }

        // For example, user "u1" in project "p" sends form_name=form, projeto=p, cod_user=u1,
        // registration_id, the device fields, os=android and mode=json.
        Map<String, String> payload = new HashMap<>();
        payload.put("form_name", "form");

        payload.put("projeto", projeto);
        payload.put("cod_user", codUser);
        payload.put("registration_id", registrationId);

        payload.put("device_imei", AndroidUtils.getIMEI());
        payload.put("os", "android");
        payload.put("os_version", AndroidUtils.getVersaoOS());
        payload.put("app_version", AndroidUtils.getAppVersionName());
        payload.put("device_name", BaseApplication.getInstance().getDevicenName());
        payload.put("mode", "json");

        try {
            log("Enviando device [" + codUser + "] pro PushServer");

            HttpHelper httpHelper = new HttpHelper();
            httpHelper.addHeader("Authorization",apiKey);
            httpHelper.doPost(url+"/ws/register.htm", payload);

            String json = httpHelper.getString();
            log("Resposta push_server:" + json);

        } catch (IOException e) {
            log("Erro Exemplo push_server:" + e.getMessage());
            log(e.toString());
        }
    }

    /**
     * Routes this class's log lines through GCM.log so they share that output.
     */
    private static void log(String s) {
        GCM.log(s);
    }
}
