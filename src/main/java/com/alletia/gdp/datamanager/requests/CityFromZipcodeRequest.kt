/*
 * Names the "ws_get_city_from_zipcode" request; generate takes the country region first, then the
 * zip code, in the params constructor's order.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class CityFromZipcodeRequest(var params: CityFromZipcodeParams) :
    GdpRequest("ws_get_city_from_zipcode") {
    companion object {
        fun generate(countryRegionId: String, zipCode: String) = CityFromZipcodeRequest(CityFromZipcodeParams(countryRegionId, zipCode))
    }
}
