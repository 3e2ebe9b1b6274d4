// Stand-in for the Crashlytics SDK (not served): a plain kit that keeps nothing and reports nowhere.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable t) {
        Log.w(TAG, "logException", t);
    }

    public static void setUserIdentifier(String id) {
    }

    public static void setUserName(String name) {
    }

    public static void setUserEmail(String email) {
    }
}
