/*
 * Holds the Compose-observable state for a product line's paged product list and its add-to-cart
 * flow. nextPage requests the next page for productLine through Datamanager and appends the
 * results to products. It sets searchCompleted once the list size equals the server's total or a
 * request fails. retry clears the list and the paging counters, then starts again from page one.
 * searching is set only for the first page and silentSearching for later pages, and both block
 * overlapping requests. addProduct records which product is being added and reports through
 * isAdding, isAdded and error. productLine must be set before the first nextPage call.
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

class ProductLineProductsModel : ViewModel() {

    private val sanePagingState = mutableStateOf(false)
    val sanePaging by sanePagingState
    private val productLineState = mutableStateOf("")
    var productLine by productLineState
    val currentPage = mutableStateOf(0)
    /**
     * -1 means no total has arrived yet, and each successful page replaces it with the server's
     * count.
     */
    private val countTotalState = mutableStateOf(-1)
    var countTotal by countTotalState
    private val productsState = mutableStateOf<List<Product>>(emptyList())
    var products by productsState
    private val wsErrorState = mutableStateOf("")
    var wsError by wsErrorState
    private val searchingState = mutableStateOf(false)
    var searching by searchingState
    private val silentSearchingState = mutableStateOf(false)
    var silentSearching by silentSearchingState
    private val searchCompletedState = mutableStateOf(false)
    var searchCompleted by searchCompletedState
    private val openedImageCarouselState = mutableStateOf<Product?>(null)
    var openedImageCarousel by openedImageCarouselState
    private val productState = mutableStateOf<Product?>(null)
    var product by productState
    var isAdding = mutableStateOf(false)
    var isAdded = mutableStateOf(false)
    var isShowingOutOfStock = mutableStateOf(false)
    private val outOfStockProductState = mutableStateOf<Product?>(null)
    var outOfStockProduct by outOfStockProductState
    private val errorState = mutableStateOf("")
    var error by errorState

    fun addProduct(
        context: Context,
        addedProduct: Product,
        amount: Int,
    ) {
        if (GdpPreferences.isLoggedIn()) {
            // product is overwritten on every add, so the adding, added and error state refers to
            // the most recently added product.
            product = addedProduct
            isAdding.value = true
            Datamanager.addProductToCart(product?.itemId ?: "", amount) { status, message ->
                isAdding.value = false
                if (status) {
                    isAdded.value = true
                } else {
                    error = message
                }
            }
        } else {
            context.startActivity(Intent(context, WelcomeActivity::class.java), null)
        }
    }

    fun retry() {
        // Resetting searchCompleted matters because nextPage refuses to run while it is true. A
        // request still in flight also blocks this restart, since searching is not reset here.
        products = emptyList()

        currentPage.value = 0
        searchCompleted = false
        nextPage()
    }

    fun nextPage() {
        // This check blocks a second request while one is pending, and blocks any request after
        // the last page or an error.
        if (!searching && !silentSearching && !searchCompleted) {
            // The counter rises before the request. After retry, the first call sends page 1 with
            // searching set, and the next call sends page 2 with silentSearching set.
            currentPage.value++
            searching = currentPage.value == 1
            silentSearching = currentPage.value > 1

            Datamanager.getProductsByProductLine(
                productLine = productLine,
                // Without sane paging, the offset of the next item is sent as the page
                page = if (sanePaging) currentPage.value else (products.size + 1)
            )
            { status, message, data, countTotal ->
                searching = false
                silentSearching = false
                if (status) {
                    // A new list is assigned instead of mutating the old one, so the state sees a
                    // changed value. Existing items keep their place ahead of the new page.
                    products = ArrayList<Product>().also {
                        it.addAll(products)
                        it.addAll(data)
                    }
                    this.countTotal = countTotal

                    // The sizes must match exactly. With a total of 45, pages of 20, 20 and 5
                    // reach 45 and end paging.
                    searchCompleted = products.size == countTotal
                } else {
                    error = message
                    // A failure also ends paging, so later nextPage calls do nothing until retry.
                    searchCompleted = true
                }
            }
        }
    }
}
