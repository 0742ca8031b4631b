/*
 * Handles one page of search results. It clears silentSearching and stores the total. On success,
 * it appends the products to items and advances currentPage. On failure, it shows the message in a
 * dialog and marks the search completed.
 */
package com.alletia.gdp.activities.products

import android.content.Context
import com.alletia.gdp.model.Product
import com.alletia.gdp.objects.GdpAlertDialog

class SearchResultsHandler(private val viewModel: ProductSearchModel, private val context: Context) : (Boolean, String, List<Product>, Int) -> Unit {

    override fun invoke(success: Boolean, message: String, products: List<Product>, total: Int) {
        viewModel.silentSearching = false
        viewModel.currentSearchTotal = total
        if (success) {
            // An empty successful page marks the search completed; a non-empty page resets the
            // flag to false below.
            viewModel.searchCompleted = products.isEmpty()
            if (products.isNotEmpty()) {
                val items = ArrayList<Product>().apply {
                    addAll(viewModel.items)
                    addAll(products)
                }

                viewModel.items = items
                viewModel.searchCompleted = false
                viewModel.currentPage.value = viewModel.currentPage.value + 1
            }
        } else {
            GdpAlertDialog(message).show(context)
            viewModel.searchCompleted = true
        }
    }

}
