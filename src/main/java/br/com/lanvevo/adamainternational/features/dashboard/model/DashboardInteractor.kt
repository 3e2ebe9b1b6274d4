/*
 * Wraps two blocking lookups in Singles: dashboard items from the app config, and subtype names
 * for a type and culture from the target database. Both run on the IO scheduler and deliver
 * results on the Android main thread. Nothing runs until subscription, and each subscription
 * repeats the lookup.
 */
package br.com.lanvevo.adamainternational.features.dashboard.model

import android.content.Context

import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.database.service.TargetDBService
import br.com.lanvevo.adamainternational.features.dashboard.model.domain.DashboardItem

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class DashboardInteractor {

    fun loadItens(context: Context?): Single<List<DashboardItem>> {
        return Single.fromCallable {
            // The context may be null and is passed on unchecked.
            AppConfig.loadDashboardItens(context)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun findSubtypesFromType(type: String, cultureName: String): Single<List<String>> {
        return Single.fromCallable {
            TargetDBService.findSubtypesFromType(type, cultureName)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
