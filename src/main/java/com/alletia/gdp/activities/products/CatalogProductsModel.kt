/*
 * Keeps Compose-observable state for a catalog's product list, loading it in chunks and adding
 * items to the cart. nextPage reads catalog and catalogPage, appends each chunk Datamanager
 * returns to products, and stops once the list size equals the server total. retry clears
 * everything and loads from the start. addProduct reports through isAdding, isAdded and error, or
 * opens WelcomeActivity when nobody is logged in.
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

class CatalogProductsModel : ViewModel() {
    var catalog by mutableStateOf("")
    var catalogPage by mutableStateOf(0)

    val currentPage = mutableStateOf(0)
    val sanePaging by mutableStateOf(false) // if server has a "sane" paging, i.e. 1, 2, 3,...
    var countTotal by mutableStateOf(-1)

    var products by mutableStateOf(listOf<Product>())
    var wsError by mutableStateOf("")
    var searching by mutableStateOf(false)
    var silentSearching by mutableStateOf(false)
    var searchCompleted by mutableStateOf(false)

    var product by mutableStateOf<Product?>(null)
    var outOfStockProduct by mutableStateOf<Product?>(null)
    var isAdding = mutableStateOf(false)
    var isAdded = mutableStateOf(false)
    var isShowingOutOfStock = mutableStateOf(false)
    var error by mutableStateOf("")

    fun addProduct(context: Context, addedProduct: Product, amount: Int) {
        if (GdpPreferences.isLoggedIn()) {
            product = addedProduct
            isAdding.value = true
            Datamanager.addProductToCart(product?.itemId ?: "", amount) { success, message ->
                isAdding.value = false
                if (success) isAdded.value = true
                else error = message
            }
        } else {
            val intent = Intent(context, WelcomeActivity::class.java)
            context.startActivity(intent, null)
        }
    }

    fun retry() {
        products = listOf()
        currentPage.value = 0
        searchCompleted = false
        nextPage()
    }

    fun nextPage() {
        // Only one request runs at a time: calls during a load, or after loading is complete or
        // has failed, do nothing until retry resets the flags.
        if (searching || silentSearching || searchCompleted) return
        currentPage.value++
        searching = currentPage.value == 1
        silentSearching = currentPage.value > 1

        // sanePaging is a val fixed at false, so this is an offset: with 20 products loaded the
        // request asks from item 21.
        val paging = if (sanePaging) currentPage.value else products.size + 1
        Datamanager.getProductsByCatalog(catalog, catalogPage, paging) { success, wsErrorMsg, list, total ->
            searching = false
            silentSearching = false
            if (success) {
                products = products
                    .toMutableList()
                    .apply { addAll(list) }
                countTotal = total
                // Example: a total of 45 with chunks of 20, 20 and 5 gives sizes 20, 40 and 45,
                // and only the last ends loading.
                searchCompleted = products.size == countTotal
            } else {
                error = wsErrorMsg
                // A failure also ends loading, so further scrolling sends no new requests.
                searchCompleted = true
            }
        }
    }
}
