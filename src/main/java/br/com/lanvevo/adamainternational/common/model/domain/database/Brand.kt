/*
 * Brand model whose JSON fields "idmarca" and "marca" map through Gson to id and name.
 */
package br.com.lanvevo.adamainternational.common.model.domain.database

import com.google.gson.annotations.SerializedName

open class Brand {
    @SerializedName("idmarca")
    var id: Int? = null

    @SerializedName("marca")
    var name: String = ""
}
