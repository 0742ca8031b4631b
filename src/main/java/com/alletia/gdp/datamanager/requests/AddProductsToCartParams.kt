/*
 * Parameters for adding several cart lines in one request.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParamsCart

class AddProductsToCartParams(var items: List<AddProductToCartItem>) : GdpParamsCart()
