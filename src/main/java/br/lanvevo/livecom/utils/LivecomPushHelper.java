package br.lanvevo.livecom.utils;

import android.content.Context;
import android.util.Log;

import br.lanvevo.livecom.domain.service.LivecomService;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.ThreadUtils;

/**
 * Reports a click on a notification to LivecomService from a Runnable handed to ThreadUtils.start,
 * so the caller does not wait for the call.
 */
public class LivecomPushHelper {
	private static final String TAG = LivecomPushHelper.class.getSimpleName();

	public static void startTaskClicouNotificacao(final Context context, final String push_id, final String status) {
		try {

			// An empty push id sends nothing.
			if (!StringUtils.isNotEmpty(push_id)) {
				return;
			}

			ThreadUtils.start(new Runnable() {
				@Override
				public void run() {
					try {
						LivecomService.feedbackNotificacao(context, push_id, status);
					} catch (Exception e) {
						// Failures inside the Runnable are logged here, since they cannot reach
						// the outer catch.
						Log.e(TAG, e.getMessage(), e);
					}
				}
			});

		} catch (Exception e) {
			LogUtil.logError(e.getMessage(), e);
		}
	}
}
