/*
 * Supplies Gson with ProfileOrderResponse, captured as this class's TypeToken superclass argument.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.ProfileOrderResponse

class ProfileOrderResponseToken : TypeToken<ProfileOrderResponse>()
