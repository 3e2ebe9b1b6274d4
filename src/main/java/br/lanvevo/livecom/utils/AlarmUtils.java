/*
 * Schedules broadcast Intents through the system AlarmManager, either once at a given moment or
 * repeatedly from a start time. Each public method wraps the Intent in a broadcast PendingIntent
 * with request code 0 and FLAG_UPDATE_CURRENT. It then passes it to a private overload that reads
 * the Calendar's millisecond time and registers an RTC_WAKEUP alarm. Because the request code is
 * fixed, scheduling an Intent equal to one already scheduled replaces the earlier alarm and
 * updates its extras instead of adding a second one.
 */
package br.lanvevo.livecom.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmUtils {

    /**
     * Agenda uma intent depois de <b>segundos</b>.
     */
    public static void schedule(Context context, Intent itReceiver, int segundos) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, itReceiver,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The trigger is wall-clock now plus segundos: at time T ms, segundos = 30 gives T +
        // 30000. Zero or a negative value gives a time already passed, which AlarmManager delivers
        // at once.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, segundos);
        schedule(context, pendingIntent, calendar);
    }

    /**
     * Agenda uma intent em determinada hora.
     */
    public static void schedule(Context aCtx, Intent itReceiver, Calendar calendar) {
        PendingIntent pIntent = PendingIntent.getBroadcast(aCtx, 0, itReceiver,
                PendingIntent.FLAG_UPDATE_CURRENT);

        schedule(aCtx, pIntent, calendar);
    }

    private static void schedule(Context aCtx, PendingIntent pIntent, Calendar calendar) {

        AlarmManager alarmManager = (AlarmManager) aCtx.getSystemService(Context.ALARM_SERVICE);

        // Envia o alarme somente uma vez
        long timeInMillisCal = calendar.getTimeInMillis();

        // RTC_WAKEUP uses wall-clock time and wakes the device if it is asleep when that time
        // arrives.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillisCal, pIntent);
    }

    public static void scheduleRepeat(Context ctx, Intent itReceiver, Calendar calendar, long timeReatMillis) {
        PendingIntent pIntent = PendingIntent.getBroadcast(ctx, 0, itReceiver,
                PendingIntent.FLAG_UPDATE_CURRENT);

        scheduleRepeat(ctx, pIntent, calendar, timeReatMillis);
    }

    private static void scheduleRepeat(Context aCtx, PendingIntent pIntent, Calendar calendar, long timeRepeatMillis) {

        AlarmManager alarmManager = (AlarmManager) aCtx.getSystemService(Context.ALARM_SERVICE);

        // Envia o alarme periodicamente
        long timeInMillisCal = calendar.getTimeInMillis();

        // Inexact repeating lets the system shift each delivery to batch it with other alarms, so
        // timeRepeatMillis is a target interval rather than an exact one.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, timeInMillisCal, timeRepeatMillis, pIntent);
    }

}
