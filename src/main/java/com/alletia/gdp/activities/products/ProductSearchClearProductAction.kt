/*
 * Sets the search model's product to null whenever this callback is invoked.
 */
package com.alletia.gdp.activities.products

internal class ProductSearchClearProductAction(
    private val viewModel: ProductSearchModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.product = null
        return
    }
}
