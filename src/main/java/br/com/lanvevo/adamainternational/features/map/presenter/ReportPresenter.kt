/*
 * Feeds the report screen its options: init reads them synchronously from ReportInteractor and
 * passes them straight to ReportViewCallback.loadItens, with no subscription or error handling.
 */
package br.com.lanvevo.adamainternational.features.map.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context

import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.features.map.model.OptionVO
import br.com.lanvevo.adamainternational.features.map.model.ReportInteractor

class ReportPresenter(private val callback: ReportViewCallback, private val context: Context?, private val interactor: ReportInteractor, val lifecycleOwner: LifecycleOwner) : BasePresenter() {

    interface ReportViewCallback {
        fun loadItens(list: List<OptionVO>)
    }

    /**
     * The list is pushed at once, so the callback must already be able to display it.
     */
    fun init(){
        callback.loadItens(interactor.getOptionReport())
    }
}
