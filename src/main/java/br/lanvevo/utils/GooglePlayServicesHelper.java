/*
 * Feeds location fixes to one caller listener, from the Play services fused provider when
 * available and otherwise from a GpsHelper. The constructor decides whether a client exists. start
 * stores the listener, then starts the fallback, requests updates on a connected client, or
 * connects and waits for onConnected. The started flag gates the asynchronous callbacks, and a
 * failed connection switches to the fallback. Every fix passes through onLocationChanged, which
 * caches it here and in GPSUtils before forwarding.
 */
package br.lanvevo.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import br.lanvevo.gps.GPSMode;
import br.lanvevo.gps.GPSUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Localização pelo fused provider do Google Play services (GoogleApiClient). Sem Play services
 * (ou se a conexão falhar), usa o LocationManager (GpsHelper com GPS e rede), para o app ainda
 * receber posição. Com useFusedLocationProvider false só conecta o GoogleApiClient.
 */
public class GooglePlayServicesHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    private static final String TAG = "GooglePlayServices";

    /**
     * Intervalo das atualizações (ms); vale para todos os helpers criados/iniciados depois.
     */
    public static long LOCATION_GPS_INTERVAL_MILLIS = 10000;
    /**
     * Enables the debug output of log.
     */
    public static boolean LOG_ON = false;

    /**
     * The application context, so no reference to the passed Activity is kept.
     */
    private final Context context;
    private final boolean useFusedLocationProvider;
    /**
     * Null when Play services is unavailable; start then goes straight to the fallback.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Created on the first fallback start, reused afterwards, cleared by onDestroy.
     */
    private GpsHelper fallback;
    private android.location.LocationListener listener;
    private Location lastLocation;
    /**
     * Set by start and cleared by stop; checked by onConnected and onConnectionFailed, which may
     * arrive after stop.
     */
    private boolean started;

    public GooglePlayServicesHelper(Activity activity, boolean useFusedLocationProvider) {
        this.context = activity.getApplicationContext();
        this.useFusedLocationProvider = useFusedLocationProvider;
        // Only SUCCESS builds a client; any other status leaves it null.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        } else {
            log("Google Play services indisponível, usando LocationManager");
        }
    }

    public void start(android.location.LocationListener listener) {
        this.listener = listener;
        started = true;
        if (googleApiClient == null) {
            startFallback();
        } else if (googleApiClient.isConnected()) {
            requestUpdates();
        } else if (!googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    public void stop() {
        started = false;
        // Updates can only be removed from a connected client. stop does not disconnect, so a
        // later start requests updates again at once.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        if (fallback != null) {
            fallback.stop();
        }
    }

    public void onDestroy() {
        stop();
        if (googleApiClient != null) {
            // Disconnecting after stop lets the update removal run while still connected.
            googleApiClient.disconnect();
        }
        if (fallback != null) {
            fallback.onDestroy();
            fallback = null;
        }
        listener = null;
    }

    /**
     * Última posição do fused provider, senão a última recebida (ou a de GPSUtils).
     */
    public Location getLastLocation() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            try {
                // May be null before any fix, or when there is no permission; the cached fix is
                // used then.
                Location l = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (l != null) {
                    return l;
                }
            } catch (SecurityException e) {
                log("getLastLocation sem permissão: " + e.getMessage());
            }
        }
        return lastLocation != null ? lastLocation : GPSUtils.getLastLocation();
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    @Override
    public void onConnected(Bundle bundle) {
        log("onConnected");
        // A connection that completes after stop requests nothing.
        if (started) {
            requestUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        log("onConnectionSuspended: " + cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        log("onConnectionFailed: " + result);
        // Switches to LocationManager only if updates are still wanted.
        if (started) {
            startFallback();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        log("onLocationChanged: " + location);
        if (location == null) {
            return;
        }
        lastLocation = location;
        // Shared cache, so GPSUtils.getLastLocation also sees fixes from this helper.
        GPSUtils.setLastLocation(location);
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private void requestUpdates() {
        // With the flag false, nothing is requested and the listener receives no fixes; the client
        // still connects and is exposed through getGoogleApiClient.
        if (!useFusedLocationProvider) {
            return;
        }
        // The interval is read at request time, so changing LOCATION_GPS_INTERVAL_MILLIS affects
        // later requests only; with the default 10000, fixes come at most every 10 s.
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(LOCATION_GPS_INTERVAL_MILLIS)
                .setFastestInterval(LOCATION_GPS_INTERVAL_MILLIS);
        try {
            // Without location permission this throws SecurityException, which is only logged.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this);
        } catch (SecurityException e) {
            log("requestLocationUpdates sem permissão: " + e.getMessage());
        }
    }

    private void startFallback() {
        if (!useFusedLocationProvider) {
            return;
        }
        if (fallback == null) {
            fallback = new GpsHelper(context, GPSMode.FUSION_LOCATION_PROVIDER);
        }
        // Routes fallback fixes through onLocationChanged, so they are cached and delivered like
        // fused ones; the status and provider callbacks are ignored.
        fallback.start(new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                GooglePlayServicesHelper.this.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        });
    }

    private static void log(String msg) {
        if (LOG_ON) {
            Log.d(TAG, msg);
        }
    }
}
