package com.alletia.gdp.datamanager.requests.base

import com.alletia.gdp.objects.GdpPreferences

/**
 * Base request params.
 *
 * Parent of all GdpParams.
 * All request params should extend this class.
 */
open class GdpParams (var email : String = GdpPreferences.email) : GdpParamsLang()
