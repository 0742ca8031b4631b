package com.alletia.gdp.activities.products

import android.content.Intent
import com.alletia.gdp.model.Product

/**
 * A Function1 class that puts a catalog in an Intent.
 * It takes a product as a parameter and puts the catalog from the product in the Intent.
 */
class PutCatalog(private val product: Product) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        // Both values are force-unwrapped, so a product without a main catalog or page throws
        // here.
        intent.putExtra("catalog", product.mainCatalog!!)
        intent.putExtra("catalogPage", product.mainCatalogPage!!)
    }
}
