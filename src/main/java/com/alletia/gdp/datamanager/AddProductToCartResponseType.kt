/*
 * Gives Gson the full generic type of AddProductToCartResponse for parsing.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.AddProductToCartResponse

class AddProductToCartResponseType: TypeToken<AddProductToCartResponse>()
