/*
 * Drives a weather screen by checking connection and location through the interactor, then either
 * reporting a problem to the callback or fetching weather for the device's coordinates. The view
 * implements WeatherPresenterCallback and receives every UI instruction, from hiding the layout at
 * the start to filling in day and week data on success. The fetch subscription is added to the
 * inherited compositeDisposable. The remaining methods pass date and cloud formatting straight to
 * the interactor.
 */
package br.com.lanvevo.adamainternational.features.weather.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context

import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.features.weather.model.interactor.WeatherInteractor
import br.com.lanvevo.adamainternational.features.weather.model.service.WeatherWS

import io.reactivex.rxkotlin.subscribeBy

open class WeatherPresenter(
        private val callback: WeatherPresenterCallback,
        private val context: Context?,
        private val interactor: WeatherInteractor, val lifecycleOwner: LifecycleOwner
) : BasePresenter() {

    /**
     * Returns false when the status sends the flow to an error or a permission check, and true
     * otherwise. With a null context the status is null, which falls into the else branch and
     * returns true without fetching anything.
     */
    fun init(): Boolean {
        // Hidden first so the layout only comes back through showLayout on a successful fetch.
        callback.hideLayout()
        val connectionStatus = context?.let { interactor.checkConnectionAndLocation(it) }

        return when {
            // Statuses 1 and 2 are forwarded unchanged as the error code, so the view must handle
            // these values as well as 4 from a failed fetch.
            connectionStatus == 1 || connectionStatus == 2 -> {
                callback.showError(connectionStatus)
                false
            }
            connectionStatus == 3 -> {
                context?.let { callback.checkPermissions(it) }
                false
            }
            else -> {
                // The coordinates are indexed, and elements 0 and 1 become the first and second
                // arguments of doGetWeather.
                val coordenades = context?.let { interactor.getLocation(it) }

                callback.showLoading()

                coordenades?.let {
                    // On error the view gets code 4 and loading is hidden. On success loading is
                    // hidden, the layout is shown, day 0 is filled in and then the week list.
                    interactor.doGetWeather(it[0], coordenades[1])
                            .subscribeBy(
                                    onError = {
                                        callback.showError(4)
                                        callback.hideLoading()
                                    },
                                    onSuccess = {
                                        callback.hideLoading()
                                        callback.showLayout()
                                        callback.setDayData(it, 0)
                                        callback.setWeekDays(it)
                                    }
                            ).also {
                                // Keeping the disposable in the presenter's composite lets it be
                                // disposed together with the presenter's other subscriptions.
                                compositeDisposable.add(it)
                            }
                }
                true
            }
        }
    }

    /**
     * Returns null without calling the interactor when no context is available.
     */
    fun defineClouds(clouds: Int?): String? {
        return context?.let { interactor.defineClouds(clouds, it) }
    }

    /**
     * This and the next two conversions need no context, unlike defineClouds, so they work even
     * when context is null.
     */
    fun convertDateTime(dt: Long?): String {
        return interactor.convertDateTime(dt)
    }

    fun convertDateToDayNumber(dt: Long?): String {
        return interactor.convertDateToDayNumber(dt)
    }

    fun convertDateToDayName(dt: Long?): String {
        return interactor.convertDateToDayName(dt)
    }

    interface WeatherPresenterCallback {

        fun checkPermissions(context: Context)

        fun setDayData(weather: WeatherWS, day: Int)

        fun setWeekDays(weather: WeatherWS)

        fun showLoading()

        fun hideLoading()

        fun showError(errorCode: Int)

        fun showLayout()

        fun hideLayout()

    }
}
