/*
 * Holds Compose-observable state for an order detail screen and repeats the shown order by adding
 * its products to the cart. repeatOrder raises isLoading, then the Datamanager callback either
 * sets goToCart directly or, on error, shows cartAddedMessage and leaves the navigation to
 * cartAddedAction.
 */
package com.alletia.gdp.activities.orders

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Order
import com.alletia.gdp.model.Product

class OrderDetailModel : ViewModel() {
    var order by mutableStateOf<Order?>(null)
    var products by mutableStateOf(listOf<Product>())
    var loadingExtraData by mutableStateOf(false)

    var openedImageCarousel: Product? by mutableStateOf(null)

    var outOfStockProduct: Product? by mutableStateOf(null)
    var isShowingOutOfStock = mutableStateOf(false)

    var error by mutableStateOf("")


    val isLoading = mutableStateOf(false)
    val goToCart = mutableStateOf(false)
    var cartAddedAction: () -> Unit = { }
    val cartAddedMessage = mutableStateOf("")

    fun repeatOrder() {
        // With no order loaded nothing happens and isLoading stays false.
        this.order?.let { order ->
            this.isLoading.value = true
            Datamanager.addProductsToCart(
                order
            ) { _error ->
                if (_error.isEmpty()) {
                    this.isLoading.value = false
                    this.goToCart.value = true
                } else {
                    // Show the message first; going to the cart happens once it is dismissed
                    this.cartAddedAction = {
                        cartAddedMessage.value = ""
                        this.isLoading.value = false
                        this.goToCart.value = true
                    }
                    // cartAddedAction is assigned first, so it is ready when the message appears;
                    // the UI must call it to clear the message and proceed.
                    this.cartAddedMessage.value = _error
                }
            }

        }
    }

}
