/*
 * Gson type token for parsing responses as AddressCountryResponse objects.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.AddressCountryResponse

class AddressCountryResponseToken : TypeToken<AddressCountryResponse>()
