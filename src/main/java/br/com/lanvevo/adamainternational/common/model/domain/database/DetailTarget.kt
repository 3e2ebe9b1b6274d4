/*
 * Room entity for the "detail_target" table that holds the text descriptions of a target. Gson
 * reads its key from "iddetailtarget".
 */
package br.com.lanvevo.adamainternational.common.model.domain.database

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Entity(tableName = "detail_target")
open class DetailTarget : Serializable {

    @SerializedName("iddetailtarget")
    @PrimaryKey
    var id: Int? = null
    /**
     * Links the row to its target; the text fields default to empty strings, not null.
     */
    var idtarget: Int? = null
    var culture: String = ""
    var identification: String = ""
    var symptoms: String = ""
    var lifecycle: String = ""
    var importance: String = ""
    var levelControl: String = ""
}
