/*
 * Checks whether location providers are enabled and geocodes address strings into Address results.
 * Both lookup functions geocode inside the block given to background and call back inside main. A
 * lookup that throws is logged through elog and counts as no result.
 */
package com.alletia.skotlinextensions

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import java.util.Locale

/**
 * Check GPS
 */

fun Context.isGPSEnabled(): Boolean {
    val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
}

/**
 * Reports only the network provider's state, so it can return false while GPS is on.
 */
fun Context.isLocationEnabled(): Boolean {
    val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
}

/**
 * Coordinates
 */

fun Context.getCoordinates(address: String, onDone: (Address?) -> Unit) = background {
    val geocoder = Geocoder(this@getCoordinates, Locale.getDefault())
    var coordinates: Address? = null
    try {
        coordinates = geocoder.getFromLocationName(address, 1)?.firstOrNull()
    } catch (e: Exception) {
        e.elog(geocoder::class.java.simpleName ?: "Unknown")
    }
    // onDone always runs exactly once, and gets null when nothing matched or the lookup threw.
    main { onDone(coordinates) }
}

/**
 * Items are paired with addresses by index, so items must be at least as long as addresses;
 * unmatched addresses are skipped, so onDone may run fewer times than there are addresses.
 */
fun Context.getMultipleCoordinates(items: List<Any>, addresses: List<String>, onDone: (Any, Address) -> Unit) = background {

    val geocoder = Geocoder(this@getMultipleCoordinates, Locale.getDefault())
    addresses.forEachIndexed { index, address ->
        var coordinates: Address? = null
        try {
            coordinates = geocoder.getFromLocationName(address, 1)?.firstOrNull()
        } catch (e: Exception) {
            e.elog(geocoder::class.java.simpleName ?: "Unknown")
        }
        if (coordinates != null) {
            main { onDone(items[index], coordinates) }
        }
    }
}
