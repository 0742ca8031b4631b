/*
 * Opens the product detail screen for an alternative product: it builds an explicit Intent for
 * ProductDetailActivity, adds the id through ProductAlternativeIdExtra, then starts the activity
 * from the given context.
 */
package com.alletia.gdp.model

import android.content.Context
import android.content.Intent

import com.alletia.gdp.activities.products.ProductDetailActivity

internal class ProductAlternativeOpenDetail(private val context: Context, private val alternativeId: String) :
    () -> Unit {
    override fun invoke() {
        val putIdExtra = ProductAlternativeIdExtra(alternativeId)
        val detailIntent = Intent(context, ProductDetailActivity::class.java)
        putIdExtra.invoke(detailIntent)
        context.startActivity(detailIntent, null)
    }
}
