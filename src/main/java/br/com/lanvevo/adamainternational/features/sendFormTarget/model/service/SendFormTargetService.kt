/*
 * Sends the target form to the server and returns the reply as a ResponseVO, or throws a
 * SendDataExeption. The single companion function picks one of two api endpoints from
 * AppConfig.isBra() and fills SendDataFormTargetWS with the fields that endpoint takes. It then
 * runs the call and checks the reply's msg before returning it.
 */
package br.com.lanvevo.adamainternational.features.sendFormTarget.model.service

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.common.model.domain.vo.ResponseVO
import br.com.lanvevo.adamainternational.common.model.service.api
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.sendFormTarget.exception.SendDataExeption
import br.com.lanvevo.adamainternational.features.sendFormTarget.model.ws.SendDataFormTargetWS
import java.io.IOException
import kotlin.jvm.Throws

class SendFormTargetService {

    companion object {
        @Throws(IOException::class)
        fun sendDataFromTarget(
                message: String? = null,
                name: String? = null,
                email: String? = null,
                phone: String? = null,
                optionalPhone: String? = null,
                cellPhone: String? = null,
                img: String? = null,
                imageName: String? = null,
                city: String? = null,
                state: String? = null
        ): ResponseVO {
            // The two branches map the phone fields differently. The BRA request sends phone as
            // phone and optionalPhone as cellPhone. The other request sends cellPhone as phone and
            // adds state and city.
            val call = if (AppConfig.isBra()) {
                api.sendFormTargetBRA(
                        SendDataFormTargetWS(
                                name = name,
                                email = email,
                                image = img,
                                message = message,
                                imageName = imageName,
                                phone = phone,
                                cellPhone = optionalPhone
                        )
                )
            } else {
                api.sendFormTarget(
                        SendDataFormTargetWS(
                                name = name,
                                email = email,
                                image = img,
                                message = message,
                                imageName = imageName,
                                state = state,
                                city = city,
                                phone = cellPhone
                        )
                )
            }

            // A null body goes to the failure branch below, and I/O errors from execute() reach
            // the caller, as the @Throws declares.
            val res = call.execute().body()

            // A response without a message also counts as a failure
            if (res == null || res.msg?.contains("erro", true) != false) {
                // The match ignores case, so a msg of "Erro ao enviar" throws while "Enviado" is
                // returned. The error text comes from the sendDataError string resource.
                throw SendDataExeption(
                        AdamaApplication.instance
                                .applicationContext
                                .getString(R.string.sendDataError))
            }

            return res

        }
    }
}
