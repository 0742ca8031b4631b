/*
 * Keeps Compose-observable state for one category's product list, loading it in chunks and adding
 * items to the cart. nextPage sends category's categoryId to Datamanager, or an empty string when
 * no category is set. It appends each returned chunk to products and stops when the list size
 * matches the reported total. retry restarts from the first chunk. addProduct reports through
 * isAdding, isAdded and error, or routes a logged-out user to WelcomeActivity.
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
import com.alletia.gdp.model.Category
import com.alletia.gdp.model.Product
import com.alletia.gdp.objects.GdpPreferences

class CategoryProductsModel : ViewModel() {
    val isClosing = mutableStateOf(false)
    var parentCategory by mutableStateOf<Category?>(null)
    var parentSubcategory by mutableStateOf<Category?>(null)
    var category by mutableStateOf<Category?>(null)

    val currentPage = mutableStateOf(0)
    val sanePaging by mutableStateOf(false) // if server has a "sane" paging, i.e. 1, 2, 3,...
    var countTotal by mutableStateOf(-1)

    var products by mutableStateOf(listOf<Product>())
    var searching by mutableStateOf(false)
    var silentSearching by mutableStateOf(false)
    var searchCompleted by mutableStateOf(false)
    var openedImageCarousel by mutableStateOf<Product?>(null)

    var product by mutableStateOf<Product?>(null)
    var outOfStockProduct by mutableStateOf<Product?>(null)
    var isAdding = mutableStateOf(false)
    var isAdded = mutableStateOf(false)
    var isShowingOutOfStock = mutableStateOf(false)
    var error by mutableStateOf("")

    fun addProduct(context: Context, addedProduct: Product, amount: Int) {
        if (GdpPreferences.isLoggedIn()) {
            // product is stored before the call so the screen knows which item the later isAdded
            // or error refers to.
            product = addedProduct
            isAdding.value = true
            Datamanager.addProductToCart(product?.itemId ?: "", amount) { success, message ->
                isAdding.value = false
                if (success) isAdded.value = true
                else error = message
            }
        } else {
            // Not logged in: the user is sent to WelcomeActivity and nothing is added.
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
        // This guard keeps requests from overlapping and stops loading after completion or
        // failure. retry clears searchCompleted, but it cannot start a load while one is still
        // running.
        if (searching || silentSearching || searchCompleted) return
        currentPage.value++
        searching = (currentPage.value == 1)
        silentSearching = currentPage.value > 1

        // sanePaging stays false, so this is an offset: with 40 products loaded the request asks
        // from item 41.
        val paging = if (sanePaging) currentPage.value else products.size + 1
        val categoryId = category?.categoryId ?: ""
        Datamanager.getProductsByCategory(categoryId, paging) { success, errorMessage, list, total ->
            searching = false
            silentSearching = false
            if (success) {
                // Copies the old items first, then the new chunk, into a fresh list, so the loaded
                // order is kept.
                products = ArrayList<Product>().apply {
                    addAll(products)
                    addAll(list)
                }
                countTotal = total
                // Example: a total of 30 with chunks of 20 and 10 finishes after the second chunk.
                searchCompleted = products.size == countTotal
            } else {
                error = errorMessage
                // Failure ends loading until retry.
                searchCompleted = true
            }
        }
    }
}
