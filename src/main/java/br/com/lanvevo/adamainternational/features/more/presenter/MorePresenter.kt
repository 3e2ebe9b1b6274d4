/*
 * Runs the "more" screen. init gets the option list from the interactor synchronously and hands it
 * straight to the view. logout subscribes through subscribeAwareBy, which receives
 * compositeDisposable and lifecycleOwner, and routes the result to logoutSucess or logoutError.
 * The default lifecycleOwner casts the callback, so the callback must also be a LifecycleOwner.
 */
package br.com.lanvevo.adamainternational.features.more.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context

import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.common.utils.subscribeAwareBy
import br.com.lanvevo.adamainternational.features.more.model.MoreInteractor
import br.com.lanvevo.adamainternational.features.more.model.domain.MoreItem

class MorePresenter
(
        private val context: Context?,
        private val callback: MorePresenter.MoreViewCallback,
        private val interactor: MoreInteractor,
        private val lifecycleOwner: LifecycleOwner = callback as LifecycleOwner
): BasePresenter(){

    fun init(){
        // context may be null here and is passed on to the interactor unchanged.
        callback.loadItens(interactor.loadMoreOptions(context))
    }

    fun logout(){
        interactor
                .logout()
                .subscribeAwareBy(compositeDisposable, lifecycleOwner, onError = {
                    callback.logoutError()
                }, onSuccess = {
                    callback.logoutSucess()
                })
    }

    interface MoreViewCallback{
        fun loadItens(itens: List<MoreItem>)

        fun logoutSucess()

        fun logoutError()
    }
}
