/*
 * Reads the culture names linked to one target id off the main thread and delivers them back on
 * the main thread.
 */
package br.com.lanvevo.adamainternational.common.model.interactor

import br.com.lanvevo.adamainternational.database.database
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CultureInteractor {

    fun getTargetList(idTarget: Int): Single<List<String>> {
        // Nothing is queried until the Single is subscribed.
        return Single.fromCallable {
                    database.detailTargetDao().findAllCultures(idTarget)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
