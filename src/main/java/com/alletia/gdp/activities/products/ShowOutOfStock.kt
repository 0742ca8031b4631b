/*
 * Callable that turns on the out-of-stock display and records which product triggered it.
 */
package com.alletia.gdp.activities.products

import com.alletia.gdp.model.Product

class ShowOutOfStock(private val viewModel: ProductSearchModel) : (Product) -> Unit {

    override fun invoke(it: Product) {
        viewModel.isShowingOutOfStock.value = true
        viewModel.outOfStockProduct = it
    }

}
