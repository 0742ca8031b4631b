package com.alletia.gdp.datamanager.requests.base

import com.alletia.gdp.objects.GdpBasketPreferences

/**
 * GdpParamsCart
 *
 * All request params with cart token should extend this class.
 */
open class GdpParamsCart (var cartToken : String = GdpBasketPreferences.cartToken) : GdpParams()
