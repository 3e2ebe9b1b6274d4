/*
 * Wraps the blocking LivecomServiceV2 reads and writes of the user configuration in Singles that
 * run on the IO scheduler and deliver results on the Android main thread.
 */
package br.com.lanvevo.adamainternational.features.more.optionNotification

import br.lanvevo.livecom.domain.Configuration
import br.lanvevo.livecom.domain.service.LivecomServiceV2
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NotificationInteractor {


    fun getUserConfiguration(): Single<Configuration> {
        return Single.fromCallable {
            LivecomServiceV2.getUserConfiguration()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun updateUserConfiguration(checked: Boolean): Single<Unit> {
        return Single.fromCallable {
            LivecomServiceV2.updateUserConfiguration(
                "PREF_NOTIFICACOES_MURAL", checked
            )
            // Unit is returned because fromCallable needs a non-null result to emit.
            Unit
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    }

}
