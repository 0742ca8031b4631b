package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.ProductsResponse

/**
 * Gson type for parsing a ProductsResponse body; keeps the generic type available at runtime.
 */
class ProductsResponseTypeToken : TypeToken<ProductsResponse>()
