/*
 * Wraps two blocking LoginService update calls in RxJava Singles that run on the IO scheduler and
 * deliver their Boolean result on the Android main thread.
 */
package br.com.lanvevo.adamainternational.features.more.model

import br.com.lanvevo.adamainternational.common.model.domain.vo.MyCultures
import br.com.lanvevo.adamainternational.common.model.domain.vo.UserVO
import br.com.lanvevo.adamainternational.features.login.model.service.LoginService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class AlterUserInteractor {

    fun updateUser(user: UserVO): Single<Boolean> =
        Single.fromCallable {
            LoginService.doUpdate(user)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Uses the same threading as updateUser; the id and culture list pass to LoginService
     * unchanged, and any thrown exception reaches subscribers as onError.
     */
    fun updateUserCultures(id: Int, list: List<MyCultures>): Single<Boolean> =
        Single.fromCallable {
            LoginService.doUpdateCultures(id, list)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

}
