/*
 * Request body for both form endpoints. Each SerializedName annotation gives the JSON key Gson
 * uses for that property.
 */
package br.com.lanvevo.adamainternational.features.sendFormTarget.model.ws

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so each endpoint sets only the fields it uses and leaves the rest
 * unset.
 */
class SendDataFormTargetWS (

        @SerializedName("nome")
        val name: String? = null,

        @SerializedName("email")
        val email: String? = null,

        @SerializedName("telefone")
        val phone: String? = null,

        @SerializedName("celular")
        val cellPhone: String? = null,

        @SerializedName("mensagem")
        val message: String? = null,

        @SerializedName("imagem")
        val image: String? = null,

        @SerializedName("nomeImagem")
        val imageName: String? = null,

        @SerializedName("provincia")
        val  state: String? = null,

        @SerializedName("localidade")
        val city: String? = null
)
