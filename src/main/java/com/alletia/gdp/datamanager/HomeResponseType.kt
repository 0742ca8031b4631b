/*
 * Gson type token that carries HomeResponse as the target type for deserialization.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.HomeResponse

class HomeResponseType : TypeToken<HomeResponse>() {}
