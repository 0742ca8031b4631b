package com.alletia.gdp.datamanager.responses

/**
 * City.
 *
 * Element inside the city from zip code method response.
 */

class City(
    var city : String
)
