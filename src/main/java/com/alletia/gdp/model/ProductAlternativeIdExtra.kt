/*
 * Puts the alternative product's id into an Intent under the productId key.
 */
package com.alletia.gdp.model

import android.content.Intent

internal class ProductAlternativeIdExtra(private val alternativeId: String) : (Intent) -> Unit {
    override fun invoke(detailIntent: Intent) {
        detailIntent.putExtra("productId", alternativeId)
    }
}
