/*
 * Fetches the culture list and the map pins matching a FilterVO from FilterInteractor, and passes
 * each result back to the view through FilterViewCallback. Both requests go through
 * subscribeAwareBy with the compositeDisposable inherited from BasePresenter and the given
 * lifecycleOwner.
 */
package br.com.lanvevo.adamainternational.features.map.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context

import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.common.utils.subscribeAwareBy
import br.com.lanvevo.adamainternational.features.map.model.FilterInteractor
import br.com.lanvevo.adamainternational.features.map.model.FilterVO
import br.com.lanvevo.adamainternational.features.map.model.MapItemResponse

open class FilterPresenter(
    private val callback: FilterViewCallback,
    private val context: Context?,
    private val interactor: FilterInteractor,
    val lifecycleOwner: LifecycleOwner
) : BasePresenter() {

    fun getCulturas() {

        // The empty lambda given before the result block does nothing, so loadCulturas is called
        // only from the result block.
        interactor.getCultureList()
            .subscribeAwareBy(
                compositeDisposable,
                lifecycleOwner,
                {

                }
            ) {
                // Sorts by name in ascending order before handing the list over, so "Soja" and
                // "Milho" arrive as "Milho", "Soja".
                callback.loadCulturas(it.sortedBy { it.name })
            }
    }

    fun loadPins(filter: FilterVO) {

        interactor.loadPins(filter).subscribeAwareBy(compositeDisposable, lifecycleOwner, {

        }) {

            callback.setResultFinish(it)
        }
    }

    /**
     * The view implements this, and each method is called from a result block above.
     */
    interface FilterViewCallback {

        fun setResultFinish(response: MapItemResponse)

        fun loadCulturas(list: List<Culture>)
    }
}
