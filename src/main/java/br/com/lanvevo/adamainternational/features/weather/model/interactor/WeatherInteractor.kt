/*
 * Gathers what the weather screens need. It reports permission, connectivity and location status
 * as an integer code. It runs the WeatherService calls as RxJava Singles that work on the IO
 * scheduler and deliver on the main thread. It turns cloud percentages and epoch-second timestamps
 * into display strings, and reads the device's last known coordinates. getLocation assigns lm and
 * registers the shared listeners. removeLocationUpdates relies on that and does nothing if
 * getLocation never ran.
 */
package br.com.lanvevo.adamainternational.features.weather.model.interactor

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.content.ContextCompat

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.features.weather.model.service.StationVO
import br.com.lanvevo.adamainternational.features.weather.model.service.UserClimaVO
import br.com.lanvevo.adamainternational.features.weather.model.service.WeatherService
import br.com.lanvevo.adamainternational.features.weather.model.service.WeatherWS

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WeatherInteractor {
    val locale: Locale = Locale.getDefault()
    /**
     * This is assigned only in getLocation, so removeLocationUpdates checks isInitialized before
     * using it.
     */
    lateinit var lm: LocationManager

    // The same two listeners are registered on every call, so a new request replaces the earlier
    // one instead of adding listeners; removeLocationUpdates releases them.
    private val locationListeners = arrayOf(LTRLocationListener(LocationManager.GPS_PROVIDER), LTRLocationListener(LocationManager.NETWORK_PROVIDER))

    // 0: ok, 1: location disabled, 2: no connection, 3: no location permission
    fun checkConnectionAndLocation(context: Context): Int {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        val location = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        // Permission is checked first, so code 3 wins even when the device is offline.
        // Location-disabled (1) is only reported once a connection exists.
        if (!checkPermissions(context)) {
            return 3
        }

        if (network != null && network.isConnected) {
            if (!location) {
                return 1
            }
        } else {
            return 2
        }

        return 0
    }

    fun doGetStations(vo: UserClimaVO): Single<List<StationVO>> {
        // fromCallable defers the service call until subscription, so each subscribe repeats the
        // request on an IO thread.
        return Single.fromCallable { WeatherService.doGetStations(vo) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun doGetStationsImage(vo: UserClimaVO): Single<String> {
        return Single.fromCallable { WeatherService.doGetStationsImage(vo) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun doGetWeather(latitude: Double, longitude: Double): Single<WeatherWS> {
        return Single.fromCallable {
            val result = WeatherService.doGetWeather(latitude, longitude)

            // A null result becomes an error, because a Single cannot emit null. Subscribers then
            // see onError instead.
            if (result != null) {
                result
            } else {
                throw Exception()
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun defineClouds(state: Int?, context: Context): String {
        return if (state != null) {
            // A value of 50 or below counts as low clouds and 51 or above as cloudy. A null state
            // gives an empty string.
            if (state <= 50) {
                context.getString(R.string.low_clouds)
            } else {
                context.getString(R.string.cloudy)
            }
        } else {
            ""
        }
    }

    fun convertDateTime(dt: Long?): String {
        val sdf = SimpleDateFormat("dd LLLL yyyy", locale)
        val netDate = if (dt != null) {
            // dt is in seconds, while Date expects milliseconds. For example, 60 becomes 60000. A
            // null dt stays null through let and yields an empty string.
            dt * 1000
        } else {
            null
        }?.let {
            Date(it)
        }

        return if (netDate != null) sdf.format(netDate) else ""
    }

    fun convertDateToDayNumber(dt: Long?): String {
        // Formats only the two-digit day of month, using the same seconds-to-milliseconds
        // conversion.
        val sdf = SimpleDateFormat("dd", locale)
        val netDate = if (dt != null) {
            dt * 1000
        } else {
            null
        }?.let {
            Date(it)
        }

        return if (netDate != null) sdf.format(netDate) else ""
    }

    fun convertDateToDayName(dt: Long?): String {
        // Formats the abbreviated weekday name in the default locale.
        val sdf = SimpleDateFormat("EEE", locale)
        val netDate = if (dt != null) {
            dt * 1000
        } else {
            null
        }?.let {
            Date(it)
        }

        return if (netDate != null) sdf.format(netDate) else ""
    }

    @SuppressLint("MissingPermission")
    fun getLocation(context: Context): DoubleArray {
        // Update requests ask for fixes at most every 1000 ms and after 10 m of movement.
        val INTERVAL: Long = (1000).toLong()
        val DISTANCE = (10).toFloat()
        // The array is returned as 0.0, 0.0 when permission is missing or no provider has a cached
        // fix.
        val latLong = DoubleArray(2)
        var lastLocation: Location?

        lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (checkPermissions(context)) {
            // The network provider is preferred. GPS updates are requested only if network has no
            // cached fix, or when network is disabled.
            if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, INTERVAL, DISTANCE, locationListeners[0])

                lastLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

                if (lastLocation == null) {
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL, DISTANCE, locationListeners[1])

                    lastLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                }

                // The coordinates come from getLastKnownLocation, not from the listeners. A
                // provider without a cached fix leaves the array at zero.
                if (lastLocation != null) {
                    latLong[0] = lastLocation.latitude
                    latLong[1] = lastLocation.longitude
                }
            } else {
                // With network disabled, only GPS is used, even if GPS is also disabled.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL, DISTANCE, locationListeners[1])

                if (lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                    latLong[0] = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER).latitude
                    latLong[1] = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER).longitude
                }
            }
        }

        return latLong
    }

    fun removeLocationUpdates() {
        if (::lm.isInitialized) {
            // Both listeners are removed, whether or not each was registered.
            locationListeners.forEach { lm.removeUpdates(it) }
        }
    }

    private fun checkPermissions(context: Context): Boolean {
        val permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)

        // Either fine or coarse permission is enough to proceed.
        return permission == PackageManager.PERMISSION_GRANTED || coarse == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Copies each delivered fix into its own Location. The provider callbacks are left empty.
     */
    class LTRLocationListener(provider: String) : LocationListener {
        val lastLocation = Location(provider)

        override fun onLocationChanged(location: Location?) {
            lastLocation.set(location)
        }

        override fun onProviderDisabled(provider: String?) {

        }

        override fun onProviderEnabled(provider: String?) {

        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

        }
    }
}
