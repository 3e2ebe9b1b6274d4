/*
 * Presenter for the sign-up screen. It loads the culture list and submits a new user through the
 * interactor, and reports each outcome to the view callback. Every subscription is added to the
 * inherited compositeDisposable. Sign-up brackets its request with progress show and hide calls.
 */
package br.com.lanvevo.adamainternational.features.signup.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.vo.UserVO
import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.features.dashboard.model.domain.DashboardItem
import br.com.lanvevo.adamainternational.features.signup.model.interactor.SignUpInteractor

import io.reactivex.rxkotlin.subscribeBy

/**
 * The default for lifecycleOwner casts the callback, so a callback that is not also a
 * LifecycleOwner throws ClassCastException at construction.
 */
open class SignUpPresenter(
        private val context: Context,
        private val callback: SignUpPresenter.SignUpViewCallback,
        private val interactor: SignUpInteractor,
        private val lifecycleOwner: LifecycleOwner = callback as LifecycleOwner) : BasePresenter() {

    fun loadCultures() {
        // On failure the view gets a fixed localized string, not the throwable's own message.
        compositeDisposable.add(interactor.loadCultures(context).subscribeBy(
                onError = {
                    callback.error(context.getString(R.string.errorCultures))
                },
                onSuccess = {
                    callback.showCultures(it)
                }
        ))
    }

    fun singUp(user: UserVO) {
        // Progress is shown before subscribing. Both outcomes hide it again, and on success only
        // after success() has run.
        callback.showProgress()

        compositeDisposable.add(interactor.signUp(user).subscribeBy(
                onError = {
                    callback.goneProgress()
                    callback.error(it.localizedMessage ?: it.toString())
                },
                onSuccess = {
                    callback.success()
                    callback.goneProgress()
                }
        ))
    }

    interface SignUpViewCallback {
        fun error(msg: String)
        fun showProgress()
        fun goneProgress()
        fun success()
        fun showCultures(list: List<DashboardItem>)
    }
}
