/*
 * Loads map filter data on the io scheduler and delivers it on the main thread. One method reads
 * cultures from the local database, and the other fetches map pins from MapService for a FilterVO.
 */
package br.com.lanvevo.adamainternational.features.map.model

import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.database.service.CultureDBService
import br.com.lanvevo.adamainternational.features.map.model.service.MapService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FilterInteractor{

    fun getCultureList(): Single<List<Culture>> {
        return Single.fromCallable {
            var list =  CultureDBService.findAll()
            if(AppConfig.isArg()){
                // Argentina keeps only cultures 4, 5 and 6, which match the culture codes
                // ErvaPragaListInteractor handles for that country.
                list = list.filter { it.id == 4 || it.id == 5 || it.id == 6 }
            }
            list
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadPins(filter: FilterVO): Single<MapItemResponse> {
        return Single.fromCallable {
            // A null response is turned into a plain Exception, which the Single emits as an error
            // to the subscriber.
            val response = MapService.filter(filter) ?: throw Exception()// Tratar

            response

        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
