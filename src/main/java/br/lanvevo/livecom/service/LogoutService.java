/*
 * Runs a user logout as background work. start packs the login and the exit flag into an intent
 * and enqueues it under job id 3. onHandleWork reads them back and calls LivecomServiceV2.logout,
 * and any exception is logged rather than rethrown.
 */
package br.lanvevo.livecom.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.utils.LogUtil;

public class LogoutService extends JobIntentService {

    private String login;
    private boolean sair;

    public static void start(Context c,String login, boolean sair) {
        Intent i = new Intent(c, LogoutService.class);
        i.putExtra("login", login);
        i.putExtra("sair", sair);
        enqueueWork(c, LogoutService.class, 3, i);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        login = intent.getStringExtra("login");
        // A missing "sair" extra reads as false.
        sair = intent.getBooleanExtra("sair",false);

        try {
			LivecomServiceV2.logout(login, sair);
			LogUtil.log("LogoutService << logout OK: "+login);
        } catch (Exception e) {
			LogUtil.logError(e.getMessage(), e);
        }
    }

}
