/*
 * Room entity for the target table that is also Serializable and sorts by common name. Only the
 * fields without @Ignore are stored as columns. The ignored fields hold related products, details,
 * images, cultures and UI state such as selection and infestation level. Equality and hashing use
 * the same five fields, so equal Targets act as one key in hash sets and maps. forEspecie converts
 * a Target into the map feature's Especies model.
 */
package br.com.lanvevo.adamainternational.common.model.domain.database

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey

import br.com.lanvevo.adamainternational.features.map.model.Especies
import br.com.lanvevo.adamainternational.features.map.model.NivelInfestacaoVO
import br.com.lanvevo.adamainternational.features.map.model.OptionVO

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Entity(tableName = "target")
class Target(commonName: String = "", scientificName: String = "") : Serializable, Comparable<Target> {
    var isDisable: Boolean = false

    /**
     * Sorting compares only commonName, case-sensitively, so two unequal Targets can still compare
     * as 0.
     */
    override fun compareTo(other: Target): Int {
        return this.commonName.compareTo(other.commonName)
    }

    override fun equals(other: Any?): Boolean {
        if (other is Target) {
            return other.id == this.id && other.targetType == this.targetType && other.type == this.type && other.commonName == this.commonName && other.scientificName == this.scientificName
        }
        // Any non-Target argument falls back to identity comparison, which gives false here.
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // A null id hashes as 0, which is consistent with equals treating two null ids as equal.
        var result = id ?: 0
        result = 31 * result + targetType.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + commonName.hashCode()
        result = 31 * result + scientificName.hashCode()
        return result
    }

    /**
     * A null id becomes 0 in the Especies result.
     */
    fun forEspecie(): Especies {
        return Especies(
            id = this.id ?: 0,
            nivelInfestacao = this.nivelInfestacao,
            nome = this.commonName,
            targetType = this.targetType
        )
    }

    @Ignore
    var selected: Boolean = false
    @PrimaryKey
    var id: Int? = null

    @SerializedName(value = "popularName")
    var commonName: String = commonName

    var scientificName: String = scientificName
    var type: String = ""
    var targetType: String = ""

    var defaultImage: String = ""

    @Ignore
    var nivelInfestacaoVO:NivelInfestacaoVO = NivelInfestacaoVO()
    @Ignore
    var nivelInfestacao:Int=-1
    @Ignore
    var idtarget :Int? = null

    @Ignore
    var productTargets: List<ProductTarget> = ArrayList()

    @Ignore
    var detailTargets: List<DetailTarget> = ArrayList()

    @Ignore
    var imagesTargets: List<ImageTarget> = ArrayList()

    @Ignore
    @SerializedName(value = "culturesVO")
    var cultures: List<Culture> = ArrayList()

    @Ignore
    var cultureOccour: MutableList<CultureTarget> = ArrayList()

    /**
     * Builds a Target from an OptionVO by copying only its nome and id, so every other field keeps
     * its default.
     */
    constructor(option:OptionVO) : this() {
        this.commonName = option.nome
        this.id = option.id
    }


}
