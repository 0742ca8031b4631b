/*
 * Carries the ProductByIdResponse type for Gson's generic fromJson parsing.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.ProductByIdResponse

class ProductByIdResponseToken : TypeToken<ProductByIdResponse>()
