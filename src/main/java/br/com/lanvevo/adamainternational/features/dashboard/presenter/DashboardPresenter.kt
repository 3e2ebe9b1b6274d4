/*
 * Connects the dashboard view to the interactor by loading the item list and the subtypes for a
 * type. Each request is subscribed with the presenter's composite disposable and a lifecycle
 * owner. On success or failure the result is passed to the view callback, so the view always gets
 * an answer. A failure arrives as an empty list.
 */
package br.com.lanvevo.adamainternational.features.dashboard.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context

import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.common.utils.subscribeAwareBy
import br.com.lanvevo.adamainternational.features.dashboard.model.DashboardInteractor
import br.com.lanvevo.adamainternational.features.dashboard.model.domain.DashboardItem

/**
 * The default lifecycle owner is the callback cast to LifecycleOwner, so the callback must
 * implement it or construction throws a ClassCastException.
 */
class DashboardPresenter(private val context: Context, private val callback: DashboardViewCallback, val interactor: DashboardInteractor, private val lifecycleOwner: LifecycleOwner = callback as LifecycleOwner) : BasePresenter() {

    fun init() {
        interactor.loadItens(context)
                .subscribeAwareBy(compositeDisposable, lifecycleOwner,
                        onSuccess = {
                            callback.loadItens(it)
                        }, onError = {
                            callback.loadItens(arrayListOf())
                        })
    }

    fun findSubtypesFromType(type: String, cultureName: String) {
        interactor.findSubtypesFromType(type, cultureName)
                .subscribeAwareBy(compositeDisposable, lifecycleOwner,
                        onSuccess = { callback.loadSubtypes(type, it) },
                        onError = { callback.loadSubtypes(type, listOf()) })
    }

    interface DashboardViewCallback {
        fun loadItens(itens: List<DashboardItem>)

        fun loadSubtypes(type: String, subtypes: List<String>)

    }

}
