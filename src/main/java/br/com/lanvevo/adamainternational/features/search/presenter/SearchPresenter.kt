/*
 * Runs a search through the interactor and passes the resulting target-to-view map to the view
 * callback. The subscription is tied to the lifecycle owner and added to the presenter's composite
 * disposable.
 */
package br.com.lanvevo.adamainternational.features.search.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.common.utils.subscribeAwareBy
import br.com.lanvevo.adamainternational.features.search.model.SearchInteractor

/**
 * The lifecycle owner defaults to the callback itself, so a callback that is not a LifecycleOwner
 * throws a ClassCastException at construction unless an owner is passed.
 */
open class SearchPresenter(
    private val callback: SearchViewCallback,
    private val interactor: SearchInteractor,
    private val lifecycleOwner: LifecycleOwner = callback as LifecycleOwner
) :
    BasePresenter() {

    fun search(context: Context, query: String) {
        val single = interactor.searchTargets(context = context, query = query)
        // Only a successful result reaches showResults.
        single.subscribeAwareBy(
            compositeDisposable = compositeDisposable,
            owner = lifecycleOwner,
            onError = {
                // errors are ignored
            }, onSuccess = {
                callback.showResults(it)
            }
        )
    }

}
