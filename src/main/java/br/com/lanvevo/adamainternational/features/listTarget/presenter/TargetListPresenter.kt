/*
 * Presenter that requests data from TargetListInteractor and passes the results to the view
 * callback. Both calls subscribe through subscribeAwareBy, using the shared compositeDisposable
 * and lifecycleOwner, and both pass empty error handlers. By default, lifecycleOwner is the
 * callback cast to LifecycleOwner, so a callback that is not a LifecycleOwner makes construction
 * throw.
 */
package br.com.lanvevo.adamainternational.features.listTarget.presenter

import android.arch.lifecycle.LifecycleOwner

import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.common.utils.subscribeAwareBy
import br.com.lanvevo.adamainternational.features.listTarget.model.interactor.TargetListInteractor

/**
 * Presenter da lista de alvos
 */
class TargetListPresenter (
    val callback: TargetListFragmentViewCallback, var interactor: TargetListInteractor,
    val lifecycleOwner: LifecycleOwner = callback as LifecycleOwner) : BasePresenter() {
    /**
     * Callback da view da lista de alvos
     */
    interface TargetListFragmentViewCallback{
        /**
         * Each list mixes String letter headers with Target items, in the layout produced by
         * getHeader.
         */
        fun loadAdapter(listCommomName: List<Any>?, listScientificName: List<Any>?)
        fun loadAdapterCulture(list: List<Target>)

    }

    fun init() {
        // The common-name headers depend on the order findAllOrderByCommom returns, because this
        // list is not re-sorted.
        interactor.getTargetList().subscribeAwareBy(compositeDisposable,lifecycleOwner,{

        }, onSuccess = { list ->

            val listScientific = interactor.orderByScientific(list.toMutableList())

            callback.loadAdapter(interactor.getHeader(list.toMutableList(),true),interactor.getHeader(listScientific,false))

        })

    }
    fun findTargetsByTypeSubtype(type: String, subtype: String, cultureName:String){
        interactor.findTargetsByType(type, subtype, cultureName).subscribeAwareBy(compositeDisposable,lifecycleOwner,{
        },onSuccess = {
            callback.loadAdapterCulture(it)
        })
    }
}
