package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.EmptyCartResponse

/**
 * Captures EmptyCartResponse as a runtime Type for parsing error bodies.
 */
internal class EmptyCartResponseToken : TypeToken<EmptyCartResponse>()
