/*
 * Holds the profile screen's state as Compose observable values and turns a past order back into
 * cart contents. The latest order and invoice are read and written through state objects taken
 * from the order and invoice managers; the profile and privacy-policy flag are kept locally.
 */
package com.alletia.gdp.activities

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Invoice
import com.alletia.gdp.model.Order
import com.alletia.gdp.model.Profile
import com.alletia.gdp.objects.GdpInvoiceManager
import com.alletia.gdp.objects.GdpOrdersManager

class ProfileModel : ViewModel() {
    private val latestOrderState = GdpOrdersManager.latestOrder
    private val latestInvoiceState = GdpInvoiceManager.latestInvoice
    private val profileState: MutableState<Profile?> = mutableStateOf(null)
    private val openingPrivacyPolicyState: MutableState<Boolean> = mutableStateOf(false)

    val isLoading = mutableStateOf(false)
    val goToCart = mutableStateOf(false)
    val cartAddedMessage = mutableStateOf("")
    var cartAddedAction: () -> Unit = {}

    var latestOrder: Order?
        get() = latestOrderState.value
        set(value) {
            latestOrderState.value = value
        }

    var latestInvoice: Invoice?
        get() = latestInvoiceState.value
        set(value) {
            latestInvoiceState.value = value
        }

    var profile: Profile?
        get() = profileState.value
        set(value) {
            profileState.value = value
        }

    var openingPrivacyPolicy: Boolean
        get() = openingPrivacyPolicyState.value
        set(value) {
            openingPrivacyPolicyState.value = value
        }

    /**
     * Raises isLoading, then handles the Datamanager callback. An empty string means moving
     * straight to the cart. Any other string is shown as a message, and cartAddedAction is set to
     * clear it, end loading and go to the cart once called.
     */
    fun repeatOrder(order: Order) {
        isLoading.value = true
        Datamanager.addProductsToCart(order) {
            if (it.isEmpty()) {
                isLoading.value = false
                goToCart.value = true
            } else {
                // This is assigned before the message, so a UI reacting to a non-empty message
                // already finds this action set.
                cartAddedAction = {
                    cartAddedMessage.value = ""
                    isLoading.value = false
                    goToCart.value = true
                }
                cartAddedMessage.value = it
            }
        }
    }
}
