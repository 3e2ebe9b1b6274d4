/*
 * Fills a target screen by starting four independent interactor requests for images, detail,
 * product texts and products. Each request is tied to the presenter's composite disposable and to
 * the lifecycle owner, and sends its result or its error to the view callback. The requests finish
 * in no fixed order, and each one reports its own failure through showError.
 */
package br.com.lanvevo.adamainternational.common.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context

import br.com.lanvevo.adamainternational.common.model.domain.database.DetailTarget
import br.com.lanvevo.adamainternational.common.model.domain.database.ImageTarget
import br.com.lanvevo.adamainternational.common.model.domain.database.Product
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.common.model.interactor.TargetInteractor
import br.com.lanvevo.adamainternational.common.utils.subscribeAwareBy

/**
 * The default lifecycleOwner casts callback, so a callback that does not implement LifecycleOwner
 * throws ClassCastException unless an owner is passed in.
 */
class TargetPresenter(val callback: TargetActivityViewCallback, var interactor: TargetInteractor, val lifecycleOwner: LifecycleOwner = callback as LifecycleOwner) : BasePresenter() {

    /**
     * This is lateinit: reading it before init has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var target: Target

    fun init(context: Context, target: Target, culture: String) {
        this.target = target

        callback.showLoading()

        // The id is passed here even when it is null, unlike the product requests below, which are
        // skipped for a null id.
        interactor.getImages(target.id, culture)
                .subscribeAwareBy(compositeDisposable, lifecycleOwner,
                        { callback.showError(it) }
                ) { callback.showAdapter(it, target.commonName) }

        interactor.getDetailTarget(target.id, culture)
                .subscribeAwareBy(compositeDisposable, lifecycleOwner,
                        { callback.showError(it) }
                ) {
                    // Only the first detail is used. An empty result still calls showDetail, with
                    // a list built from null detail and type, so the view always gets a list.
                    if (it.isNotEmpty()) {
                        callback.setDetail(it[0])
                        callback.showDetail(interactor.getShowList(context, it[0], target.targetType))
                    } else {
                        callback.showDetail(interactor.getShowList(context, null, null))
                    }
                }

        // When the id is null, no request is made and no callback follows for the texts or the
        // products.
        target.id?.let {
            interactor.getProductsText(it, culture)
                    .subscribeAwareBy(compositeDisposable, lifecycleOwner,
                            { callback.showError(it) }
                    ) {
                        // An empty result makes no callback, so the view keeps whatever it was
                        // showing before.
                        if (it.isNotEmpty()) {
                            callback.loadTexts(it)
                        }
                    }
        }

        target.id?.let {
            interactor.getProducts(it, culture)
                    .subscribeAwareBy(compositeDisposable, lifecycleOwner,
                            { callback.showError(it) }
                    ) {
                        if (it.isNotEmpty()) {
                            callback.loadProducts(it)
                        }
                    }
        }
    }

    interface TargetActivityViewCallback {
        fun showAdapter(list: List<ImageTarget>, targetName: String)

        fun showDetail(list: List<String>)

        fun setDetail(detailTarget: DetailTarget)

        fun loadProducts(products: List<Product>)

        fun loadTexts(productsText: List<String>)

        fun showLoading()

        fun showError(it: Throwable)
    }
}
