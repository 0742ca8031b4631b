/*
 * Captures ProfileOrderResponse in this TypeToken superclass, so Gson can read the target type.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.ProfileOrderResponse

class AddProductsToCartProfileOrderResponseToken :
                    TypeToken<ProfileOrderResponse>()
