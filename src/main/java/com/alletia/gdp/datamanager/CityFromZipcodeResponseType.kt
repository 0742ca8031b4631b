/*
 * Gives Gson the CityFromZipcodeResponse type for parsing JSON into it.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.CityFromZipcodeResponse

class CityFromZipcodeResponseType : TypeToken<CityFromZipcodeResponse>()
