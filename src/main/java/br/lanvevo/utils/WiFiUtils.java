/*
 * Turns Wi-Fi on through the system WifiManager obtained from the given activity.
 */
package br.lanvevo.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

public class WiFiUtils {

	public static void turnOn(Activity context) {
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
		wm.setWifiEnabled(true);
	}
}
