package br.com.lanvevo.adamainternational.features.map.presenter

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.location.Location

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.features.map.model.FilterVO
import br.com.lanvevo.adamainternational.features.map.model.MapInteractor
import br.com.lanvevo.adamainternational.features.map.model.Resistencia
import br.lanvevo.exception.DomainException

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

open class MapPresenter(private val callback: MapViewCallback, private val context: Context?, private val interactor: MapInteractor, val lifecycleOwner: LifecycleOwner) : BasePresenter() {

    private val disposables = CompositeDisposable()

    init {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                disposables.clear()
            }
        })
    }

    interface MapViewCallback {
        fun error(idString: Int)
        fun returnCity(city : String)
        fun showItens(itens : List<Resistencia>)
    }

    fun loadCity(location: Location){
        // Coordinates go to the interactor as decimal strings produced by Double.toString.
        interactor.loadCity(location.latitude.toString(), location.longitude.toString())
                .subscribeBy(
                        onSuccess = {
                            callback.returnCity(it)
                        },
                        onError = {
                            if (it is DomainException)
                                callback.error(R.string.map_limit)
                            else callback.error(R.string.error_get_city)
                        }
                ).addTo(disposables)
    }

    fun loadAllPin(){
        // With no logged-in user the filter is sent with id -1.
        val idUser = UserService.user?.id ?: -1
        interactor.loadPin(FilterVO(idUsuario = idUser))
                .subscribeBy(
                        onSuccess = {
                            callback.showItens(it.resistencias)
                        },
                        onError = {
                            callback.error(R.string.error_get_city)
                        }
                ).addTo(disposables)
    }
}
