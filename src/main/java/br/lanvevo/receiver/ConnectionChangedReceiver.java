/*
 * Tracks whether the device's active network is Wi-Fi or some other type, and tells a delegate
 * only when that pair of flags changes. The constructor seeds the flags from AndroidUtils.
 * onReceive then rebuilds them from ConnectivityManager on each connectivity broadcast, compares
 * them with the stored pair, notifies, and stores the new pair. setDelegate stores the delegate
 * and also registers this receiver for CONNECTIVITY_ACTION. Passing null unregisters it, so
 * broadcasts arrive only while a non-null delegate is set.
 */
package br.lanvevo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.LogUtil;

public class ConnectionChangedReceiver extends BroadcastReceiver {
	private static final String TAG = ConnectionChangedReceiver.class.getSimpleName();

	/**
	 * Last reported state, compared against each broadcast. At most one of the two flags is true
	 * after any broadcast.
	 */
	boolean currentCel3gOn = false;
	boolean currentWifiOn = false;

	private ConnectionChangedReceiverDelegate connectionChangedReceiverDelegate;

	/**
	 * Static, so one switch controls the info logging of every instance.
	 */
	public static boolean LOG_ON = false;

	public interface ConnectionChangedReceiverDelegate {
		public void onConnectionChanged(boolean cel3gOn, boolean wifiOn);
	}

	public ConnectionChangedReceiver() {
		AndroidUtils.getContext();
		// Seeding from the current network means a first broadcast that only confirms the present
		// connection does not reach the delegate.
		currentCel3gOn = AndroidUtils.isNetworkAvailable3G();
		currentWifiOn = AndroidUtils.isNetworkAvailableWifi();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

			// A null active network means no connection, so both flags stay false. A network that
			// is still connecting already counts as connected.
			boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

			if (LOG_ON) {
				LogUtil.logI("ConnectMonitorReceiver", "_____");
				LogUtil.logI("ConnectMonitorReceiver", "NEW WAY: ");
				LogUtil.logI("ConnectMonitorReceiver", "isConnected: "
						+ String.valueOf(isConnected));
			}

			boolean cel3gOn = false;
			boolean wifiOn = false;
			// Any non-Wi-Fi type sets cel3gOn. Example: moving from Wi-Fi to mobile gives (cel3g
			// true, wifi false) against the stored (false, true), so a change is reported.
			if (isConnected) {
				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
					wifiOn = true;
				} else {
					cel3gOn = true;
				}
			}

			boolean connectionHasChanged = (currentWifiOn != wifiOn) || (currentCel3gOn != cel3gOn);

			if (connectionHasChanged) {
				// The delegate is called before the stored pair is updated. If it throws, the old
				// pair remains and the next identical broadcast reports again.
				onConnectionChanged(cel3gOn, wifiOn);

				currentWifiOn = wifiOn;
				currentCel3gOn = cel3gOn;
			}
		}
	}

	/**
	 * Protected so a subclass can react directly. With no delegate it does nothing.
	 */
	protected void onConnectionChanged(boolean cel3gOn, boolean wifiOn) {
		if (connectionChangedReceiverDelegate != null) {
			connectionChangedReceiverDelegate.onConnectionChanged(cel3gOn, wifiOn);
		}
	}

	public void setDelegate(Context context, ConnectionChangedReceiverDelegate delegate) {
		try {
			this.connectionChangedReceiverDelegate = delegate;
			if (delegate != null) {
				ConnectionChangedReceiver connectionMonitorReceiver = this;
				IntentFilter intentFilter = new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION);
				context.registerReceiver(connectionMonitorReceiver, intentFilter);
			}
			else {
				context.unregisterReceiver(this);
			}
		} catch (Exception e) {
			LogUtil.logError(TAG, "ConnectionMonitorReceiver: "
					+ e.getMessage());
		}
	}
}
