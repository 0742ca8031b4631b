/*
 * Pairs an id with its translated label and an optional raw value, gives a display form of that
 * value, and parcels all three strings in order.
 */
package com.alletia.gdp.model

import android.os.Parcel
import android.os.Parcelable
import com.alletia.skotlinextensions.round

data class ProductSpecTranslation(var id: String,
                                  var translated: String,
                                  var value: String? = null) : Parcelable {
    //Numeric values are rounded to two decimals; anything else is returned as is
    val dirtyHackValue: String
        get() = value?.toDoubleOrNull()?.round(2) ?: value ?: ""

    companion object CREATOR : Parcelable.Creator<ProductSpecTranslation> {
        override fun createFromParcel(parcel: Parcel): ProductSpecTranslation {
            return ProductSpecTranslation(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<ProductSpecTranslation?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(translated)
        parcel.writeString(value)
    }
}
