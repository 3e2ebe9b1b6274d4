/*
 * Connects the target form screen to its interactor: it checks the camera permission, hands out
 * phone-number TextWatchers, validates the fields, sends them and reports the outcome to the view
 * callback. A send runs onClickSend, then validateFields, then sendData, whose subscription is
 * tied to compositeDisposable and lifecycleOwner.
 */
package br.com.lanvevo.adamainternational.features.sendFormTarget.presenter

import android.arch.lifecycle.LifecycleOwner
import android.graphics.Bitmap
import android.text.TextWatcher
import android.widget.EditText
import br.com.lanvevo.adamainternational.common.presenter.BasePresenter
import br.com.lanvevo.adamainternational.common.utils.subscribeAwareBy
import br.com.lanvevo.adamainternational.features.sendFormTarget.model.interactor.SendFromTargetInteractor
import br.com.lanvevo.adamainternational.features.sendFormTarget.view.SendFormTargetViewCallback

class SendFormTargetPresenter(
        private val callback: SendFormTargetViewCallback,
        private val interactor: SendFromTargetInteractor,
        val lifecycleOwner: LifecycleOwner = callback as LifecycleOwner)
    : BasePresenter() {

    fun onClickCamera(){
        val permisson = callback.requestPermission()

        // The options alert opens only when requestPermission returns true; otherwise this click
        // does nothing further.
        if (permisson) {
            callback.openOptionsAlert()
        }
    }

    fun formatCellPhone(editText: EditText): TextWatcher {
        return interactor.formatPhoneNumber(editText)
    }

    fun formatPhone(editText: EditText): TextWatcher {
        return interactor.formatPhoneNumber(editText)
    }

    fun onClickSend(
            message: String,
            name: String,
            email: String,
            cellPhone: String,
            city: String,
            state: String,
            phone: String,
            optionalPhone: String,
            imagePhoto: Bitmap?
    ) {
        val msg = interactor.validateFields(message, name, email, phone, optionalPhone, cellPhone, city, state, imagePhoto)

        // validateFields signals success with the literal "ok"; any other string is passed to
        // missingFildsMessage as the text to show.
        if ("ok" == msg) {
            // The arguments are reordered here to match sendData's parameter order, which differs
            // from onClickSend's.
            sendData(message, name, email, phone, optionalPhone, cellPhone, city, state, imagePhoto)
        } else {
            callback.missingFildsMessage(msg)
        }
    }

    fun sendData(
            message: String? = null,
            name: String? = null,
            email: String? = null,
            phone: String? = null,
            optionalPhone: String? = null,
            cellPhone: String? = null,
            city: String? = null,
            state: String? = null,
            imagePhoto: Bitmap?
    ) {
        interactor.sendData(message, name, email, phone, optionalPhone, cellPhone, city, state, imagePhoto)
                .subscribeAwareBy(
                        compositeDisposable,
                        lifecycleOwner,
                        {
                            callback.sendDataError()
                        },
                        onSuccess = { res ->
                            if (res.msg?.contains("error", true) == true) {
                                callback.sendDataError()
                            } else {
                                callback.sendDataSuccess()
                            }
                        }
                )
    }
}
