/*
 * Bundles three ProductSpec sections and parcels them back to back with no separators or tags.
 */
package com.alletia.gdp.model

import android.os.Parcel
import android.os.Parcelable

data class ProductSpecs(var applications: ProductSpec,
                        var certificates: ProductSpec,
                        var others: ProductSpec) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ProductSpecs> {
        override fun createFromParcel(parcel: Parcel): ProductSpecs {
            // Each nested read uses exactly what its writeToParcel wrote, because of the count
            // prefix, so these three calls must follow the write order: applications,
            // certificates, others.
            return ProductSpecs(
                    ProductSpec.createFromParcel(parcel),
                    ProductSpec.createFromParcel(parcel),
                    ProductSpec.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<ProductSpecs?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        applications.writeToParcel(parcel, flags)
        certificates.writeToParcel(parcel, flags)
        others.writeToParcel(parcel, flags)
    }
}
