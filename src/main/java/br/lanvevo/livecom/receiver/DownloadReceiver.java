/*
 * Handles DownloadManager broadcasts. On a completed download it posts a notification with id 1
 * that opens the system downloads list when tapped. On a click of the download notification it
 * opens that list directly. A null intent or any other action does nothing.
 */
package br.lanvevo.livecom.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.NotificationUtil;

public class DownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();

			// Built before the branch and shared by both, so both paths lead to the same downloads
			// screen.
			Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
			int msg = R.string.msg_download_ok;
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				
				// Notifica e ao clicar abre a tela de Download
				NotificationUtil.createActivity(context, 1, i, R.drawable.ic_notification,context.getString(R.string.app_name), context.getString(msg));

			} else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
				// NEW_TASK is needed because the activity is started from a receiver context, not
				// from an activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}

		}
	}
}
