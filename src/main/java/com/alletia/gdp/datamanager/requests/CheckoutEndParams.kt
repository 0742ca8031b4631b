/*
 * Adds payment mode and order comments to the inherited cart parameters.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParamsCart

class CheckoutEndParams(
    var onlinePaymMode: String,
    var orderComments: String
) : GdpParamsCart()
