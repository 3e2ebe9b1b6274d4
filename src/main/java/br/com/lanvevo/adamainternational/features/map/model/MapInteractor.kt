/*
 * Runs the MapService map queries off the main thread and delivers their results on it as Singles.
 */
package br.com.lanvevo.adamainternational.features.map.model

import br.com.lanvevo.adamainternational.features.map.model.service.MapService

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class MapInteractor {

    fun loadPin(filter: FilterVO): Single<MapItemResponse> {
        return Single.fromCallable {
            // A null result from MapService.filter becomes an error Single carrying a bare
            // Exception. Subscribers must handle onError instead of expecting a null response.
            MapService.filter(filter) ?: throw Exception()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

        fun loadCity(latitude: String, longitude: String): Single<String> {
        return Single.fromCallable {
            MapService.loadCity(latitude, longitude)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
