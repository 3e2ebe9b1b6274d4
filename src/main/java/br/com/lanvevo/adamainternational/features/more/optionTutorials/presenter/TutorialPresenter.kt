/*
 * Fetches tutorial items through TutorialInteractor and hands the list to the view callback.
 * Calling init() starts the load, and the list reaches TutorialViewCallback.loadItens on the main
 * thread, as the interactor arranges.
 */
package br.com.lanvevo.adamainternational.features.more.optionTutorials.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context

import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.features.more.optionTutorials.model.TutorialInteractor
import br.com.lanvevo.adamainternational.features.more.optionTutorials.model.domain.TutorialItem

import io.reactivex.rxkotlin.subscribeBy

// The lifecycle owner defaults to the view callback itself
class TutorialPresenter(private val context: Context, private val callback: TutorialViewCallback,
                        private val interactor: TutorialInteractor,
                        private val lifecycleOwner: LifecycleOwner = callback as LifecycleOwner) : BasePresenter() {

    fun init() {
        interactor.loadItens(context)
                .subscribeBy(
                        onSuccess = {
                            callback.loadItens(it)
                        }
                )
    }

    /**
     * Implemented by the screen; when lifecycleOwner is left at its default, the same object must
     * also implement LifecycleOwner or the cast fails at construction.
     */
    interface TutorialViewCallback {
        fun loadItens(itens: List<TutorialItem>)
    }
}
