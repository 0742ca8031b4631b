/*
 * Gson type token for reading JSON as a GdpResponse.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.base.GdpResponse

class GdpResponseToken : TypeToken<GdpResponse>()
