/*
 * Room entity for the product_culture table that links a product id to a culture name and a
 * description. It can also be passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the same four fields in the same order.
 */
package br.com.lanvevo.adamainternational.common.model.domain.database

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

@Entity(tableName = "product_culture")
class ProductCulture() : Parcelable {

    /**
     * Room assigns the key on insert when it is null, and Gson fills it from the JSON key id.
     */
    @PrimaryKey(autoGenerate = true)
    @SerializedName(value = "id")
    var id: Int? = null

    var idProduct: Int? = 0

    var culture: String? = ""

    var descricao:String=""

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The nullable ints go
     * through writeValue and readValue so that null survives the round trip.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        idProduct = parcel.readValue(Int::class.java.classLoader) as? Int
        culture = parcel.readString()
        descricao = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(idProduct)
        parcel.writeString(culture)
        parcel.writeString(descricao)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductCulture> {
        override fun createFromParcel(parcel: Parcel): ProductCulture {
            return ProductCulture(parcel)
        }

        override fun newArray(size: Int): Array<ProductCulture?> {
            return arrayOfNulls(size)
        }
    }

}
