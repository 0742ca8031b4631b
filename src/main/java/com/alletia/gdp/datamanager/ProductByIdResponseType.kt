/*
 * Subclasses Gson's TypeToken so ProductByIdResponse keeps its generic type for deserialization.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.ProductByIdResponse

class ProductByIdResponseType: TypeToken<ProductByIdResponse>()
