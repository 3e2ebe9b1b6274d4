/*
 * Posts notifications that open an activity or send a broadcast when tapped, and cancels them by
 * id. Every builder posts to PRIMARY_CHANNEL, so on Android 8 and later createChannel(context,
 * PRIMARY_CHANNEL) registers the channel these notifications go to. The same id serves as the
 * PendingIntent request code, the notification id passed to notify, and the key used to cancel.
 * Each notification is auto-cancelled when tapped.
 */
package br.lanvevo.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import br.lanvevo.BaseApplication;
import br.veltaren.utils.R;

public class NotificationUtil {
    /**
     * Built when the class loads from the application instance's tag, so
     * BaseApplication.getInstance() must be non-null before this class is first used.
     */
    private static final String TAG = BaseApplication.getInstance().getTag() +  "_notification";

    /**
     * Channel id passed to every builder in this class; a channel created under any other id is
     * not used by these methods.
     */
    public static final String PRIMARY_CHANNEL = "default";

    /**
     * Does nothing below API 26, which has no channels. The channel's visible name comes from
     * app_name, and VISIBILITY_PRIVATE hides the content on a secure lock screen.
     */
    public static void createChannel(Context context, String channel) {
        // para android 8+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel c = new NotificationChannel(channel, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            c.setLightColor(Color.BLUE);
            c.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(c);
        }
    }

    /**
     * A tap sends notifyIntent as a broadcast instead of starting an activity.
     */
    public static void createReceiver(Context context, int id, Intent notifyIntent, int icon, String titulo, String texto) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The PendingIntent to send the broadcast if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // With FLAG_UPDATE_CURRENT, a second call that uses the same id and an equivalent intent
        // updates the earlier PendingIntent's extras, and notify with that id replaces the visible
        // notification rather than adding another.
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, PRIMARY_CHANNEL)
                .setContentIntent(contentIntent)
                .setContentTitle(titulo)
                .setContentText(texto)
                .setSmallIcon(icon)
                .setAutoCancel(true);

        Notification n = b.build();
        mNotificationManager.notify(id, n);

        LogUtil.log(TAG, "Notification criada com sucesso");
    }

    public static void createActivity(Context context, int id, Intent notifyIntent, int icon, String titulo, String texto) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, PRIMARY_CHANNEL)
                .setContentIntent(contentIntent)
                .setContentTitle(titulo)
                .setContentText(texto)
                .setSmallIcon(icon)
                .setAutoCancel(true);

        Notification n = b.build();
        mNotificationManager.notify(id, n);

        LogUtil.log(TAG, "Notification criada com sucesso");
    }

    /**
     * The collapsed view shows smallText; once expanded, BigTextStyle shows the full bigtexto.
     */
    public static void bigSmallTextNotificationActivity(Context context, int id, Intent notifyIntent, int icon, String titulo, String bigtexto, String smallText) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, PRIMARY_CHANNEL)

                .setContentIntent(contentIntent)
                .setContentTitle(titulo)
                .setContentText(smallText)
                .setSmallIcon(icon)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigtexto));

        Notification n = b.build();
        mNotificationManager.notify(id, n);

        LogUtil.log(TAG, "Notification criada com sucesso");
    }

    /**
     * Passes the same text as both the collapsed line and the expanded body.
     */
    public static void bigTextNotificationActivity(Context context, int id, Intent notifyIntent, int icon, String titulo, String texto) {
        bigSmallTextNotificationActivity(context, id, notifyIntent, icon, titulo,  texto, texto);
    }

    /**
     * id must match the one given to notify; this removes the notification whether it came from a
     * receiver or an activity builder.
     */
    public static void cancell(Context context, int id) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(id);
    }

    public static void cancellAll(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancelAll();
    }


}
