/*
 * Opens the product detail screen for a shown product card: it builds an explicit Intent, tags it
 * with the product's itemId through ProductDetailIdExtra, then starts the activity.
 */
package com.alletia.gdp.model

import android.content.Context
import android.content.Intent

import com.alletia.gdp.activities.products.ProductDetailActivity

internal class ProductCardOpenDetail(private val context: Context, private val product: Product) :
    () -> Unit {
    override fun invoke() {
        val putIdExtra = ProductDetailIdExtra(product)
        val detailIntent = Intent(context, ProductDetailActivity::class.java)
        putIdExtra.invoke(detailIntent)
        context.startActivity(detailIntent, null)
    }
}
