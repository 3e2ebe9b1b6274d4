/*
 * Envelope that Gson fills from a server reply. One shape covers replies that carry user, profile,
 * station, safra, product, forecast or sync data. Only the fields present in a reply get set; the
 * other nullable ones stay null. syncVo and cultures start out as empty objects, so a reply that
 * lacks those keys needs no null check.
 */
package br.com.lanvevo.adamainternational.common.model.domain.vo

import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.features.map.model.Produtos
import br.com.lanvevo.adamainternational.features.map.model.Resistencia
import br.com.lanvevo.adamainternational.features.map.model.SafraVO
import br.com.lanvevo.adamainternational.features.weather.model.service.StationVO

import com.google.gson.annotations.SerializedName

open class ResponseVO {
    /**
     * Defaults to false, so a reply without a status key reads as unsuccessful.
     */
    var status: Boolean = false
    var msg: String? = null

    var usuario: UserVO? = null
    var perfis: List<Profile>? = null

    var stations: List<StationVO>? = null
    var safras: List<SafraVO>? = null
    var resistencia: Resistencia? = null
    var ingredientesAtivo: List<Produtos>? = null

    var urlImageForecast: String? = null

    var syncVo: SyncVO = SyncVO()

    /**
     * Read from the JSON key culturas. An explicit null there would still be stored, because Gson
     * ignores Kotlin nullability.
     */
    @SerializedName("culturas")
    var cultures: List<Culture> = arrayListOf()
}
