/*
 * Fetches one product by id, caches any returned product in GdpProductHelper, then passes the
 * outcome to onReady inside a main block. A thrown exception becomes a null response, so onReady
 * then receives three nulls.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.requests.ProductByIdParams
import com.alletia.gdp.datamanager.requests.ProductByIdRequest
import com.alletia.gdp.datamanager.responses.ProductByIdResponse
import com.alletia.gdp.model.Product
import com.alletia.gdp.objects.GdpProductHelper
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.tools.handleBaseResponse
import kotlinx.coroutines.coroutineScope

internal suspend fun getProductByIdAndNotify(productId: String, onReady: (isOk: Boolean?, message: String?, product: Product?) -> Unit) { coroutineScope {
  val request = ProductByIdRequest(
    params = ProductByIdParams(itemId = productId)
  )

  // Any failure is logged under the scope's class name and treated as no response
  val response = try { Datamanager.service.getProductById(request).execute().handleBaseResponse<ProductByIdResponse>() } catch (e: Exception) { e.elog("${javaClass.simpleName ?: "Unknown"}") ; null }

  // Only a non-null productInfo is stored; a failed or empty response leaves the helper's stored
  // product unchanged.
  response?.result?.productInfo?.run { GdpProductHelper.setProduct(this) }

  // Each argument is read through the nullable response, so none is ever defaulted.
  main { onReady.invoke(response?.isOk(), response?.message, response?.result?.productInfo) }
} }
