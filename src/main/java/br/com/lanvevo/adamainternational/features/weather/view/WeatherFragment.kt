/*
 * Shows a six-day weather forecast in a tab and acts as the view callback for WeatherPresenter.
 * The presenter is created lazily with this fragment, its context and the same interactor the
 * fragment holds. The fragment toggles the loading dialog, the weather and error layouts and the
 * permission request, and renders a WeatherWS through setDayData and setWeekDays. setDayData
 * stores the forecast and the selected day index so the arrow buttons can step between days 0 to
 * 5, while setWeekDays fills six fixed summary slots. Location updates on the shared interactor
 * are removed when the fragment is destroyed.
 */
package br.com.lanvevo.adamainternational.features.weather.view

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.fragments.BaseFragment
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.weather.model.interactor.WeatherInteractor
import br.com.lanvevo.adamainternational.features.weather.model.service.WeatherWS
import br.com.lanvevo.adamainternational.features.weather.presenter.WeatherPresenter
import br.lanvevo.gps.GPSUtils

import kotlinx.android.synthetic.main.fragment_weather.*

import org.jetbrains.anko.support.v4.indeterminateProgressDialog
import org.jetbrains.anko.support.v4.startActivity

import kotlin.math.ceil
import kotlin.math.floor

class WeatherFragment: BaseFragment(), WeatherPresenter.WeatherPresenterCallback {

    private lateinit var progressLoading: ProgressDialog
    /**
     * Assigned only by setDayData; the arrow listeners read it, so they rely on a forecast having
     * been shown first.
     */
    lateinit var weatherWS: WeatherWS
    /**
     * Index of the day in the detail area, kept within 0..5 because setDayData ignores any other
     * value.
     */
    var currentDay = 0

    /**
     * The same instance is passed to the presenter, so onDestroy stops the location updates the
     * presenter's work uses.
     */
    private val interactor = WeatherInteractor()

    /**
     * Lazy, so construction waits until first use, when the fragment's context can be read.
     */
    private val presenter: WeatherPresenter by lazy {
        WeatherPresenter(this, context, interactor, this)
    }

    /**
     * Tab title and the two tab icons that BaseFragment requires.
     */
    override val title: Int = R.string.weather

    override val tabImageSelected: Int = R.drawable.ic_action_tempo_selected

    override val tabImageUnselected: Int = R.drawable.ic_action_tempo

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_weather, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The detail button is made visible only when this flag is set; otherwise it keeps the
        // layout's own visibility.
        if (AppConfig.bool(R.bool.has_detail_weather)) {
            buttonAccess.visibility = View.VISIBLE
        }

        // Arrows pass currentDay plus or minus one without checking; for example, left on day 0
        // calls setDayData with -1, which changes nothing.
        imgLeft.setOnClickListener {
            setDayData(weatherWS, currentDay - 1)
        }
        imgRight.setOnClickListener {
            setDayData(weatherWS, currentDay + 1)
        }
        buttonAccess.setOnClickListener {
            startActivity<LoginAdamaClimaActivity>()
        }
    }

    override fun onDestroy() {
        // showLoading may never have run, so the lateinit dialog is checked before use to avoid an
        // uninitialized-property exception.
        if (::progressLoading.isInitialized && progressLoading.isShowing) {
            progressLoading.dismiss()
        }
        // Stops the interactor's location updates so none arrive after the fragment is gone.
        interactor.removeLocationUpdates()
        super.onDestroy()
        onDetach()
    }

    override fun showLoading() {
        // Each call builds a new dialog and replaces the reference, so hideLoading dismisses only
        // the most recent one.
        progressLoading = indeterminateProgressDialog(
            message = R.string.searching_weather_data,
            title = R.string.please_wait
        )

        // Not cancelable, so it stays on screen until hideLoading dismisses it.
        progressLoading.setCancelable(false)
        progressLoading.show()
    }

    override fun hideLoading() {
        // Relies on showLoading having run first, since progressLoading is lateinit and is not
        // checked here.
        if (progressLoading.isShowing) {
            progressLoading.dismiss()
        }
    }

    override fun hideLayout() {
        weatherLayout.visibility = View.GONE
    }

    override fun checkPermissions(context: Context) {
        // Request code 0 is the value onRequestPermissionsResult checks for.
        val REQUEST_RESULT = 0

        // Asks only when neither fine nor coarse location is granted; having either one is treated
        // as enough, and then only a log line is written.
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) &&
            (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_RESULT)
        }
        else {
            Log.e("DB", "PERMISSION GRANTED")
        }
    }

    /**
     * Codes used: 1 GPS, 2 network, 3 permission, 4 weather data. Any other code leaves txtError
     * unchanged but still swaps the layouts below.
     */
    override fun showError(errorCode: Int) {
        when (errorCode) {
            1 -> {
                txtError.setText(R.string.error_gps)
                // The two branches build the same dialog; AppConfig.isBra only chooses which title
                // and message strings are shown.
                if (AppConfig.isBra()) {
                    val alertDialogBuilder = AlertDialog.Builder(activity)

                    alertDialogBuilder.setTitle(R.string.gps_dialog_title).setMessage(R.string.gps_dialog_msg).setCancelable(true)
                        .setPositiveButton(R.string.gps_dialog_ok) { _, _ ->
                            val callGPSSettingIntent = GPSUtils.getIntentGpsSettings()
                            // Opens the settings intent from GPSUtils with request code 212; the
                            // cancel button just closes the dialog.
                            startActivityForResult(callGPSSettingIntent, 212)
                        }.setNegativeButton(R.string.cancelar) { _, _ -> }

                    val alert = alertDialogBuilder.create()
                    alert.show()
                } else {
                    val alertDialogBuilder = AlertDialog.Builder(activity)

                    alertDialogBuilder.setTitle(R.string.gps).setMessage(R.string.gps_message).setCancelable(true)
                        .setPositiveButton(R.string.gps_dialog_ok) { _, _ ->
                            val callGPSSettingIntent = GPSUtils.getIntentGpsSettings()
                            startActivityForResult(callGPSSettingIntent, 212)
                        }.setNegativeButton(R.string.cancelar) { _, _ -> }

                    val alert = alertDialogBuilder.create()
                    alert.show()
                }
            }
            2 -> txtError.setText(R.string.error_network)
            3 -> txtError.setText(R.string.error_permission)
            4 -> txtError.setText(R.string.error_weather)
        }

        // For every code the forecast is hidden and the error area shown; showLayout reverses
        // this.
        weatherLayout.visibility = View.GONE
        errorLayout.visibility = View.VISIBLE
    }

    override fun showLayout() {
        weatherLayout.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
    }

    override fun setDayData(w: WeatherWS, day: Int) {
        // The range matches the six forecast days; an index outside it returns without touching
        // the stored state or the views.
        if (day in 0..5) {
            // Stored so the arrow listeners can move to the neighbouring day of this same
            // forecast.
            weatherWS = w
            currentDay = day

            txtCity.text = getString(R.string.previsao, w.city?.name)
            txtCloud.text = w.run {
                presenter.defineClouds(list?.get(day)?.clouds)
            }
            txtWind.text = getString(R.string.wind_measure, w.run {
                list?.get(day)?.speed.toString()
            })
            txtMoisture.text = getString(R.string.moisture_measure, w.run {
                list?.get(day)?.humidity.toString()
            })
            txtPressure.text = getString(R.string.pressure_measure, w.run {
                list?.get(day)?.pressure.toString()
            })
            // Maximum is rounded up and minimum rounded down, with 99.0 used when the value is
            // missing; for example 27.2 shows 28 and 14.8 shows 14.
            txtMaxTemp.text = getString(R.string.temperature_measure, (w.run {
                list?.get(day)?.temp?.max
            }
                ?: 99.0).let { ceil(it).toInt() }.toString())
            txtMinTemp.text = getString(R.string.temperature_measure, (w.run {
                list?.get(day)?.temp?.min
            }
                ?: 99.0).let { floor(it).toInt()}.toString())
            // Uses only the first weather condition of the day, with its first letter capitalized.
            txtDescription.text = w.run {
                list?.get(day)?.weather?.get(0)?.description
            }.toString().capitalize()
            txtDate.text = presenter.convertDateTime(w.run {
                list?.get(day)?.dt
            })


            // The main image changes only when the icon code is present and known to getImageIcon;
            // otherwise the previous image stays.
            w.run {
                list?.get(day)?.weather?.get(0)?.icon
            }?.let {
                getImageIcon(it)
            }?.let {
                imgMain.setImageResource(it)
            }
        }
    }

    /**
     * Maps an icon code to a large drawable; codes that differ only in their last character share
     * one drawable, and unknown codes give null.
     */
    fun getImageIcon(code: String): Int? {
        return when (code) {
            "01d" -> R.drawable.clear_skies
            "01n" -> R.drawable.clear_skies
            "02d" -> R.drawable.few_clouds
            "02n" -> R.drawable.few_clouds
            "03d" -> R.drawable.cloudy
            "03n" -> R.drawable.cloudy
            "04d" -> R.drawable.scattered_clouds
            "04n" -> R.drawable.scattered_clouds
            "09d" -> R.drawable.heavy_rain
            "09n" -> R.drawable.heavy_rain
            "10d" -> R.drawable.rain
            "10n" -> R.drawable.rain
            "11d" -> R.drawable.storm
            "11n" -> R.drawable.storm
            "13d" -> R.drawable.snow
            "13n" -> R.drawable.snow
            "50d" -> R.drawable.mist
            "50n" -> R.drawable.mist
            else -> null
        }
    }

    /**
     * Same code mapping as getImageIcon, but to the small icons used in the week row by
     * setWeekDays.
     */
    fun getSmallImageIcon(code: String): Int? {
        return when (code) {
            "01d" -> R.drawable.ic_clear_skies
            "01n" -> R.drawable.ic_clear_skies
            "02d" -> R.drawable.ic_few_clouds
            "02n" -> R.drawable.ic_few_clouds
            "03d" -> R.drawable.ic_cloudy
            "03n" -> R.drawable.ic_cloudy
            "04d" -> R.drawable.ic_scattered_clouds
            "04n" -> R.drawable.ic_scattered_clouds
            "09d" -> R.drawable.ic_heavy_rain
            "09n" -> R.drawable.ic_heavy_rain
            "10d" -> R.drawable.ic_rain
            "10n" -> R.drawable.ic_rain
            "11d" -> R.drawable.ic_storm
            "11n" -> R.drawable.ic_storm
            "13d" -> R.drawable.ic_snow
            "13n" -> R.drawable.ic_snow
            "50d" -> R.drawable.ic_mist
            "50n" -> R.drawable.ic_mist
            else -> null
        }
    }

    /**
     * Only picks the unit suffix; temperatures are not converted here.
     */
    fun getDegree() = if (AppConfig.isUSA()) "°F" else "°C"

    /**
     * Walks the forecast list with counter choosing the slot. Counter rises only inside branches 0
     * to 5, so from the seventh entry on nothing matches and later entries are skipped; with fewer
     * than six entries the remaining slots keep their old content.
     */
    override fun setWeekDays(weather: WeatherWS) {
        weather.run {
            list
        }?.let { daysList ->
            var counter = 0
            daysList.forEach {
                // Same rounding and 99.0 fallback as setDayData, plus the unit suffix; for example
                // max 27.2 becomes "28°C" when AppConfig.isUSA is false.
                val vMax = (ceil(it.run { temp.max ?: 99.0 }).toInt().toString() + getDegree())
                val vMin = (floor(it.run { temp.min ?: 99.0 }).toInt().toString() + getDegree())
                when (counter) {
                    0 -> {
                        // Day number and day name both come from the entry's dt, formatted by the
                        // presenter.
                        txtFirstDayNumber.text = presenter.convertDateToDayNumber(it.run { dt })
                        txtFirstDayName.text = presenter.convertDateToDayName(it.run { dt })
                        txtFirstMax.text = vMax
                        txtFirstMin.text = vMin
                        // Only the first condition's icon is used; an unknown or missing code
                        // leaves the slot's image as it was.
                        it.weather[0].icon?.let {iconCode ->
                            getSmallImageIcon(iconCode)
                        }?.let {iconResource ->
                            imgFirstIcon.setImageResource(iconResource)
                        }
                        counter++
                    }
                    1 -> {
                        txtSecondDayNumber.text = presenter.convertDateToDayNumber(it.run { dt })
                        txtSecondDayName.text = presenter.convertDateToDayName(it.run { dt })
                        txtSecondMax.text = vMax
                        txtSecondMin.text = vMin
                        it.weather[0].icon?.let {iconCode ->
                            getSmallImageIcon(iconCode)
                        }?.let {iconResource ->
                            imgSecondIcon.setImageResource(iconResource)
                        }
                        counter++
                    }
                    2 -> {
                        txtThirdDayNumber.text = presenter.convertDateToDayNumber(it.run { dt })
                        txtThirdDayName.text = presenter.convertDateToDayName(it.run { dt })
                        txtThirdMax.text = vMax
                        txtThirdMin.text = vMin
                        it.weather[0].icon?.let {iconCode ->
                            getSmallImageIcon(iconCode)
                        }?.let {iconResource ->
                            imgThirdIcon.setImageResource(iconResource)
                        }
                        counter++
                    }
                    3 -> {
                        txtFourthDayNumber.text = presenter.convertDateToDayNumber(it.run { dt })
                        txtFourthDayName.text = presenter.convertDateToDayName(it.run { dt })
                        txtFourthMax.text = vMax
                        txtFourthMin.text = vMin
                        it.weather[0].icon?.let {iconCode ->
                            getSmallImageIcon(iconCode)
                        }?.let {iconResource ->
                            imgFourthIcon.setImageResource(iconResource)
                        }
                        counter++
                    }
                    4 -> {
                        txtFifthDayNumber.text = presenter.convertDateToDayNumber(it.run { dt })
                        txtFifthDayName.text = presenter.convertDateToDayName(it.run { dt })
                        txtFifthMax.text = vMax
                        txtFifthMin.text = vMin
                        it.weather[0].icon?.let {iconCode ->
                            getSmallImageIcon(iconCode)
                        }?.let {iconResource ->
                            imgFifthIcon.setImageResource(iconResource)
                        }
                        counter++
                    }
                    5 -> {
                        txtSixthDayNumber.text = presenter.convertDateToDayNumber(it.run { dt })
                        txtSixthDayName.text = presenter.convertDateToDayName(it.run { dt })
                        txtSixthMax.text = vMax
                        txtSixthMin.text = vMin
                        it.weather[0].icon?.let {iconCode ->
                            getSmallImageIcon(iconCode)
                        }?.let {iconResource ->
                            imgSixthIcon.setImageResource(iconResource)
                        }
                        counter++
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Code 0 matches checkPermissions; granting either location permission restarts the
        // presenter, and refusing both shows error 3.
        if (requestCode == 0) {
            if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
                presenter.init()
            }
            else {
                showError(3)
            }
        }
    }

    /**
     * Reloading simply reruns the presenter's init, the same call made after permission is
     * granted.
     */
    override fun reloadFragment() {
        presenter.init()
    }

}
