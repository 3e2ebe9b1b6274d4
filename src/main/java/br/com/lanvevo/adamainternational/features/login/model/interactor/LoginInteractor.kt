/*
 * Wraps the blocking login call in a Single that runs on the IO scheduler and delivers its result
 * on the Android main thread.
 */
package br.com.lanvevo.adamainternational.features.login.model.interactor

import br.com.lanvevo.adamainternational.features.login.model.service.LoginService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginInteractor {
    fun login(email: String): Single<Boolean> {
        // Nothing is sent until subscription, and any exception thrown by doLogin reaches
        // subscribers as onError.
        return Single.fromCallable {
            LoginService.doLogin(email)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }


}
