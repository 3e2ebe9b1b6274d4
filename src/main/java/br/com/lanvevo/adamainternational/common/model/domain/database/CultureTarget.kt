/*
 * Room entity for the "culture_target" table; each row links one culture id to one target id.
 */
package br.com.lanvevo.adamainternational.common.model.domain.database

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import java.io.Serializable

@Entity(tableName = "culture_target")
open class CultureTarget : Serializable {
    @PrimaryKey
    var id: Int? = null
    var idCulture: Int? = null
    var idTarget: Int? = null
}
