package com.alletia.gdp.activities.products

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Product
import com.alletia.gdp.objects.GdpAlertDialog
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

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
    item.DrawCard(
        first = index == 0,
        last = index + 1 >= viewModel.items.size,
        onOpenImageCarouselClick = { viewModel.openedImageCarousel = item },
        onOutOfStockClick = { p ->
            viewModel.outOfStockProduct = p
            viewModel.isShowingOutOfStock.value = true
        },
        onProductClick = { p ->
            val intent = Intent(context, ProductDetailsActivity::class.java).apply {
                putExtra("item", Json.encodeToString(p))
            }
            context.startActivity(intent)
        },
        onAddToCartClick = { p, amount -> viewModel.addProduct(context, p, amount) },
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
        ) { success, message, products, totalItems ->
            viewModel.silentSearching = false
            viewModel.currentSearchTotal = totalItems
            if (success) {
                // An empty page ends paging. A failure also ends it, after showing the message.
                viewModel.searchCompleted = products.isEmpty()
                if (products.isNotEmpty()) {
                    // Appends to the loaded pages rather than replacing them.
                    viewModel.items = viewModel.items + products
                    viewModel.currentPage.value += 1
                }
            } else {
                GdpAlertDialog(message).show(context)
                viewModel.searchCompleted = true
            }
        }
    }
}
