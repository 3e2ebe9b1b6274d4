/*
 * Presenter for the main screen: it shows tabs, loads dashboard items, and starts, checks and
 * syncs the database through MainInteractor, registering each subscription in the inherited
 * CompositeDisposable. Results reach either the view callback or a lambda passed to the method.
 * The view callback may be null, but then lifecycleOwner must be passed explicitly, because the
 * default casts null to a non-null type and throws.
 */
package br.com.lanvevo.adamainternational.common.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.interactor.MainInteractor
import br.com.lanvevo.adamainternational.features.dashboard.model.domain.DashboardItem
import br.lanvevo.exception.DomainException
import io.reactivex.rxkotlin.subscribeBy

open class MainPresenter(private val context: Context,
                         private val callback: MainActivityViewCallback?,
                         private var interactor: MainInteractor,
                         private val lifecycleOwner: LifecycleOwner = callback as LifecycleOwner) : BasePresenter() {

    fun init() {
        callback?.showTabs()
    }

    /**
     * Same effect as onDetach; afterwards RxJava disposes any subscription added later at once, so
     * loads started after this never report back.
     */
    fun onDestroy() {
        compositeDisposable.dispose()
    }

    fun loadCultures(cultureCallback: (List<DashboardItem>) -> Unit) {
        compositeDisposable.add(interactor.loadDashboardItens(context)
                .subscribeBy(
                        onError = {
                            callback?.showError(DomainException(context.getString(R.string.errorCultures)))
                        },
                        onSuccess = {
                            cultureCallback(it)
                        }
                ))
    }

    /**
     * The lambda runs on success and on failure alike, so the caller proceeds whatever the
     * outcome; this parameter shadows the view callback property.
     */
    fun startDatabase(callback: () -> Unit) {

        compositeDisposable.add(interactor.initialDatabase(context)
                .subscribeBy(
                        onError = { callback() },
                        onSuccess = { callback() }
                ))
    }

    fun verifyDatabase(callback: (isOpen: Boolean) -> Unit) {

        // An error is reported as false, indistinguishable from a negative result.
        compositeDisposable.add(interactor.verifyDatabase()
                .subscribeBy(
                        onError = { callback(false) },
                        onSuccess = { callback(it) }
                ))
    }

    fun updateDatabase(forceDownload: Boolean = false, dataUpdate : String = "") {
        // Requires a view callback; with null it throws before showing loading or starting the
        // sync.
        if (callback == null) throw Exception()

        callback.showLoading()

        compositeDisposable.add(interactor.syncDatabase(context, callback, forceDownload, dataUpdate)
                .subscribeBy(
                        onError = {
                            callback.showError(it)
                        },
                        onSuccess = {
                            callback.showSucess(it.updateDate)
                        }
                ))
    }

    interface MainActivityViewCallback {
        fun showError(ex: Throwable)
        fun showLoading()
        fun updatePercentDownloadImage(max: Int, progress: Int)
        fun toastError(message: String)
        fun showProgressDownloadImage()
        fun showTabs()
        fun openSearch()
        fun onClickTab(position: Int)
        fun showSucess(updateDate: String)
    }
}
