package br.com.lanvevo.adamainternational.common.utils

import android.arch.lifecycle.LifecycleOwner

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * Subscribes with a SingleAware tied to owner's lifecycle: onSuccess or onError gets the outcome, and
 * the subscription ends up in compositeDisposable. Must be called on the main thread (it registers a
 * lifecycle observer).
 */
fun <T> Single<T>.subscribeAwareBy(compositeDisposable: CompositeDisposable,
                                   owner: LifecycleOwner,
                                   onError: (Throwable) -> Unit = {},
                                   onSuccess: (T) -> Unit = {}) {
    val success = onSuccess
    val error = onError
    subscribe(object : SingleAware<T>(compositeDisposable, owner) {
        override fun onSuccess(t: T) {
            super.onSuccess(t)
            success(t)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            error(e)
        }
    })
}
