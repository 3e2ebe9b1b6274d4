package br.lanvevo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Type;

import br.lanvevo.BaseApplication;

/**
 * SharedPreferences of the app, named by BaseApplication.getPrefsKey().
 */
public class Pref {

    private static SharedPreferences getPrefs() {
        BaseApplication app = BaseApplication.getInstance();
        return app.getBaseContext().getSharedPreferences(app.getPrefsKey(), Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor edit() {
        return getPrefs().edit();
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public static void setString(String key, String value) {
        edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        edit().putInt(key, value).apply();
    }

    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        edit().putLong(key, value).apply();
    }

    /**
     * Reads an object saved with setJson; null when absent. With String.class the stored json is
     * returned as it is.
     */
    public static <T> T getJson(String key, Class<T> cls) {
        String json = getString(key);
        if (cls == String.class) {
            return cls.cast(json);
        }
        return JSONUtils.fromJSON(json, cls);
    }

    /**
     * For generic types (Gson TypeToken); callers cast the result.
     */
    public static Object getJson(String key, Type type) {
        return JSONUtils.fromJSON(getString(key), type);
    }

    /**
     * Saves the object as json; null removes the key.
     */
    public static void setJson(String key, Object value) {
        setString(key, value == null ? null : JSONUtils.toJSON(value));
    }
}
