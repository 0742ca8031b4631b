package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.ProfileOrderResponse

/**
 * Type token of the response.
 */
class ProfileOrderTypeToken: TypeToken<ProfileOrderResponse>() { }
