package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.ProductsResponse

/**
 * This keeps the generic ProductsResponse type available at runtime for Gson.
 */
class ProductsResponseTypeToken : TypeToken<ProductsResponse>()
