/*
 * Subclasses Gson's TypeToken so that the Country type is kept for Gson at runtime.
 */
package com.alletia.gdp.activities.orders

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.model.Country

class CountryTypeToken : TypeToken<Country>()
