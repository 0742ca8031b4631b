package com.alletia.gdp.datamanager.responses

/**
 * CityFromZipcodeResult
 *
 * Element inside the city from zip code method response.
 */
class CityFromZipcodeResult(
    var cities: List<City>?
)
