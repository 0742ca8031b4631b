/*
 * Holds the Compose state behind product search: the query, the loaded results, the paging
 * counters, the scanner and dialog flags, and the add-to-cart flow. Search callbacks and list
 * items read and write these fields directly, so changes recompose any UI observing them.
 * addProduct is the only method, and it drives the cart request.
 */
package com.alletia.gdp.activities.products

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.alletia.gdp.activities.WelcomeActivity
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Product
import com.alletia.gdp.objects.GdpPreferences

class ProductSearchModel: ViewModel() {
    /**
     * While this is false, the next page is requested by item offset (items.size + 1) instead of
     * by currentPage.
     */
    val sanePaging by mutableStateOf(false)
    var query by mutableStateOf("")
    var itemsFromQuery by mutableStateOf("")
    var items by mutableStateOf(listOf<Product>())
    var searching by mutableStateOf(false)
    var silentSearching by mutableStateOf(false)
    var searchCompleted by mutableStateOf(false)
    var currentSearchTotal by mutableStateOf(0)
    val currentPage = mutableStateOf(0)
    var openedImageCarousel: Product? by mutableStateOf(null)
    var initialQuery by mutableStateOf("")
    var isScanning = mutableStateOf(false)
    var scanSuccessful by mutableStateOf(false)
    var product: Product? by mutableStateOf(null)
    var outOfStockProduct: Product? by mutableStateOf(null)
    var isAdding = mutableStateOf(false)
    var isAdded = mutableStateOf(false)
    var isShowingOutOfStock = mutableStateOf(false)
    var error by mutableStateOf("")


    fun addProduct(context: Context, addedProduct: Product, amount: Int) {
        if (GdpPreferences.isLoggedIn()) {
            // Stored first so the UI knows which product is being added; isAdding stays true until
            // the cart callback runs, which then sets either isAdded or error.
            product = addedProduct
            isAdding.value = true

            Datamanager.addProductToCart(product?.itemId ?: "", amount) { success, message ->
                isAdding.value = false
                if (success) isAdded.value = true
                else error = message
            }
        } else {
            // A logged-out user is sent to WelcomeActivity, and nothing is added to the cart.
            val intent = Intent(context, WelcomeActivity::class.java).apply { }
            context.startActivity(intent, null)
        }
    }
}
