/*
 * Handles a finished product search. It ends the searching state, records the server's total and
 * stops the caller's indicator. It then either installs the results or shows the error in a dialog
 * and blocks further paging.
 */
package com.alletia.gdp.activities.products

import android.content.Context
import com.alletia.gdp.model.Product
import com.alletia.gdp.objects.GdpAlertDialog

internal class ProductSearchDoSearchCallback(
    private val viewModel: ProductSearchModel,
    private val stopSearching: () -> Unit,
    private val context: Context
) : (Boolean, String, List<Product>, Int) -> Unit {
    override fun invoke(success: Boolean, error: String, items: List<Product>, totalItems: Int) {
        viewModel.searching = false
        viewModel.currentSearchTotal = totalItems

        stopSearching()
        if (success) {
            // An empty result marks the search done, so the list requests no next page; only a
            // non-empty page advances currentPage.
            viewModel.searchCompleted = items.isEmpty()
            viewModel.items = items
            if (items.isNotEmpty()) {
                viewModel.currentPage.value += 1
            }
        } else {
            GdpAlertDialog(error).show(context)
            viewModel.searchCompleted = true
        }
        return
    }
}
