/*
 * Subclassing TypeToken captures AddProductToCartResponse as a runtime Type that Gson can read.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.AddProductToCartResponse

internal class AddProductsToCartResponseToken4 : TypeToken<AddProductToCartResponse>()
