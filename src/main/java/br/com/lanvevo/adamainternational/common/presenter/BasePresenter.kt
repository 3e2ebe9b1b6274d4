/*
 * Shared base for presenters: subclasses register their Rx subscriptions in one
 * CompositeDisposable, and onDetach disposes it to end them all together.
 */
package br.com.lanvevo.adamainternational.common.presenter

import android.arch.lifecycle.LifecycleOwner
import android.util.Log
import br.com.lanvevo.adamainternational.common.utils.subscribeAwareBy
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

open class BasePresenter {

    open val compositeDisposable: CompositeDisposable = CompositeDisposable()

    fun test(lifecycleOwner: LifecycleOwner,
             execute: (Unit) -> String,
             onNext: (String) -> Unit
    ) {
        // execute runs on the io scheduler and its String reaches onNext on the main thread; a
        // thrown error is only logged, so onNext never fires.
        Single.fromCallable {
            execute(Unit)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeAwareBy(compositeDisposable, lifecycleOwner, {
                    Log.e("ERRO", it.message ?: it.toString())
                }, onSuccess = onNext)
    }

    fun onDetach() {
        compositeDisposable.dispose()
    }
}
