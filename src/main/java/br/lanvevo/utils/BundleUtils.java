package br.lanvevo.utils;

import android.os.Bundle;

public class BundleUtils {

    /**
     * Logs every key and value of the bundle.
     */
    public static void print(String tag, Bundle bundle) {
        if (bundle == null) {
            LogUtil.log(tag, "Bundle: null");
            return;
        }
        for (String key : bundle.keySet()) {
            LogUtil.log(tag, "Bundle " + key + ": " + bundle.get(key));
        }
    }
}
