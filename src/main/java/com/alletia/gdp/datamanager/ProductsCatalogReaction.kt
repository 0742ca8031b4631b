package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.ProductsResponse
import com.alletia.gdp.datamanager.responses.base.getSafeIsOk
import com.alletia.gdp.datamanager.responses.base.getSafeMessage
import com.alletia.gdp.model.Product

// Delivers the catalog result, falling back to an empty list and a zero total
private class ProductsCatalogReaction(private val onReady: (isOk: Boolean?, message: String?, products: List<Product>?, countTotal: Int?) -> Unit, private val response: ProductsResponse?) : () -> Unit {
		override fun invoke() {
			// Nulls from a missing response or result become an empty list and a zero total, so
			// the receiver never sees null products or count.
			onReady.invoke(response.getSafeIsOk(), response.getSafeMessage(), response?.result?.products ?: emptyList(), response?.result?.countTotal ?: 0)
		}
	}
