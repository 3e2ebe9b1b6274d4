/*
 * Observes a Single while following its owner's lifecycle: construction registers it with the
 * owner, onSubscribe keeps the Disposable, and onSuccess adds it to the shared
 * CompositeDisposable. ON_PAUSE and ON_STOP dispose that composite, and ON_DESTROY also disposes
 * the kept Disposable if one was received.
 */
package br.com.lanvevo.adamainternational.common.utils

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.support.annotation.CallSuper

import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class SingleAware<T>(
        val compositeDisposable: CompositeDisposable,
        val lifecycleOwner: LifecycleOwner) : SingleObserver<T>, LifecycleObserver {

    init {
        this.lifecycleOwner.lifecycle.addObserver(this)
    }

    lateinit var disposable: Disposable

    /**
     * Overrides must call super, because onSuccess reads the disposable property and throws if it
     * was never set.
     */
    @CallSuper
    override fun onSubscribe(d: Disposable) {
        this.disposable = d
    }

    override fun onError(e: Throwable) {

    }

    override fun onSuccess(t: T) {
        compositeDisposable.add(disposable)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        compositeDisposable.dispose()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        compositeDisposable.dispose()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Destruction can come before any subscription, and reading an unset lateinit would throw.
        if (this::disposable.isInitialized) {
            disposable.dispose()
        }
        compositeDisposable.dispose()
    }
}
