/*
 * Captures ProfileOrdersResponse via TypeToken subclassing, so Gson can resolve the type.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.ProfileOrdersResponse

class ProfileOrdersResponseToken : TypeToken<ProfileOrdersResponse>()
