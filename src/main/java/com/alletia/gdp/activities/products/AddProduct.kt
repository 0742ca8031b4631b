package com.alletia.gdp.activities.products

import android.content.Context
import com.alletia.gdp.model.Product

/**
 * A [Function2] to add the product in the given quantity.
 * @property viewModel The [ProductDetailModel] to use
 * @property context The [Context] to use
 */
class AddProduct(private val viewModel: ProductDetailModel, private val context: Context) :
    (Product, Int) -> Unit {
    override fun invoke(product: Product, quantity: Int) {
        // The product argument is ignored; viewModel decides which product is added, and only
        // quantity is passed on.
        viewModel.addProduct(context, quantity)
    }
}
