/*
 * Supplies Gson with the reflected GdpResponse type for parsing JSON responses.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.base.GdpResponse

class RegisterGdpResponseType : TypeToken<GdpResponse>()
