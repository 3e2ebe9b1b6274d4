/*
 * Room entity for the "product" table that is also Parcelable, so it can travel in bundles. The
 * parcel constructor must read the fields in the same order that writeToParcel writes them.
 */
package br.com.lanvevo.adamainternational.common.model.domain.database

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

@Entity(tableName = "product")
open class Product() : Parcelable {
    @PrimaryKey
    @SerializedName("idproduct")
    var id: Int? = null

    @ColumnInfo(name = "link")
    var link: String = ""

    @ColumnInfo(name = "file")
    var file: String = ""

    @ColumnInfo(name = "name")
    var name: String = ""

    @ColumnInfo(name = "disable")
    var disable: Boolean = false

    @Ignore
    var text: String = ""

    @Ignore
    var dose: String = ""

    constructor(parcel: Parcel) : this() {
        // writeValue and readValue keep a null id as null.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        link = parcel.readString()
        file = parcel.readString()
        name = parcel.readString()
        // Disable travels as a byte: 1 for true, 0 for false.
        disable = parcel.readByte() != 0.toByte()
        dose = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(link)
        parcel.writeString(file)
        parcel.writeString(name)
        parcel.writeByte(if (disable) 1 else 0)
        parcel.writeString(dose)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android needs this creator named CREATOR to rebuild products and arrays of them from
     * parcels.
     */
    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {
            return Product(parcel)
        }

        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }
    }


}
