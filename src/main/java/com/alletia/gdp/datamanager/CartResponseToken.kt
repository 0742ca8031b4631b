/*
 * Subclassing TypeToken captures CartResponse as a runtime Type that Gson can read.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.CartResponse

internal class CartResponseToken : TypeToken<CartResponse>()
