/*
 * Holds CheckoutEndResponse as a Gson TypeToken for parsing JSON at runtime.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.CheckoutEndResponse

class CheckoutEndResponseTypeToken : TypeToken<CheckoutEndResponse>()
