package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.base.GdpResponse

/**
 * A concrete subclass keeps the generic GdpResponse type at runtime for Gson.
 */
class GdpResponseTypeToken : TypeToken<GdpResponse>()
