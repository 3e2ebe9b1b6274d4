/*
 * Drives the login screen: it shows a loading state, subscribes to the interactor's login Single,
 * and reports success or the error to the view callback.
 */
package br.com.lanvevo.adamainternational.features.login.presenter

import android.content.Context
import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.features.login.model.interactor.LoginInteractor
import io.reactivex.rxkotlin.subscribeBy

class LoginPresenter(private val context: Context, private val callback: LoginViewCallback, private val interactor: LoginInteractor) : BasePresenter() {

    fun login(email: String) {
        callback.showLoading()
        // The subscription is kept in compositeDisposable so it can be disposed with the
        // presenter, and the loading state is hidden on both outcomes before the result callback
        // runs.
        compositeDisposable.add(interactor.login(email).subscribeBy(
                onError = {
                    callback.goneLoading()
                    callback.loginError(it)
                },
                onSuccess = {
                    callback.goneLoading()
                    callback.loginSucess()
                }))
    }

    /**
     * Implemented by the view; the result callbacks arrive on the main thread because the
     * interactor observes there.
     */
    interface LoginViewCallback {
        fun loginSucess()
        fun loginError(it: Throwable)
        fun showLoading()
        fun goneLoading()
    }
}
