/*
 * Groups a translated heading with its list of ProductSpecTranslation entries and flattens both
 * into a Parcel: first the heading, then the entry count, then each entry's fields inline.
 */
package com.alletia.gdp.model

import android.os.Parcel
import android.os.Parcelable

data class ProductSpec(var translation: String,
                       var values: List<ProductSpecTranslation>) : Parcelable {
    fun isNotEmpty() = values.isNotEmpty()

    companion object CREATOR : Parcelable.Creator<ProductSpec> {
        override fun createFromParcel(parcel: Parcel): ProductSpec {
            return ProductSpec(parcel.readString()!!,
                mutableListOf<ProductSpecTranslation>().apply {
                    // The range bound is read once, before the loop, so a count of 2 reads one Int
                    // and then two entries of three strings each.
                    for (i in 0 until parcel.readInt()) {
                        add(ProductSpecTranslation.createFromParcel(parcel))
                    }
                })
        }

        override fun newArray(size: Int): Array<ProductSpec?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(translation)
        parcel.writeInt(values.size)
        values.forEach { it.writeToParcel(parcel, flags) }
    }
}
