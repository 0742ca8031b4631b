/*
 * Lets Gson resolve the GdpResponse type when deserializing JSON into it.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.base.GdpResponse

class GdpResponseTypeToken : TypeToken<GdpResponse>()
