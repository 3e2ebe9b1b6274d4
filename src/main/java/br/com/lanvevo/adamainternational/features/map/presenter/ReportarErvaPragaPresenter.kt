/*
 * Saves one Resistencia report through ReportarErvaPragaInteractor and tells the view the outcome
 * through ReportarErvaPragaCallback. The subscription is kept in compositeDisposable using plain
 * subscribeBy, so lifecycleOwner is held here but plays no part in the subscription.
 */
package br.com.lanvevo.adamainternational.features.map.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.features.map.model.ReportarErvaPragaInteractor
import br.com.lanvevo.adamainternational.features.map.model.Resistencia

import io.reactivex.rxkotlin.subscribeBy

open class ReportarErvaPragaPresenter(
        private val context: Context?,
        private val callback: ReportarErvaPragaCallback,
        private val interactor: ReportarErvaPragaInteractor,
        val lifecycleOwner: LifecycleOwner
) :BasePresenter() {

    interface ReportarErvaPragaCallback {
        fun toastStr(string: String)
        fun showSuccess()
    }

    /**
     * The interactor's Boolean result decides the outcome: true shows success and false shows the
     * generic R.string.error_unknown text. On error, the throwable's message is shown, falling
     * back to that same generic text when the message is null. The texts come from the application
     * context, not from the context field.
     */
    fun saveReport(report: Resistencia){
        compositeDisposable.add(
                interactor.saveReport(report)
                        .subscribeBy(
                                onError = {
                                    callback.toastStr(it.message ?: AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
                                },
                                onSuccess = {
                                    if (it) {
                                        callback.showSuccess()
                                    } else callback.toastStr(AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
                                }
                        )
        )
    }

}
