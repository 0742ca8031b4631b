/*
 * Gson type token for deserialising JSON into RemoveAddressResponse.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.RemoveAddressResponse

class RemoveAddressTypeToken: TypeToken<RemoveAddressResponse>()
