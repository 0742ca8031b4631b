/*
 * Caches products by item id and hands out Compose states for their lowest and multiple
 * quantities. On a cache miss it returns states holding null at once, then fetches the product in
 * the background. When the request succeeds, it stores the product and fills those same states, so
 * observers update without another call.
 */
package com.alletia.gdp.objects

import android.util.Log
import androidx.compose.runtime.mutableStateOf
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Product
import com.alletia.skotlinextensions.background

class GdpProductHelper {

    companion object{
        internal val productMap = mutableMapOf<String, Product>()

        fun setProduct(product: Product) {
            // A product with an already cached itemId replaces the earlier entry.
            productMap[product.itemId] = product
        }

        fun setProducts(products: List<Product>) = products.forEach { setProduct(it) }

        fun getProductQuantities(itemId: String): ProductQuantities {
            val product = productMap[itemId]
            val quantities = ProductQuantities(mutableStateOf(product?.lowestQty), mutableStateOf(product?.multipleQty))

            // Only a missing product triggers a fetch, so cached products are never refreshed
            // here.
            if (product == null) {
                background {
                    Datamanager.getProductById(itemId) { statusOk, responseBody, product ->
                        if(statusOk && product != null) {
                            productMap[itemId] = product

                            quantities.lowestQty.value = product.lowestQty
                            quantities.multipleQty.value = product.multipleQty
                        } else {
                            // On failure the states stay null and nothing is cached, so a later
                            // call retries.
                            Log.e("ProductHelper", responseBody)
                        }
                    }
                }
            }

            return quantities
        }
    }
}
