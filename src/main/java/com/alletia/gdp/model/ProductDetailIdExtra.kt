/*
 * Puts the product's itemId into an Intent under the same productId key as the alternative
 * variant.
 */
package com.alletia.gdp.model

import android.content.Intent

internal class ProductDetailIdExtra(private val product: Product) : (Intent) -> Unit {
    override fun invoke(detailIntent: Intent) {
        detailIntent.putExtra("productId", product.itemId)
    }
}
