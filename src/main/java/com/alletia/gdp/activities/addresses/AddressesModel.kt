/*
 * Holds Compose state for an address screen and deletes addresses through Datamanager. A deletion
 * sets isLoading, and on success waits for a profile reload before copying
 * GdpPreferences.currentProfile into profile. On failure it stores the error instead.
 */
package com.alletia.gdp.activities.addresses

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Address
import com.alletia.gdp.model.Profile
import com.alletia.gdp.objects.GdpPreferences

class AddressesModel: ViewModel() {

    var isLoading by mutableStateOf(false)
    var errorMessage: String? by mutableStateOf(null)
    /**
     * Starts from the stored profile. In this class it is refreshed only after a successful
     * deletion.
     */
    var profile: MutableState<Profile?> =  mutableStateOf(GdpPreferences.currentProfile)

    fun deleteAddress(address: Address){
        isLoading = true
        Datamanager.removeAddress(address.addressRecId){ success, errorMsg: String->
            if(success){
                // Reload the profile so the address list reflects the removal
                Datamanager.profile {
                    // Loading stays true until this reload callback runs, not when the removal
                    // itself succeeds.
                    isLoading = false
                    profile.value = GdpPreferences.currentProfile
                }
            }else{
                // A previous errorMessage is never cleared here, even on success.
                errorMessage = errorMsg
                isLoading = false
            }

        }
    }
}
