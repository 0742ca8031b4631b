/*
 * Subclasses Gson's TypeToken so that the City type is kept for Gson at runtime.
 */
package com.alletia.gdp.activities.orders

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.City

class CityTypeToken : TypeToken<City>()
