/*
 * Room entity for the product_target table, which ties a product id and a target id to a text and
 * a culture.
 */
package br.com.lanvevo.adamainternational.common.model.domain.database

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Entity(tableName = "product_target")
class ProductTarget : Serializable{

    @PrimaryKey
    @SerializedName(value = "idproducttarget")
    var id: Int? = null

    var idproduct: Int? = null
    var idtarget: Int? = null
    var text: String = ""
    var culture: String = ""
}
