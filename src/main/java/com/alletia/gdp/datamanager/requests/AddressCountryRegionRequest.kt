/*
 * GdpRequest sent as ws_get_addressCountryRegion; with no argument it builds default params.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class AddressCountryRegionRequest(var params: AddressCountryRegionParams = AddressCountryRegionParams()) : GdpRequest("ws_get_addressCountryRegion")
