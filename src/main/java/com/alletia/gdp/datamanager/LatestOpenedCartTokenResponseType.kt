/*
 * Captures LatestOpenedCartTokenResponse as a Gson type so JSON can be parsed into that class.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.LatestOpenedCartTokenResponse

class LatestOpenedCartTokenResponseType : TypeToken<LatestOpenedCartTokenResponse>()
