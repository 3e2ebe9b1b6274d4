package br.lanvevo.livecom;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.TextView;

import br.lanvevo.livecom.domain.NotificationVO;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.receiver.LivecomNotificationReceiver;
import br.lanvevo.livecom.utils.LivecomDebug;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.FileInternalUtils;
import br.lanvevo.utils.FileUtils;
import br.lanvevo.utils.FontUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.NotificationUtil;
import br.lanvevo.utils.NumberUtils;
import br.lanvevo.utils.StringUtils;

import java.io.File;
import java.io.IOException;

/**
 * Static helpers of the Livecom module: its folders, system notifications, version text, font and log.
 */
public class Livecom {

	public static final String TAG = "livecom";

	/**
	 * File in the Livecom folder subDir ("fotos", "arquivos", "pdf", "videos", "grupos", "audio"...).
	 * The folder is the app's private external dir when there is one, else internal storage.
	 */
	public static File getFile(String subDir, String fileName) {
		return new File(FileUtils.getDir(AndroidUtils.getContext(), subDir), fileName);
	}

	/**
	 * File in the app's internal storage (not visible to other apps), e.g. cached user photos.
	 */
	public static File getPrivateFile(String subDir, String fileName) {
		return new File(FileInternalUtils.getDir(AndroidUtils.getContext(), subDir), fileName);
	}

	/**
	 * Copies file into the Livecom folder subDir and returns the copy. A file already in that
	 * folder is returned as is, created empty when missing. A different file with the same name is
	 * not overwritten: the copy gets a time prefix.
	 */
	public static File copyFileToLivecomFolder(File file, String subDir) throws IOException {
		File dest = getFile(subDir, file.getName());
		if (dest.getCanonicalPath().equals(file.getCanonicalPath())) {
			if (!dest.exists()) {
				dest.createNewFile();
			}
			return dest;
		}
		if (dest.exists()) {
			dest = getFile(subDir, System.currentTimeMillis() + "_" + file.getName());
		}
		FileUtils.copy(file, dest);
		return dest;
	}

	/**
	 * Path on disk of a file or MediaStore Uri; null when the provider gives none.
	 */
	public static String getAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		} catch (RuntimeException e) {
			LogUtil.logError(TAG, "getAbsolutePath: " + e.getMessage(), e);
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Version name of the app. */
	public static String getVersao(Activity activity) {
		return AndroidUtils.getAppVersionName();
	}

	/**
	 * Parent declared in the manifest for activity, or the app's main activity when none is.
	 */
	public static Intent getParentActivityIntent(Activity activity) {
		Intent intent = NavUtils.getParentActivityIntent(activity);
		if (intent == null) {
			intent = new Intent(activity, LivecomApplication.getInstance().getMainActivity());
		}
		return intent;
	}

	/**
	 * System notification for a push. A tap goes to LivecomNotificationReceiver with the
	 * notification under "notification".
	 */
	public static void createNotification(Context context, NotificationVO notification) {
		String titulo = StringUtils.isNotEmpty(notification.titleNot) ? notification.titleNot : context.getString(R.string.app_name);
		String texto = StringUtils.isNotEmpty(notification.subTitleNot) ? notification.subTitleNot : notification.texto;
		int id = notification.getNotificationId();

		Intent intent = new Intent(context, LivecomNotificationReceiver.class);
		intent.putExtra(NotificationVO.KEY, notification);
		intent.putExtra("notificationId", String.valueOf(id));
		notify(context, id, intent, titulo, texto, notification.badge);
	}

	/**
	 * System notification for a plain push. A tap cancels it and registers the click of pushId.
	 */
	public static void createNotification(Context context, String pushId, String titulo, String msg, int badge) {
		int id = NumberUtils.toInteger(pushId, 0);

		Intent intent = new Intent(context, LivecomNotificationReceiver.class);
		intent.putExtra("notificationId", String.valueOf(id));
		notify(context, id, intent, titulo, msg, badge);
	}

	private static void notify(Context context, int id, Intent intent, String titulo, String texto, int badge) {
		NotificationUtil.createChannel(context, NotificationUtil.PRIMARY_CHANNEL);
		// The id as request code keeps one PendingIntent, with its own extras, per notification.
		PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder b = new NotificationCompat.Builder(context, NotificationUtil.PRIMARY_CHANNEL)
				.setContentIntent(pi)
				.setContentTitle(titulo)
				.setContentText(texto)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(texto))
				.setSmallIcon(R.drawable.ic_notification)
				.setAutoCancel(true);
		if (badge > 0) {
			b.setNumber(badge);
		}
		NotificationManagerCompat.from(context).notify(id, b.build());
	}

	public static void log(String msg) {
		LogUtil.log(TAG, msg);
	}

	/** Logs and keeps msg in the in-app debug log (LivecomDebug, tag "livecom"). */
	public static void debug(String msg) {
		LogUtil.logI(TAG, msg);
		LivecomDebug.getInstance().log(TAG, msg);
	}

	/** Livecom title font (assets/fonts/SfUi-medium.otf); the default font stays if it is missing. */
	public static void setFont(TextView textView) {
		try {
			FontUtils.setFont(textView, "fonts/SfUi-medium.otf");
		} catch (Exception e) {
			LogUtil.logError(TAG, "setFont: " + e.getMessage(), e);
		}
	}
}
