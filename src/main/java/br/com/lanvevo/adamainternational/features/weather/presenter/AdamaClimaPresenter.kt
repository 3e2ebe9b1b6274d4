/*
 * Wraps the user's credentials in UserClimaVO requests to the weather interactor and reports each
 * outcome through the callback. Each subscription is added to the compositeDisposable from
 * BasePresenter, so it can be disposed together with the presenter. Whatever threads the
 * interactor sets decide where the callback runs. Errors become one toast message.
 */
package br.com.lanvevo.adamainternational.features.weather.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.features.weather.model.interactor.WeatherInteractor
import br.com.lanvevo.adamainternational.features.weather.model.service.StationVO
import br.com.lanvevo.adamainternational.features.weather.model.service.UserClimaVO
import br.lanvevo.exception.DomainException
import io.reactivex.rxkotlin.subscribeBy

open class AdamaClimaPresenter (
        private val callback: AdamaClimaPresenterCallback,
        private val context: Context?,
        private val interactor: WeatherInteractor,
        val lifecycleOwner: LifecycleOwner
)  : BasePresenter() {

    /**
     * Receives results: loginSuccess gets the stations from getStations, and getImageSuccess gets
     * the image URL plus the title passed unchanged through getUrlClima.
     */
    interface AdamaClimaPresenterCallback {
        fun loginSuccess(stations: List<StationVO>)
        fun getImageSuccess(url: String, title: String)
        fun toastError(string: String)
    }

    fun getStations(user: String, pass: String) {
        val vo = UserClimaVO(
            user = user,
            pass = pass
        )
        compositeDisposable.add(
        interactor.doGetStations(vo)
            .subscribeBy(
                    onError = {
                        if (it is DomainException) {
                            // DomainException messages are already localized by the service and
                            // are shown as they are. A null message falls back to error_unknown.
                            callback.toastError(it.message ?: AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
                        } else {
                            // Any other failure, such as an IOException from the network, shows
                            // only the generic message and hides the cause.
                            callback.toastError(AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
                        }
                    },
                    onSuccess = { listStations ->
                        callback.loginSuccess(listStations)
                    }
            ))
    }

    /**
     * The option value goes into the radio field and stationName into station. The title is never
     * sent; it is only handed back on success.
     */
    fun getUrlClima(user: String, pass: String, stationName : String, option : String, title : String) {
        val vo = UserClimaVO(
            user = user,
            pass = pass,
            radio = option,
            station = stationName
        )
        compositeDisposable.add(
        interactor.doGetStationsImage(vo)
            .subscribeBy(
                onError = {
                    if (it is DomainException) {
                        callback.toastError(it.message ?: AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
                    } else {
                        callback.toastError(AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
                    }
                },
                onSuccess = { url ->
                    callback.getImageSuccess(url, title)
                }
            ))
    }
}
