/*
 * Reads all stored cultures through CultureDBService and narrows them with
 * UserService.getUserCultures. When AppConfig.isArg() is true, it then keeps only ids 4, 5 and 6.
 * The work runs on the io scheduler, and the list arrives on the main thread.
 */
package br.com.lanvevo.adamainternational.features.map.model

import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.database.service.CultureDBService

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ListCulturesInteractor {

    fun loadCultures(): Single<List<Culture>> {
        return Single.fromCallable {
            var list = UserService.getUserCultures(CultureDBService.findAll())
            if(AppConfig.isArg()) {
                // Kotlin filter keeps the original order of the remaining cultures.
                list = list.filter { it.id == 4 || it.id == 5 || it.id == 6 }
            }
            return@fromCallable list
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
