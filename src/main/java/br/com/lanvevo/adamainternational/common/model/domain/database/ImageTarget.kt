/*
 * Room entity for the "image_target" table that describes one image of a target. Gson reads its
 * key from "idimagetarget" and its address from "url_image".
 */
package br.com.lanvevo.adamainternational.common.model.domain.database

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Entity(tableName = "image_target")
open class ImageTarget : Serializable {
    @SerializedName("idimagetarget")
    @PrimaryKey
    var id: Int? = null
    var idtarget: Int? = null

    @SerializedName("url_image")
    var urlImage: String = ""
    var text: String = ""
    var culture: String = ""
    var author: String = ""
    var capa: String = ""
}
