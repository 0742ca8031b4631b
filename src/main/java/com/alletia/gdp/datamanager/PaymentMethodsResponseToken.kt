/*
 * Captures PaymentMethodsResponse as a Gson TypeToken, so its full type survives erasure.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.PaymentMethodsResponse

class PaymentMethodsResponseToken : TypeToken<PaymentMethodsResponse>()
