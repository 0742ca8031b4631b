/*
 * Holds the Compose state for a form that adds a new address, and sends it through Datamanager.
 * pickCountry and pickCity only raise flags that the UI observes. Zip changes go through
 * checkCityDelayed, which debounces checkCity on the main thread, and checkCity may then fill in
 * the city. submit checks the required fields, sets isSending for the length of the call, and ends
 * by raising isClosing on success or setting errorMessage on failure.
 */
package com.alletia.gdp.activities.addresses

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.datamanager.responses.City
import com.alletia.gdp.model.Country

class AddAddressModel : ViewModel() {
    var selectCountryContract: ActivityResultLauncher<Intent>? = null
    var selectCityContract: ActivityResultLauncher<Intent>? = null
    /**
     * Lazy so no Handler is made until the first debounced lookup; bound to the main looper, so
     * checkCity always runs on the main thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    val name = mutableStateOf("")
    val address = mutableStateOf("")
    val zip = mutableStateOf("")
    val city = mutableStateOf("")
    val country = mutableStateOf("")
    val selectedCountry = mutableStateOf<Country?>(null)

    var errorMessage = mutableStateOf("")
    var isSending = mutableStateOf(false)
    var isClosing = mutableStateOf(false)

    val isPickingCountry = mutableStateOf(false)
    val isPickingCity = mutableStateOf(false)

    fun pickCountry() {
        isPickingCountry.value = true
    }

    /**
     * Only an empty zip is refused: a zip of spaces passes here, while checkCity skips any blank
     * zip.
     */
    fun pickCity(noZipErrorMessage: String) {
        if (zip.value.isEmpty()) {
            errorMessage.value = noZipErrorMessage
        } else {
            isPickingCity.value = true
        }
    }

    fun submit(requiredFieldsMessage: String) {
        // Country and zip are not checked here: with no selectedCountry the call is sent with an
        // empty region id.
        if (name.value.isBlank() || address.value.isBlank() || city.value.isBlank()) {
            errorMessage.value = requiredFieldsMessage
            return
        }
        isSending.value = true

        Datamanager.addAddress(
            name.value, selectedCountry.value?.countryRegionId ?: "",
            zip.value, city.value,
            address.value,
            // A new address serves as both billing and delivery address, as in checkout.
            isInvoice = true, isDelivery = true,
            onReady = { isOk: Boolean, errorMsg: String ->
                isSending.value = false
                if (isOk) {
                    isClosing.value = true
                } else {
                    errorMessage.value = errorMsg
                }
            })
    }

    // Debounces zip input so the city lookup only runs once typing pauses
    fun checkCityDelayed() {
        // Drops any lookup still pending, so typing three digits within 250 ms leads to a single
        // lookup, 250 ms after the last digit.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ checkCity() }, 250)

    }

    // Fills in the city when the zip code resolves to exactly one match
    fun checkCity() {
        // With no country picked or a blank zip, no request is made and the city stays as typed.
        if (zip.value.isBlank() || selectedCountry.value?.countryRegionId == null) {
            return
        }
        Datamanager.getCityFromZipcode(
            selectedCountry.value?.countryRegionId ?: "",
            zip.value, onReady = { isOk: Boolean, _, cities: List<City> ->
                if (isOk) {
                    // Zero or several matches leave the city field unchanged, as does a failed
                    // call.
                    if (cities.size == 1) {
                        city.value = cities.first().city
                    }
                }
            })
    }


}
