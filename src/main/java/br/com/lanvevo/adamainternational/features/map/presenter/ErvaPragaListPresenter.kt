/*
 * Fetches target options for a type and culture type and hands them to the view as one of two list
 * shapes through CallbackFilteredList.
 */
package br.com.lanvevo.adamainternational.features.map.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context

import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.common.utils.subscribeAwareBy
import br.com.lanvevo.adamainternational.features.map.model.ErvaPragaListInteractor
import br.com.lanvevo.adamainternational.features.map.model.OptionVO
import br.com.lanvevo.adamainternational.features.map.model.ReportVO

class ErvaPragaListPresenter(
    private val callback: CallbackFilteredList,
    private val context: Context?,
    private val interactor: ErvaPragaListInteractor,
    val lifecycleOwner: LifecycleOwner,
) : BasePresenter() {

    /**Get the list of options for type and return to callback*/
    fun getListErvaPraga(type: Int, cultureType: Int, context: Context) {
        // Uses the context argument, not the constructor's; if the interactor returns null nothing
        // is subscribed and no callback fires. Errors are ignored by the empty handler.
        interactor.getErvaPragaList(type, cultureType, context)?.run {
            subscribeAwareBy(compositeDisposable, lifecycleOwner, {
            }) {
                // A non-empty list is sorted in place by target common name and sent to
                // createList; otherwise listTrigo goes to createListTrigo, even when it is empty
                // too.
                if (it.list.isNotEmpty()){
                    it.list.sortBy{ it.target.commonName}
                    callback.createList(it.list)
                }
                else
                    callback.createListTrigo(it.listTrigo)
            }
        }
    }


    interface CallbackFilteredList {
        fun createList(list: List<ReportVO>)
        fun addToList(target: Target)
        fun removeFromList(target: Target)
        fun createListTrigo(listTrigo: List<OptionVO>)

    }
}
