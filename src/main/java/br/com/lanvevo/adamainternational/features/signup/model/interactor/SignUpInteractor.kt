/*
 * Wraps the blocking sign-up and dashboard-item loading calls in RxJava Singles that run on the IO
 * scheduler and deliver results on the Android main thread.
 */
package br.com.lanvevo.adamainternational.features.signup.model.interactor

import android.content.Context

import br.com.lanvevo.adamainternational.common.model.domain.vo.UserVO
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.dashboard.model.domain.DashboardItem
import br.com.lanvevo.adamainternational.features.login.model.service.LoginService

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class SignUpInteractor {

    fun signUp(user: UserVO): Single<Boolean> {
        // fromCallable defers the blocking service call until subscription, so nothing happens
        // unless the caller subscribes.
        return Single.fromCallable {
            LoginService.doSignUp(user)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadCultures(context: Context?): Single<List<DashboardItem>> {
        return Single.fromCallable {
            // The nullable context is passed through unchecked.
            AppConfig.loadDashboardItens(context, false)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
