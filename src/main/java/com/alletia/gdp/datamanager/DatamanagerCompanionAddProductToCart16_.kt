/*
 * Captures AddProductToCartResponse in a TypeToken superclass so Gson can resolve the target type.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.AddProductToCartResponse

class DatamanagerCompanionAddProductToCart16_ : TypeToken<AddProductToCartResponse>()
