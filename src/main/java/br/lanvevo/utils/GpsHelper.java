/*
 * Registers this object with the system LocationManager for the providers the mode selects and
 * passes every callback on to one listener given at start. Callers pair start with stop, and call
 * onDestroy to release it. start clears any earlier registration first, so calling it again swaps
 * the listener without doubling the updates.
 */
package br.lanvevo.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import br.lanvevo.gps.GPSMode;
import br.lanvevo.gps.GPSUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Atualizações de localização pelo LocationManager. GPS_PROVIDER/NETWORK_PROVIDER usam esse
 * provider; FUSION_LOCATION_PROVIDER usa GPS e rede juntos. Cada posição vai para o listener e
 * para GPSUtils.getLastLocation().
 */
public class GpsHelper implements LocationListener {

    private static final String TAG = "GpsHelper";
    private static final long MIN_TIME_MILLIS = 5000;
    /**
     * Updates come at most every five seconds, and a zero minimum distance means they are sent
     * even when the device has not moved.
     */
    private static final float MIN_DISTANCE_METERS = 0;

    private LocationManager locationManager;
    private final GPSMode mode;
    private LocationListener listener;

    public GpsHelper(Context context, GPSMode mode) {
        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        this.mode = mode != null ? mode : GPSMode.GPS_PROVIDER;
    }

    public void start(LocationListener listener) {
        stop();
        this.listener = listener;
        if (locationManager == null) {
            return;
        }
        List<String> providers = new ArrayList<String>();
        // Any mode except NETWORK_PROVIDER adds GPS and any mode except GPS_PROVIDER adds network,
        // which is how FUSION_LOCATION_PROVIDER ends up with both.
        if (mode != GPSMode.NETWORK_PROVIDER) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != GPSMode.GPS_PROVIDER) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        for (String provider : providers) {
            try {
                // Providers the device does not have are skipped instead of being requested.
                if (locationManager.getAllProviders().contains(provider)) {
                    // Callbacks run on the main thread, whichever thread called start.
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MILLIS, MIN_DISTANCE_METERS, this, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // A missing permission is only logged, and the loop still tries the next provider.
                Log.e(TAG, "Sem permissão de localização: " + e.getMessage());
            }
        }
    }

    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    public void onDestroy() {
        stop();
        listener = null;
        // With the manager gone, later start calls only store the listener and stop does nothing.
        locationManager = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The position is stored before forwarding, so it is kept even when no listener is set.
        GPSUtils.setLastLocation(location);
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (listener != null) {
            listener.onStatusChanged(provider, status, extras);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (listener != null) {
            listener.onProviderEnabled(provider);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (listener != null) {
            listener.onProviderDisabled(provider);
        }
    }
}
