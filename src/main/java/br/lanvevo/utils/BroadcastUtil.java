package br.lanvevo.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Calendar;

public class BroadcastUtil {

    private static final String TAG = BroadcastUtil.class.getSimpleName();

    /**
     * Agenda um broadcast para executar no horario informado.
     *
     * @param c
     * @param action
     * @param extras
     * @param timeMillis
     */
    public static void scheduleBroadcast(Context c, String action, Bundle extras, long timeMillis) {

        Log.d(TAG, "sendBroadcast: " + extras);

        Intent intent = new Intent(action);
        intent.putExtras(extras);

        scheduleBroadcast(c, intent, timeMillis);
    }

    public static void scheduleBroadcast(Context c, Intent intent, long timeMillis) {

        // obtem ou cria o PendingIntent
        PendingIntent p = PendingIntent.getBroadcast(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Calendar com a data atual
        Calendar c1 = Calendar.getInstance();
        // atribuímos a ele a data atual em milissegundos
        c1.setTimeInMillis(System.currentTimeMillis());

        // Cancelling that same PendingIntent drops an earlier alarm for a matching intent, so only
        // the newest time stays scheduled. timeMillis is wall-clock epoch time and may be
        // delivered late, since set() is inexact on newer Android versions.
        AlarmManager alarme = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

        // cancelar o alarme para evitar mais que uma instancia ao mesmo tempo
        alarme.cancel(p);

        // Agenda o alarme passando o tipo, o horario em milissegundos
        // e a instancia do pendingIntent.
        alarme.set(AlarmManager.RTC_WAKEUP, timeMillis, p);

    }

    /**
     * Envia um Broadcast.
     *
     * @param c
     * @param action
     * @param extras
     */
    public static void sendBroadcast(Context c, String action, Bundle extras) {

        Log.d(TAG, "sendBroadcast: " + extras);

        Intent intent = new Intent(action);
        intent.putExtras(extras);

        // Send the broadcast
        c.sendBroadcast(intent);
    }

    /**
     * Envia um broadcast.
     *
     * @param c
     * @param intent
     */
    public static void sendBroadcast(Context c, Intent intent) {

        Log.d(TAG, "sendBroadcast: " + intent.getAction());

        // Send the broadcast
        c.sendBroadcast(intent);
    }

    /**
     * Envia um LocalBroadcast.
     *
     * @param c
     * @param action
     * @param extras
     */
    public static void sendLocalBroadcast(Context c, String action, Bundle extras) {

        Log.d(TAG, "sendBroadcast: " + extras);

        // Reaches only receivers registered with LocalBroadcastManager in this process, not
        // manifest receivers or ones registered through Context.registerReceiver.
        Intent intent = new Intent(action);
        intent.putExtras(extras);

        // Send the broadcast
        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
    }

    /**
     * Envia um local broadcast.
     *
     * @param c
     * @param intent
     */
    public static void sendLocalBroadcast(Context c, Intent intent) {

        Log.d(TAG, "sendBroadcast: " + intent.getAction());

        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
    }
}
