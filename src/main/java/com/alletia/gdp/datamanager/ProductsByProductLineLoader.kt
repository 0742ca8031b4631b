/*
 * Fetches one page of products for a product line through Datamanager's service, running the call
 * synchronously inside this suspend function. Any exception from building, executing or handling
 * the request is logged and leaves the response null. A response whose result carries products
 * hands that list to GdpProductHelper.setProducts and then to preload, before ProductLineReady is
 * passed to main.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.requests.ProductsByProductLineParams
import com.alletia.gdp.datamanager.requests.ProductsByProductLineRequest
import com.alletia.gdp.datamanager.responses.ProductsResponse
import com.alletia.gdp.model.Product
import com.alletia.gdp.model.preload
import com.alletia.gdp.objects.GdpProductHelper
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.handleBaseResponse
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.loadProductsByProductLine(productLine: String, page: Int, onReady: (success: Boolean, message: String, products: List<Product>, totalProducts: Int) -> Unit) {
  val productsResponse = try {
    val request = ProductsByProductLineRequest(
        ProductsByProductLineParams(
            productLine = productLine,
            page = page
        )
    )
    // Reads the body (or the error body) and runs the response's HTTP code and message reactions
    Datamanager.service.getProductsByProductLine(request).execute().handleBaseResponse<ProductsResponse>()
  }
  catch (e: Exception) {
    elog(e, this.javaClass.simpleName ?: "Unknown")
    null
  }

  productsResponse?.apply {
    result?.products?.let {
      GdpProductHelper.setProducts(it)
      preload(it)
    }
  }
  // This runs on failure too, so ProductLineReady must accept a null response.
  main(ProductLineReady(onReady, productsResponse))
}
