/*
 * Holds a product list and runs onReady with it each time the instance is invoked.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.model.Product

class ProductsDataCallback(private val onReady: (List<Product>) -> Unit, private val newItems: List<Product>): () -> Unit {
  override fun invoke() {
    onReady(newItems)
  }
}
