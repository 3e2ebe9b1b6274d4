package br.lanvevo.push;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GCMGooglePlayServicesUtil {
	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	public static boolean checkPlayServices(Activity a) {
		return checkPlayServices(a, true);
	}

	public static boolean checkPlayServices(Activity a, boolean showError) {
		// Any result other than SUCCESS returns false. The dialog is shown only for
		// user-recoverable errors and only when showError is true.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(a);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
				if (showError) {
					// The request code is passed through to the dialog for the activity's result
					// callback.
					GooglePlayServicesUtil.getErrorDialog(resultCode, a, PLAY_SERVICES_RESOLUTION_REQUEST).show();
				}
			} else {
				return false;
			}
			return false;
		}
		return true;
	}
}
