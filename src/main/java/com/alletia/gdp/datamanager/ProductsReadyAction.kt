/*
 * Adapts a possibly null ProductsResponse to the four-argument onReady callback (ok flag, message,
 * products, total count). Missing products default to an empty list and the total to 0.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.ProductsResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage
import com.alletia.gdp.model.Product

internal class ProductsReadyAction(private val onReady: (Boolean, String, List<Product>, Int) -> Unit, private val response: ProductsResponse?) : () -> Unit
{
	override fun invoke()
	{
		onReady(response.safeIsOk, response.safeMessage, response?.result?.products ?: emptyList<Product>(), response?.result?.countTotal ?: 0)
	}
}
