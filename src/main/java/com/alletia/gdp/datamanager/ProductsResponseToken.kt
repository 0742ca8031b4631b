/*
 * Gives Gson the full ProductsResponse type for parsing error-body JSON in readBody.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.ProductsResponse

class ProductsResponseToken : TypeToken<ProductsResponse>()
