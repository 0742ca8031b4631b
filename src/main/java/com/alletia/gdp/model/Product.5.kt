package com.alletia.gdp.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Product(
    val itemId: String,
    val itemName: String,
    val description: String?,
    val material: String?,
    val colour: String?,
    val size: String?,
    val grammage: String?,
    val capacity: String?,
    val imagesURL: List<String>,
    val retailUnitId: String,
    val lowestQty: Int?,
    val multipleQty: Int?,
    val itemPrice: Double?,
    val itemSpecialPrice: Double?,
    val stock: Int?,
    @Json(name = "IsNew") val isNew: Int?,
    @Json(name = "AltItemId") val altItemId: String?,
    @Json(name = "FirstDlvDate") val firstDlvDate: String?,
    val quantity: Int?,
    @Json(name = "MainCatalog") val mainCatalog: String?,
    @Json(name = "MainCatalogPage") val mainCatalogPage: Int?,
    @Json(name = "ProductLine") val productLine: String?,
    @Json(name = "MultiLineDisc") val multiLineDisc: String?,
    @Json(name = "PackagesPerBox") val packagesPerBox: Int?,
    val itemSpecs: ProductSpecs?,
    @Json(name = "Compatibilities") val compatibilities: List<ProductCompatibility>?
) : Parcelable {

    /**
     * No file descriptors are written, so the content flags stay 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Nullable numbers are written as a presence flag (0/1) followed by the value.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(itemId)
            writeString(itemName)
            writeString(description)
            writeString(material)
            writeString(colour)
            writeString(size)
            writeString(grammage)
            writeString(capacity)
            // imagesURL is non-null, so it goes out with no presence flag, unlike the optional
            // lists below.
            writeStringList(imagesURL)
            writeString(retailUnitId)
            // The write order here is the parcel format: a reader must take the fields back in
            // exactly this order and check each flag before reading its value, or every later
            // field shifts.
            if (lowestQty == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(lowestQty)
            }
            if (multipleQty == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(multipleQty)
            }
            if (itemPrice == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(itemPrice)
            }
            if (itemSpecialPrice == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(itemSpecialPrice)
            }
            if (stock == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(stock)
            }
            if (isNew == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(isNew)
            }
            writeString(altItemId)
            writeString(firstDlvDate)
            if (quantity == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(quantity)
            }
            writeString(mainCatalog)
            if (mainCatalogPage == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(mainCatalogPage)
            }
            writeString(productLine)
            writeString(multiLineDisc)
            if (packagesPerBox == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(packagesPerBox)
            }
            // writeParcelable stores the class name before the data, so a null itemSpecs is
            // written as a null marker and needs no presence flag.
            writeParcelable(itemSpecs, flags)
            // A null list gets flag 0 and nothing else; a non-null list, even an empty one, gets
            // flag 1 and its size, so a reader can tell null from empty.
            if (compatibilities == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(compatibilities.size)
                compatibilities.forEach {
                    writeParcelable(it, flags)
                }
            }
        }
    }
}
