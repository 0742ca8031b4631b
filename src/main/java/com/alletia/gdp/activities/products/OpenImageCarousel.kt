/*
 * Callable that, when invoked, stores its product as the view model's opened image carousel.
 */
package com.alletia.gdp.activities.products

import com.alletia.gdp.model.Product

class OpenImageCarousel(
    private val viewModel: ProductSearchModel,
    private val product: Product
) : () -> Unit {

    override fun invoke() {
        viewModel.openedImageCarousel = product
    }

}
