package br.lanvevo.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions (Android 6+; on older versions all are granted at install).
 */
public class PermissionUtils {

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True if fine and coarse location are granted.
     */
    public static boolean isGpsPermissionOk(Context context) {
        return checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * True if all permissions are granted; otherwise requests the missing ones (the answer comes in
     * the activity's onRequestPermissionsResult with requestCode) and returns false.
     */
    public static boolean validate(Activity activity, int requestCode, String... permissions) {
        String[] missing = getMissing(activity, permissions);
        if (missing.length == 0) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing, requestCode);
        return false;
    }

    /**
     * Same as validate(Activity...), answered in the fragment's onRequestPermissionsResult.
     */
    public static boolean validate(Fragment fragment, int requestCode, String... permissions) {
        String[] missing = getMissing(fragment.getContext(), permissions);
        if (missing.length == 0) {
            return true;
        }
        fragment.requestPermissions(missing, requestCode);
        return false;
    }

    /**
     * True if every requested permission was granted.
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static String[] getMissing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!checkPermission(context, p)) {
                missing.add(p);
            }
        }
        return missing.toArray(new String[0]);
    }
}
