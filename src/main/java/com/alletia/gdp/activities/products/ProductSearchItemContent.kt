package com.alletia.gdp.activities.products

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Product

/**
 * Holds what each row of the search list needs; invoke draws the row at the given index and may
 * trigger the next page load.
 */
internal class ProductSearchItemContent(
    val items: List<Product>,
    val viewModel: ProductSearchModel,
    val context: Context,
)

@Composable
internal operator fun ProductSearchItemContent.invoke(scope: LazyItemScope, index: Int) {
    /**
     * index must be within items, or this throws.
     */
    val item = items[index]
    // Tapping the card itself opens ProductDetailActivity with the "productId" extra.
    item.DrawCard(
        isFirst = index == 0,
        isLast = index + 1 >= viewModel.items.size,
        onImageClicked = OpenImageCarousel(viewModel, item),
        requestStock = ShowOutOfStock(viewModel),
        onProductLineClicked = OpenProductLine(context),
        onAdd = SearchAddProduct(viewModel, context),
    )

    // Load the next page once the list is scrolled past 80% of the loaded items
    if (!viewModel.searchCompleted && !viewModel.silentSearching &&
        index >= (viewModel.items.size * 0.8f) && viewModel.items.size < viewModel.currentSearchTotal
    ) {
        viewModel.searchCompleted = false
        // Set before the request so later rows skip this block until the callback clears it,
        // keeping one page request in flight.
        viewModel.silentSearching = true
        // With sanePaging off the second argument is an item offset, so with 20 items loaded it
        // asks from 21.
        Datamanager.searchProducts(
            viewModel.query,
            if (viewModel.sanePaging) viewModel.currentPage.value else viewModel.items.size + 1,
            // Appends each page to the loaded ones; an empty page or a failure ends paging.
            SearchResultsHandler(viewModel, context)
        )
    }
}
