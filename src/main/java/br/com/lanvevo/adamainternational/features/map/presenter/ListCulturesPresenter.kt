/*
 * Loads the cultures from ListCulturesInteractor when init is called and forwards the list to
 * ListCultureViewCallback. The subscription is tied to the inherited compositeDisposable and the
 * lifecycleOwner.
 */
package br.com.lanvevo.adamainternational.features.map.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context

import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.common.utils.subscribeAwareBy
import br.com.lanvevo.adamainternational.features.map.model.ListCulturesInteractor

class ListCulturesPresenter(
    private val callback: ListCultureViewCallback,
    private val context: Context?,
    private val interactor: ListCulturesInteractor,
    val lifecycleOwner: LifecycleOwner
) : BasePresenter() {

    fun init() {

        interactor.loadCultures().subscribeAwareBy(compositeDisposable, lifecycleOwner, {

        }) {
            // The list is passed in the order the interactor emits it, without the sorting
            // FilterPresenter applies.
            callback.loadCultures(it)
        }
    }

    interface ListCultureViewCallback {
        fun loadCultures(list: List<Culture>)
    }
}
