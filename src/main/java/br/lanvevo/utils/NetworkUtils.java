package br.lanvevo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when there is a connected network. A null context falls back to the application
     * context (AndroidUtils.isNetworkAvailable()).
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return AndroidUtils.isNetworkAvailable();
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
