/*
 * Adapts the view model's addProduct to a (Product, Int) callback by capturing the view model and
 * a Context when it is built.
 */
package com.alletia.gdp.activities.products

import android.content.Context
import com.alletia.gdp.model.Product

class SearchAddProduct(private val viewModel: ProductSearchModel,
                 private val context: Context
) : (Product, Int) -> Unit {

    /**
     * The quantity is passed to the view model unchanged, with no range check here.
     */
    override fun invoke(product: Product, quantity: Int) {
        viewModel.addProduct(context, product, quantity)
    }

}
