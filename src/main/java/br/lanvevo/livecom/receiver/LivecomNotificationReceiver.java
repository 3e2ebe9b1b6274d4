/*
 * Handles taps on the app's notifications. When the intent carries a serialized NotificationVO or
 * Conversa, openApp cancels the matching notifications, reports the push click and picks a target.
 * If the app is running without a logged-in user, it re-broadcasts to the app. If it is running
 * with a post or conversation id, it opens PostActivity or ChatUserActivity. Otherwise it opens
 * LoginActivity on a cleared task. When neither extra is present, only the "notificationId" string
 * extra is cancelled and reported.
 */
package br.lanvevo.livecom.receiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.LoginActivity;
import br.lanvevo.livecom.activity.PostActivity;
import br.lanvevo.livecom.chat.activity.ChatUserActivity;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.domain.NotificationVO;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.utils.LivecomPushHelper;
import br.lanvevo.utils.ActivityStackUtils;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.NotificationUtil;
import br.lanvevo.utils.StringUtils;

/**
 * Broadcast que avisa a app um usuario clicou na notificacao.
 * Manda os dados da notificacao em uma activity.
 */
public class LivecomNotificationReceiver extends BroadcastReceiver {

	private static final String TAG = "gcm";

	public static final String ACTION = LivecomApplication.getInstance().getBuildId() + ".LivecomNotificationReceiver";

	public LivecomNotificationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent i) {

		// Logs the full extras at error level under the "gcm" tag.
		LogUtil.logError(TAG, "LivecomNotificationReceiver.onReceive: " + i.getExtras());

		NotificationVO notification = (NotificationVO) i.getSerializableExtra("notification");
		Conversa c = 	(Conversa) i.getSerializableExtra(Conversa.KEY);

		if (AndroidUtils.isDevelopmentDevice()) {
			LogUtil.logToFile(TAG, "Conversa: " + c + " vindo do push");
		}

		if (notification != null || c != null) {
			openApp(context,i,notification, c);

		} else {
			// Defaults to "0", so a missing extra cancels notification id 0 and reports push id
			// "0". A non-empty value must be a decimal integer because it goes through
			// Integer.parseInt.
			String notificationId = "0";
			if(i.getStringExtra("notificationId")!=null){
				notificationId = i.getStringExtra("notificationId");
			}

			// Cancela a notificacao e registra o clique
			if(StringUtils.isNotEmpty(notificationId)){
				NotificationUtil.cancell(context, Integer.parseInt(notificationId));
				startTaskClicouNotificacao(context, notificationId);
			}
		}
	}

	private void startTaskClicouNotificacao(Context context, String push_id) {
		LivecomPushHelper.startTaskClicouNotificacao(context, push_id, "2");
	}

	/**
	 * Abre a app. Logado e nao logado
	 */
	protected void openApp(Context context,Intent i, NotificationVO notification , Conversa conversa) {
		
		User user = LivecomApplication.getInstance().getUser_2();
		boolean isLogado = user != null;
		boolean isRunning = ActivityStackUtils.isApplicationTaskRunning(context);

		// Keys added below go into this bundle, which is what the started activity receives.
		Bundle bundle = i.getExtras();
		// Default target, used by the final branch when neither the running-app branches nor the
		// id checks apply.
		Class<? extends Activity> classe = LoginActivity.class;

		Long postId = null;
		Long conversaId = null;
		String pushId = null;

		if(conversa != null){
			bundle.putSerializable(Conversa.KEY, conversa);
			conversaId = conversa.getId();
			if (conversaId != null && conversaId > 0) {
				bundle.putLong("conversaId", conversaId);
				// The conversation id doubles as its notification id, narrowed from long to int.
				NotificationUtil.cancell(context, conversaId.intValue());
			}
		}

		if(notification != null){
			bundle.putSerializable("notification", notification);
			postId = notification.postId;
			if (postId != null && postId > 0) {
				bundle.putLong("postId", postId);
			}
			NotificationUtil.cancell(context, notification.getNotificationId());

			pushId = notification.getPushId();
			startTaskClicouNotificacao(context, pushId);
		}

		// Branch order sets priority. Running without a user wins first, then post, then chat.
		// Example: running, logged in, postId 5 and conversaId 7 opens PostActivity.
		boolean isPost = postId != null && postId > 0;
		boolean isChat = conversaId != null && conversaId > 0;
		if(isRunning && !isLogado){
			// Forwards the original extras to the running app as a broadcast instead of starting
			// an activity.
			Intent intent = new Intent("ACTION_BROADCAST_NEW_NOTIFICATION");
			intent.putExtras(i.getExtras());
			context.sendBroadcast(intent);
			
		}else if(isRunning && isPost) {
			classe = PostActivity.class;
			show(context, classe, bundle, false);
		}else if(isRunning && isChat){
			classe = ChatUserActivity.class;
			show(context, classe, bundle, false);
		}else{
			// Reached when the app is not running, or when it is running with a user but with no
			// positive post or conversation id. Either way LoginActivity opens with the back stack
			// cleared.
			show(context, classe, bundle, true);
		}
	}

	@SuppressLint("NewApi")
	private void show(Context context, Class<? extends Activity> classe, Bundle bundle, boolean forward) {
		// Abre a activity informada
		Intent intent = new Intent(context, classe);
		// NEW_TASK is needed because the activity is started from a receiver context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(forward) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// CLEAR_TASK exists only from API 11, so older devices get just CLEAR_TOP.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				/*
				 * then you will have only that activity in the root of the stack...
				 */
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
		}
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

}
