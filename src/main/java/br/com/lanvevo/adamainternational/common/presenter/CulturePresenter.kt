/*
 * Loads one target's cultures from the interactor and shows them, deduplicated, through the view
 * callback, which must also be a LifecycleOwner unless an owner is passed.
 */
package br.com.lanvevo.adamainternational.common.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import br.com.lanvevo.adamainternational.common.model.interactor.CultureInteractor
import br.com.lanvevo.adamainternational.common.utils.subscribeAwareBy

class CulturePresenter(
        private val context: Context,
        private val callback: CultureActivityViewCallback,
        private var interactor: CultureInteractor,
        private val lifecycleOwner: LifecycleOwner = callback as LifecycleOwner) : BasePresenter() {

    fun init(idTarget: Int) {

        // distinct keeps first occurrences in order, so [A, B, A] is shown as [A, B]; errors are
        // swallowed and the view is left unchanged.
        interactor.getTargetList(idTarget)
            .subscribeAwareBy(compositeDisposable, lifecycleOwner, onError = {}, onSuccess = { cultureList ->
                callback.showAdapter(cultureList.distinct())
            })
    }

    interface CultureActivityViewCallback {
        fun showAdapter(list: List<String>)
    }


}
