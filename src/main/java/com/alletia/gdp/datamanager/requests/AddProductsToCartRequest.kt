/*
 * GdpRequest sent as ws_add_products_to_cart, carrying a list of cart lines.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class AddProductsToCartRequest(var params: AddProductsToCartParams) : GdpRequest("ws_add_products_to_cart")
