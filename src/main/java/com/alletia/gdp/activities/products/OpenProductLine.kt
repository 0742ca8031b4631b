/*
 * Callable that passes a product line name and its context to
 * ProductLineProductsActivity.openProductLine.
 */
package com.alletia.gdp.activities.products

import android.content.Context

class OpenProductLine(private val context: Context) : (String) -> Unit {

    override fun invoke(productLine: String) {
        ProductLineProductsActivity.openProductLine(context, productLine)
    }

}
