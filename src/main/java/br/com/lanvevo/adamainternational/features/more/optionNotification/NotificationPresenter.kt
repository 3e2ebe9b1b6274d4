/*
 * Connects the notification screen to the interactor. Each operation shows loading, then
 * subscribes through subscribeAwareBy with the shared compositeDisposable and the lifecycle owner.
 * It reports the result to the view callback, which hides loading through goneLoading on success
 * or through showError on failure.
 */
package br.com.lanvevo.adamainternational.features.more.optionNotification

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.lanvevo.livecom.domain.Configuration
import br.lanvevo.utils.NetworkUtils
import br.com.lanvevo.adamainternational.common.utils.subscribeAwareBy

class NotificationPresenter(
    val context: Context,
    val callback: NotificationViewCallback,
    var interactor: NotificationInteractor,
    val lifecycleOwner: LifecycleOwner = callback as LifecycleOwner
) :
    BasePresenter() {

    //region getUserConfiguration
    fun getUserConfiguration() {
        callback.showLoading()
        // When the throwable has no localized message, its toString is used, so showError always
        // receives a non-null string.
        interactor.getUserConfiguration().subscribeAwareBy(compositeDisposable, lifecycleOwner,
            onError = { callback.showError(it.localizedMessage ?: it.toString()) },
            onSuccess = {
                callback.goneLoading()
                callback.setUserConfiguration(it)
            }
        )

    }
    //endregion

    // region updateUserConfiguration
    fun updateUserConfiguration(checked : Boolean) {
        callback.showLoading()
        // Unlike the load, the update checks the network here; without a network, showError runs,
        // which makes the activity revert the switch the user just toggled.
        if (NetworkUtils.isNetworkAvailable(context)) {
            interactor.updateUserConfiguration(checked).subscribeAwareBy(compositeDisposable, lifecycleOwner,
                onSuccess = {
                    callback.goneLoading()

                },
                onError = {
                    callback.showError(it.localizedMessage ?: it.toString())
                    callback.goneLoading()
                }
            )
        } else {
            callback.showError(context.getString(R.string.sem_rede))
        }

    }
    //endregion

    interface NotificationViewCallback {

        fun showLoading()
        fun goneLoading()
        fun showError(msg: String)
        fun setUserConfiguration(configuration: Configuration)
    }

}
