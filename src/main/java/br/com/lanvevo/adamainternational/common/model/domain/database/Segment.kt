/*
 * Plain Gson model that maps the JSON keys idsegmento and segmento to id and name.
 */
package br.com.lanvevo.adamainternational.common.model.domain.database

import com.google.gson.annotations.SerializedName

class Segment{
    @SerializedName(value = "idsegmento")
    var id: Int? = null
    @SerializedName(value = "segmento")
    var name = ""
}
