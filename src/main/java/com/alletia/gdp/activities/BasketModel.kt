/*
 * Holds Compose-observable state for a basket screen and sends cart actions to Datamanager. Each
 * action sets its own busy flag before the call and clears it in the callback. A failure copies
 * the callback's data string into errorMessage. Only refreshCart can set isClosing, and only when
 * it is called with exitIfEmpty.
 */
package com.alletia.gdp.activities

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.CartItem
import com.alletia.gdp.model.CartTable
import com.alletia.gdp.objects.GdpBasketPreferences

class BasketModel : ViewModel() {
    /**
     * Set only around emptyCart. Refreshes use swipeRefreshState instead.
     */
    var isLoading by mutableStateOf(false)
    /**
     * Set only around updateQuantity.
     */
    var isLoadingOverlay by mutableStateOf(false)
    /**
     * Success never clears this, so the last failure's text stays until something else overwrites
     * it.
     */
    var errorMessage by mutableStateOf("")
    var cartTable by mutableStateOf<CartTable?>(null)
    val swipeRefreshState = SwipeRefreshState(false)
    var shouldShowCompleteButtonCard by mutableStateOf(false)
    /**
     * Once set to true here, it is never reset in this class.
     */
    val isClosing: MutableState<Boolean> = mutableStateOf(false)
    var openedImageCarousel by mutableStateOf<CartItem?>(null)




    fun emptyCart() {
        isLoading = true
        // On success, refreshCart runs with exitIfEmpty false, so emptying the cart does not close
        // the basket.
        Datamanager.emptyCart(
            onReady = { success, data ->
                isLoading = false
                if (!success) {
                    errorMessage = data
                } else {
                    // The emptied cart is fetched again so the screen shows it empty
                    refreshCart()
                }
            }
        )
    }

    fun refreshCart(exitIfEmpty: Boolean = false) {
        swipeRefreshState.isRefreshing = true
        Datamanager.getCart(
            onReady = { success, data ->
                swipeRefreshState.isRefreshing = false
                if (success) {
                    // Close the basket when the refreshed cart has no items. The stored table is
                    // read, since cartTable here is only copied from it on the next recomposition.
                    if(exitIfEmpty && GdpBasketPreferences.cartTable?.cartList?.isNotEmpty() != true) {
                        isClosing.value = true
                    }
                } else {
                    errorMessage = data
                }
            }
        )
    }

    fun updateQuantity(itemId: String, newQuantity: Double) {
        isLoadingOverlay = true
        // A successful update triggers no refresh here, so cartTable is not reloaded after a
        // quantity change.
        Datamanager.updateProductFromCart(itemId, newQuantity) { success, data ->
            isLoadingOverlay = false
            if (!success) {
                errorMessage = data
            }
        }
    }
}
