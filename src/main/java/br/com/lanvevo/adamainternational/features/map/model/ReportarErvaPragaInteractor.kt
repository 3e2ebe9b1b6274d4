/*
 * Saves a Resistencia report through MapService without blocking the main thread.
 */
package br.com.lanvevo.adamainternational.features.map.model

import br.com.lanvevo.adamainternational.features.map.model.service.MapService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class ReportarErvaPragaInteractor {

    /**
     * The save runs on the io scheduler only once the Single is subscribed, and its Boolean result
     * or error arrives on the Android main thread.
     */
    fun saveReport(report: Resistencia): Single<Boolean> {
        return Single.fromCallable { MapService.saveReport(report) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
