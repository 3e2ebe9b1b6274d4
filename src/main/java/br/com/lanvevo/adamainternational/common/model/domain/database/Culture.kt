/*
 * Room entity for the "cultures" table, also filled from JSON through Gson names. It defines its
 * own equality, the result of hasBT for the current country configuration, and which drawable
 * stands for it. getImg reads string resources on every call, so the application instance must
 * already be set up.
 */
package br.com.lanvevo.adamainternational.common.model.domain.database

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.config.AppConfig

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Entity(tableName = "cultures")
open class Culture : Serializable {

    /**
     * Identificador da cultura
     */
    @PrimaryKey
    @SerializedName("idculture")
    var id: Int? = null

    /**
     * Identificador da cultura para os postos USA
     */
    @SerializedName("id")
    var idUSA: Int? = null

    /**
     * Nome da cultura
     */
    var name: String = ""

    /**
     * Código da cultura, vindo do codImg
     */
    @SerializedName("codImg")
    var code: String = ""

    /**
     * Caminho da imagem
     */
    @SerializedName("imgNormal")
    var imgNormal: String? = null

    /**
     * Caminho da imagem quando selecionada
     */
    @SerializedName("imgSelected")
    var imgSelected: String? = null

    /**
     * Data de atualização da cultura
     */
    @SerializedName("dataUpdate")
    var dateUpdate: String? = null

    /**
     * Estado de checked
     */
    @Ignore
    var checked: Boolean = false

    /**
     * Two cultures are equal when id, name and code all match; idUSA, image paths and update date
     * are not compared.
     */
    override fun equals(other: Any?): Boolean {
        return other is Culture
                && (other.id == this@Culture.id
                && other.name == this@Culture.name
                && other.code == this@Culture.code)
    }

    /**
     * Uses the same three fields as equals, so equal cultures hash alike; a null id counts as 0,
     * so null id, "" name and "" code give 0.
     */
    override fun hashCode(): Int {
        var result = id ?: 0
        result = 31 * result + name.hashCode()
        result = 31 * result + code.hashCode()
        return result
    }

    /**
     * Brazil returns true only for the exact, case-sensitive names "Soja", "Algodão" and "Milho".
     * Argentina returns true for any name except "Trigo" in any case, so "TRIGO" gives false.
     * Other configurations return true.
     */
    fun hasBT(): Boolean = if (AppConfig.isBra()) when (name) {
        "Soja", "Algodão", "Milho" -> true
        else -> false
    } else if (AppConfig.isArg()) "Trigo".equals(
        other = name,
        ignoreCase = true
    ).not() else true

    /**
     * Checks code against localized string resources in order and returns the first matching
     * drawable id, or 0 when none match.
     */
    fun getImg(): Int {
        return when (code) {
            AdamaApplication.instance.applicationContext.getString(R.string.milho) -> R.drawable.icn_milho_cad
            AdamaApplication.instance.applicationContext.getString(R.string.algodao) -> R.drawable.icn_algodao_cad
            AdamaApplication.instance.applicationContext.getString(R.string.soja) -> R.drawable.icn_soja_cad
            AdamaApplication.instance.applicationContext.getString(R.string.trigo) -> R.drawable.icn_trigo_cad
            AdamaApplication.instance.applicationContext.getString(R.string.cana) -> R.drawable.icn_cana_cad
            AdamaApplication.instance.applicationContext.getString(R.string.cafe) -> R.drawable.icn_cafe_cad
            AdamaApplication.instance.applicationContext.getString(R.string.cevada) -> R.drawable.icn_cevada
            AdamaApplication.instance.applicationContext.getString(R.string.girassol) -> R.drawable.icn_girassol
            else -> 0
        }
    }

}
