/*
 * Gives Gson the CartResponse type, captured through this TypeToken superclass, for
 * deserialization.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.CartResponse

class AddProductToCartCartResponseToken :
    TypeToken<CartResponse>()
