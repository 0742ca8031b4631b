/*
 * Holds a product entry decoded from JSON by Moshi and passed across Android Parcels.
 * writeToParcel and CREATOR handle the same five values in the same fixed order, so any field that
 * is added or moved must change in both places.
 */
package com.alletia.gdp.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ProductCompatibility(
    @Json(name = "ItemId") var itemId: String,
    var itemName: String,
    var imagesURL: List<String>,
    var itemPrice: Double,
    var itemSpecialPrice: Double) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ProductCompatibility> {
        override fun createFromParcel(parcel: Parcel): ProductCompatibility {
            return ProductCompatibility(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.readDouble(),
                parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<ProductCompatibility?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(itemId)
        parcel.writeString(itemName)
        parcel.writeStringList(imagesURL)
        parcel.writeDouble(itemPrice)
        parcel.writeDouble(itemSpecialPrice)
    }
}
