package br.lanvevo.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Utilitários de GPS. Guarda a última localização recebida pelos helpers (getLastLocation).
 */
public class GPSUtils {

    // requestCode das configurações de localização (BaseActivity.onActivityResult testa 212).
    private static final int REQUEST_CODE_GPS_SETTINGS = 212;

    private static volatile Location lastLocation;

    /**
     * true se a localização do aparelho estiver ligada (provider GPS ou rede).
     */
    public static boolean testGPS(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Alerta para ligar o GPS; o botão ok abre as configurações de localização
     * (requestCode REQUEST_CODE_GPS_SETTINGS).
     */
    public static void showLigarGPSAlert(final Activity activity, int title, int msg, int ok) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(getIntentGpsSettings(), REQUEST_CODE_GPS_SETTINGS);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static Intent getIntentGpsSettings() {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * Localização mais recente conhecida pelo LocationManager (todos os providers), ou null
     * (também sem permissão).
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (lm != null) {
            for (String provider : lm.getProviders(true)) {
                try {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                } catch (SecurityException e) {
                    return null;
                }
            }
        }
        if (best != null) {
            setLastLocation(best);
        }
        return best;
    }

    /**
     * Última localização recebida por GpsHelper/GooglePlayServicesHelper (ou getLastKnownLocation).
     */
    public static Location getLastLocation() {
        return lastLocation;
    }

    public static void setLastLocation(Location location) {
        if (location != null) {
            lastLocation = location;
        }
    }

    /**
     * Coordenada em graus/minutos/segundos no formato racional do EXIF: "d/1,m/1,s/1000".
     */
    public static String convert(double coordinate) {
        coordinate = Math.abs(coordinate);
        int degrees = (int) coordinate;
        coordinate = (coordinate - degrees) * 60;
        int minutes = (int) coordinate;
        coordinate = (coordinate - minutes) * 60;
        int seconds = (int) Math.round(coordinate * 1000);
        return degrees + "/1," + minutes + "/1," + seconds + "/1000";
    }

    public static String latitudeRef(double latitude) {
        return latitude < 0 ? "S" : "N";
    }

    public static String longitudeRef(double longitude) {
        return longitude < 0 ? "W" : "E";
    }
}
