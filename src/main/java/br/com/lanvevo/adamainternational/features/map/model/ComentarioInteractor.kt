/*
 * Wraps a remote like save and a local culture image lookup as Single results, running the work on
 * the IO scheduler and delivering on the Android main thread.
 */
package br.com.lanvevo.adamainternational.features.map.model

import br.com.lanvevo.adamainternational.common.model.domain.vo.ResponseVO
import br.com.lanvevo.adamainternational.database.service.CultureDBService
import br.com.lanvevo.adamainternational.features.map.model.service.MapService

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class ComentarioInteractor {

    fun saveLike(like: Like): Single<ResponseVO> {
        return Single
                .fromCallable {
                    val result = MapService.saveLike(like)
                    // A null service result becomes an error, so subscribers get onError instead
                    // of a null value.
                    result ?: throw Exception()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadImageFromId(idculture: Int): Single<String>{
        return Single.fromCallable {
            val cult = CultureDBService.findById(idculture)
            // An unknown id and a missing imgNormal both yield an empty string rather than an
            // error.
            if(cult.isNotEmpty()){
                val c = cult.first()
                return@fromCallable c.imgNormal ?: ""
            }
            return@fromCallable ""
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
