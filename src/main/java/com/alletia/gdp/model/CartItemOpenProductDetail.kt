/*
 * Invoking it builds an explicit Intent for ProductDetailActivity, attaches the cart line's itemId
 * as an extra, and starts that activity from the stored context.
 */
package com.alletia.gdp.model

import android.content.Context
import android.content.Intent
import com.alletia.gdp.activities.products.ProductDetailActivity

/**
 * Opens the product detail screen for this cart line.
 */
internal class CartItemOpenProductDetail(
    val context: Context,
    val cartItem: CartItem,
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(context, ProductDetailActivity::class.java)
        // The detail screen reads the product by the "productId" extra, which carries the item id,
        // not the SKU.
        intent.putExtra("productId", cartItem.itemId)
        // The null second argument means no launch options Bundle is passed.
        context.startActivity(intent, null)
    }
}
