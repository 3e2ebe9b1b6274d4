/*
 * Answers questions about the app's own manifest, using the application instance as context. Each
 * lookup turns the PackageManager's NameNotFoundException into false or an empty string instead of
 * letting it escape.
 */
package br.lanvevo.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import br.lanvevo.BaseApplication;

/**
 * Reads the app's own AndroidManifest (through the PackageManager).
 */
public class ManifestHelper {

    private static Context getContext() {
        return BaseApplication.getInstance();
    }

    public static boolean isServiceDeclared(Class<?> service) {
        Context c = getContext();
        try {
            // Flags 0 asks for bare component info. Only whether the lookup throws matters here.
            c.getPackageManager().getServiceInfo(new ComponentName(c, service), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isReceiverDeclared(Class<?> receiver) {
        Context c = getContext();
        try {
            c.getPackageManager().getReceiverInfo(new ComponentName(c, receiver), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The application meta-data value as text. A missing key or an empty value gives "".
     */
    public static String getMetaDataString(String key) {
        Context c = getContext();
        try {
            // GET_META_DATA is needed, otherwise metaData is not filled in.
            ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            Object value = metaData != null ? metaData.get(key) : null;
            // Non-string values come back through toString, e.g. an integer 5 gives "5".
            return value != null ? value.toString() : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
