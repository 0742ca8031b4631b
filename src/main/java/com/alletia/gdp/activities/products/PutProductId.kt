package com.alletia.gdp.activities.products

import android.content.Intent
import com.alletia.gdp.model.Product

/**
 * A Function1 to put a [productId] in an [Intent].
 * @property product The [Product] to put in the [Intent].
 */
class PutProductId(private val product: Product) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        // Writes under "productId", the key ProductItemContent also uses when it opens
        // ProductDetailActivity.
        intent.putExtra("productId", product.itemId)
    }
}
