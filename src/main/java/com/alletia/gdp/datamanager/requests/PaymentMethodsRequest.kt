/*
 * Wraps GdpParams in a GdpRequest built with "ws_payment_methods", and by default uses a fresh
 * GdpParams made with no arguments.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams
import com.alletia.gdp.datamanager.requests.base.GdpRequest

class PaymentMethodsRequest(params: GdpParams = GdpParams()) : GdpRequest("ws_payment_methods") {
    var params: GdpParams = params
}
