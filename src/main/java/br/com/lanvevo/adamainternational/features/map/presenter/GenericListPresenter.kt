/*
 * Supplies the option lists a filter screen needs (safras, products, biotecnologia, profiles and
 * infestation levels) from GenericListInteractor. Each method hands its result to a
 * caller-supplied lambda rather than to the view callback. Every getter except getBiotecnologia
 * subscribes through subscribeAwareBy with the inherited compositeDisposable and the
 * lifecycleOwner.
 */
package br.com.lanvevo.adamainternational.features.map.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context

import br.com.lanvevo.adamainternational.common.model.domain.vo.Profile
import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.common.utils.subscribeAwareBy
import br.com.lanvevo.adamainternational.features.map.model.GenericListInteractor
import br.com.lanvevo.adamainternational.features.map.model.OptionVO
import br.com.lanvevo.adamainternational.features.map.model.Produtos
import br.com.lanvevo.adamainternational.features.map.model.ReportVO
import br.com.lanvevo.adamainternational.features.map.model.SafraVO

open class GenericListPresenter(
    val callback: FilterViewCallback,
    val context: Context,
    val interactor: GenericListInteractor,
    val lifecycleOwner: LifecycleOwner
) : BasePresenter() {

    fun getSafras(id: Int, cb: (List<SafraVO>) -> Unit) {

        // The empty lambda before the result block does nothing, so only the result block calls
        // cb.
        interactor.getSafras(id).subscribeAwareBy(compositeDisposable, lifecycleOwner, {}) { safras ->

            cb.invoke(safras)
        }
    }

    fun getProducts(cb: (List<Produtos>) -> Unit) {

        interactor.getProducts().subscribeAwareBy(compositeDisposable, lifecycleOwner,
            {

            }) {
                cb.invoke(it)
            }
    }

    fun getBiotecnologia(id: Int?, showConvencional: Boolean, cb: (List<OptionVO>) -> Unit) {

        // Unlike the other getters, the interactor returns the list directly, so cb runs before
        // this method returns. A null id is passed through unchanged.
        cb.invoke(interactor.getBiotecnologia(id, showConvencional))
    }

    fun getProfiles(cb: (List<Profile>) -> Unit) {

        interactor.getProfiles().subscribeAwareBy(
            compositeDisposable,
            lifecycleOwner,
            { }
        ) {
            cb.invoke(it)
        }
    }

    fun getNivelInfestacao(cult: Int, cb: (List<ReportVO>) -> Unit) {

        interactor.getNivelInfestacao(cult).subscribeAwareBy(compositeDisposable, lifecycleOwner, {

        }) {

            cb.invoke(it)
        }
    }

    /**
     * Declares no methods, because results reach callers through the cb lambdas.
     */
    interface FilterViewCallback
}
