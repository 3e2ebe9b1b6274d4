/*
 * Backs the send-form screen with three entry points: building a phone-number formatting
 * TextWatcher, checking the form fields, and sending the data. validateFields reads only its
 * arguments and AppConfig flags. sendData turns the photo into Base64, builds a timestamped image
 * name and passes everything to SendFormTargetService inside a Single. The JPEG prefix and suffix
 * constants are the only state the class keeps, and they are used only to build that name.
 */
package br.com.lanvevo.adamainternational.features.sendFormTarget.model.interactor

import android.graphics.Bitmap
import android.text.TextWatcher
import android.util.Base64
import android.widget.EditText

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.common.model.domain.vo.ResponseVO
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.sendFormTarget.model.service.SendFormTargetService

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date

class SendFromTargetInteractor {

    //Foto
    private val JPEG_FILE_PREFIX = "IMG_"
    private val JPEG_FILE_SUFFIX = ".jpg"

    /**
     * The EditText is held through a WeakReference, so the watcher does not keep the field from
     * being garbage collected.
     */
    fun formatPhoneNumber(editText: EditText) : TextWatcher {

        val countryFormat = PhoneNumberFormatType.PT_BR

        return PhoneNumberFormatter(WeakReference<EditText>(editText), countryFormat)
    }

    fun sendData(
        message : String? = null,
        name : String? = null,
        email : String? = null,
        phone : String? = null,
        optionalPhone : String? = null,
        cellPhone : String? = null,
        city : String? = null,
        state : String? = null,
        imagePhoto : Bitmap?)
            : Single<ResponseVO> {

        // Nothing runs until the Single is subscribed, and the work runs again on each
        // subscription. It executes on the io scheduler and delivers on the main thread, and an
        // exception thrown by the service arrives as onError.
        return Single.fromCallable {
            // This uses the device's default time zone and locale, giving names of the form
            // IMG_yyyyMMdd_HHmmss_.jpg, with an underscore before the extension.
            val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val imageFileName: String = JPEG_FILE_PREFIX + timeStamp + "_"
            val imageName: String = imageFileName + JPEG_FILE_SUFFIX

            val img = getBase64(imagePhoto)

            SendFormTargetService.sendDataFromTarget(message, name, email, phone, optionalPhone, cellPhone, img, imageName, city, state)

        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    private fun getResizedWithAspectRadio(bitmap: Bitmap, width: Double): Bitmap {
        // The height is scaled by the same ratio as the width; for example, a 1600x1200 bitmap
        // with width 800.0 gives 1200 * 0.5 = 600.
        val nh = (bitmap.height * (width / bitmap.width))
        return Bitmap.createScaledBitmap(bitmap, width.toInt(), nh.toInt(), true)
    }

    private fun getBase64(imagePhoto: Bitmap?): String {
        val output = ByteArrayOutputStream()
        // With a null photo nothing is written, so zero bytes are encoded. NO_WRAP keeps the
        // Base64 text free of line breaks.
        imagePhoto?.compress(Bitmap.CompressFormat.PNG, 100, output)
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
    }

    fun validateFields(
        message: String = "",
        name: String = "",
        email: String = "",
        phone: String = "",
        optionalPhone: String = "",
        cellPhone: String = "",
        city: String = "",
        state: String = "",
        imagePhoto: Bitmap?) :String{
        // The checks run in a fixed order and the first failure returns its message, so the photo
        // is checked first and only one message is returned.
        if(imagePhoto == null){
            return AdamaApplication.instance.applicationContext.getString(R.string.necessario_foto)
        }
        if(message.isEmpty()){
            return AdamaApplication.instance.applicationContext.getString(R.string.informe_mensagem)
        }
        if(name.isEmpty()){
            return AdamaApplication.instance.applicationContext.getString(R.string.informe_nome)
        }
        if(email.isEmpty()){
            return AdamaApplication.instance.applicationContext.getString(R.string.informe_email)
        }
        // The phone and cellPhone checks share one config flag and one message, and optionalPhone
        // is not checked.
        if(phone.isEmpty() && AppConfig.cellPhoneSendTarget()){
            return AdamaApplication.instance.applicationContext.getString(R.string.informe_um_telefone)
        }
        if(cellPhone.isEmpty() && AppConfig.cellPhoneSendTarget()){
            return AdamaApplication.instance.applicationContext.getString(R.string.informe_um_telefone)
        }
        if (city.isEmpty() && AppConfig.CitySendTarget()) {
            return AdamaApplication.instance.applicationContext.getString(R.string.informe_uma_cidade)
        }
        if (state.isEmpty() && AppConfig.StateSendTarget()) {
            return AdamaApplication.instance.applicationContext.getString(R.string.informe_um_estado)
        }
        // The literal "ok" marks success; any other return value is the failing check's string
        // resource.
        return "ok"
    }

}
