package com.alletia.gdp.model

import android.os.Parcel
import android.os.Parcelable
import com.alletia.skotlinextensions.toDate
import com.squareup.moshi.Json
import java.util.ArrayList
import java.util.Date

class Product(
        var itemId: String,
        var itemName: String,
        var description: String? = null,
        var material: String? = null,
        var colour: String? = null,
        var size: String? = null,
        var grammage: String? = null,
        var capacity: String? = null,
        var imagesURL: List<String>,
        var retailUnitId: String,
        var lowestQty: Int? = null,
        var multipleQty: Int? = null,
        var itemPrice: Double? = null,
        var itemSpecialPrice: Double? = null,
        var stock: Int? = null,
        @Json(name = "IsNew")
        var isNew: Int? = null,
        @Json(name = "AltItemId")
        var altItemId: String? = null,
        @Json(name = "FirstDlvDate")
        var firstDlvDate: String? = null,
        var quantity: Int? = null,
        @Json(name = "MainCatalog")
        var mainCatalog: String? = null,
        @Json(name = "MainCatalogPage")
        var mainCatalogPage: Int? = null,
        @Json(name = "ProductLine")
        var productLine: String? = null,
        @Json(name = "MultiLineDisc")
        var multiLineDisc: String? = null,
        @Json(name = "PackagesPerBox")
        var packagesPerBox: Int? = null,
        var itemSpecs: ProductSpecs? = null,
        @Json(name = "Compatibilities")
        var compatibilities: List<ProductCompatibility>? = null
) : Parcelable {
    companion object {
        // Nullable values are preceded by an int flag: 0 means null, anything else means a value follows.
        @JvmField
        val CREATOR: Parcelable.Creator<Product> = object : Parcelable.Creator<Product> {
            // The list is built as ArrayList<ProductCompatibility?> and cast to
            // List<ProductCompatibility>, which needs this suppression.
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(inParcel: Parcel): Product {
                // Values are read in the same order they were written; one read out of step shifts
                // every later field. The !! reads assume itemId, itemName, imagesURL and
                // retailUnitId were written non-null.
                return Product(inParcel.readString()!!,
                        inParcel.readString()!!,
                        inParcel.readString(),
                        inParcel.readString(),
                        inParcel.readString(),
                        inParcel.readString(),
                        inParcel.readString(),
                        inParcel.readString(),
                        inParcel.createStringArrayList()!!,
                        inParcel.readString()!!,
                        if (inParcel.readInt() == 0) null else inParcel.readInt(),
                        if (inParcel.readInt() == 0) null else inParcel.readInt(),
                        if (inParcel.readInt() == 0) null else inParcel.readDouble(),
                        if (inParcel.readInt() == 0) null else inParcel.readDouble(),
                        if (inParcel.readInt() == 0) null else inParcel.readInt(),
                        if (inParcel.readInt() == 0) null else inParcel.readInt(),
                        inParcel.readString(),
                        inParcel.readString(),
                        if (inParcel.readInt() == 0) null else inParcel.readInt(),
                        inParcel.readString(),
                        if (inParcel.readInt() == 0) null else inParcel.readInt(),
                        inParcel.readString(),
                        inParcel.readString(),
                        if (inParcel.readInt() == 0) null else inParcel.readInt(),
                        inParcel.readParcelable(Product::class.java.classLoader),
                        if (inParcel.readInt() != 0) inParcel.readInt().let { count ->
                            ArrayList<ProductCompatibility?>(count).apply {
                                // Reads exactly the count written before the list, so a count of 0
                                // gives an empty list rather than null; null is only signalled by
                                // the flag before it.
                                repeat(count) {
                                    // Entries that read back as null still go into the list, even
                                    // though the cast below declares it non-null.
                                    add(inParcel.readParcelable(Product::class.java.classLoader))
                                }
                            } as List<ProductCompatibility>
                        } else null)
            }

            // Every slot starts as null; it is part of the Parcelable.Creator contract.
            override fun newArray(size: Int): Array<Product?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Appends material, size, capacity, colour and quantity in that fixed order; fields addIfValid
     * rejects add nothing.
     */
    private fun bulletPoints(): String {
        val sb = StringBuilder()
        sb.addIfValid(material)
        sb.addIfValid(size)
        sb.addIfValid(capacity)
        sb.addIfValid(colour)
        // A null quantity becomes an empty string, so it goes through addIfValid the same way as
        // the other empty fields.
        sb.addIfValid(quantity?.toString() ?: "")
        return sb.toString()
    }

    /**
     * Joins translated application names with ", "; returns an empty string when itemSpecs,
     * applications or their values are null.
     */
    fun getApplications(): String {
        val sb = StringBuilder()
        itemSpecs?.applications?.values?.forEach {
            sb.addIfValid(it.translated, ", ")
        }
        return sb.toString()
    }

    /**
     * Same joining as getApplications, applied to certificates.
     */
    fun getCertificates(): String {
        val sb = StringBuilder()
        itemSpecs?.certificates?.values?.forEach {
            sb.addIfValid(it.translated, ", ")
        }
        return sb.toString()
    }

    /**
     * Parses firstDlvDate with the pattern yyyy-MM-dd'T'HH:mm:ss, for example
     * "2020-03-05T00:00:00".
     */
    fun getFirstDlvDateObject(): Date? {
        return firstDlvDate.toDate("yyyy-MM-dd'T'HH:mm:ss")
    }

}
