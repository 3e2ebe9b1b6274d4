/*
 * Connects the map screen to MapInteractor: each method starts a request, registers it through
 * subscribeAwareBy with the presenter's compositeDisposable and lifecycleOwner, and reports the
 * outcome only through MapViewCallback. Failures are turned into string resource ids, so the view
 * never receives the throwable itself.
 */
package br.com.lanvevo.adamainternational.features.map.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.location.Location

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.features.map.model.FilterVO
import br.com.lanvevo.adamainternational.features.map.model.MapInteractor
import br.com.lanvevo.adamainternational.features.map.model.Resistencia
import br.lanvevo.exception.DomainException

import br.com.lanvevo.adamainternational.common.utils.subscribeAwareBy

open class MapPresenter(private val callback: MapViewCallback, private val context: Context?, private val interactor: MapInteractor, val lifecycleOwner: LifecycleOwner) : BasePresenter() {

    interface MapViewCallback {
        fun error(idString: Int)
        fun returnCity(city : String)
        fun showItens(itens : List<Resistencia>)
    }

    /**
     * Coordinates are sent as their Double text, so a latitude of 12.5 goes out as "12.5". A
     * DomainException error maps to R.string.map_limit, and any other error maps to
     * R.string.error_get_city.
     */
    fun loadCity(location: Location){
        interactor.loadCity(location.latitude.toString(), location.longitude.toString())
                .subscribeAwareBy(compositeDisposable, lifecycleOwner,
                        onSuccess = {
                            callback.returnCity(it)
                        },
                        onError = {
                            if (it is DomainException)
                                callback.error(R.string.map_limit)
                            else callback.error(R.string.error_get_city)
                        }
                )
    }

    /**
     * Only the resistencias list of the response reaches the view. Any failure reuses
     * R.string.error_get_city, with no separate case for DomainException.
     */
    fun loadAllPin(){
        // The value -1 is sent as idUsuario when UserService holds no user or the user's id is
        // null, so the request is still made.
        val idUser = UserService.user?.id ?: -1
        interactor.loadPin(FilterVO(idUsuario = idUser))
                .subscribeAwareBy(compositeDisposable, lifecycleOwner,
                        onSuccess = {
                            callback.showItens(it.resistencias)
                        },
                        onError = {
                            callback.error(R.string.error_get_city)
                        }
                )
    }
}
