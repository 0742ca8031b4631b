/*
 * Keeps Compose state for an order history screen and can put a past order's products back into
 * the cart. repeatOrder sets isLoading and calls Datamanager; an empty error string goes straight
 * to the cart, otherwise the message is shown first.
 */
package com.alletia.gdp.activities.orders

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Order

import java.util.Calendar

class OrdersHistoricModel : ViewModel() {
    val orders = mutableStateListOf<Order>()
    var isError by mutableStateOf(false)
    var errorMessage by mutableStateOf("")
    /**
     * Year as text, read once when the model is constructed.
     */
    var currentYear by mutableStateOf(Calendar.getInstance().get(Calendar.YEAR).toString())
    val swipeState = SwipeRefreshState(false)
    val isLoading = mutableStateOf(false)

    val goToCart = mutableStateOf(false)
    val cartAddedMessage = mutableStateOf("")
    var cartAddedAction: () -> Unit = {}

    fun repeatOrder(order: Order) {
        isLoading.value = true
        Datamanager.addProductsToCart(order) { error ->
            if (error.isEmpty()) {
                isLoading.value = false
                goToCart.value = true
            } else {
                // On an error, isLoading stays true until this stored action runs; it then clears
                // the message and still goes to the cart.
                cartAddedAction = {
                    cartAddedMessage.value = ""
                    isLoading.value = false
                    goToCart.value = true
                }
                cartAddedMessage.value = error
            }
        }
    }

}
