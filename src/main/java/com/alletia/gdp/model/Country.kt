/*
 * Holds a country read by Moshi, where each @Json annotation maps a PascalCase key to its
 * property, and @Parcelize generates the Parcelable implementation.
 */
package com.alletia.gdp.model

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class Country(
    @Json(name = "RecId")
    var recId: Long,

    @Json(name = "CountryRegionId")
    var countryRegionId: String,

    @Json(name = "Name")
    var name: String,

    @Json(name = "ISOCode")
    var isoCode: String,
) : Parcelable
