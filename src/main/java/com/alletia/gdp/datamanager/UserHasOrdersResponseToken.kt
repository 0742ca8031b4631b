/*
 * Gson type token for decoding a body as UserHasOrdersResponse.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.UserHasOrdersResponse

class UserHasOrdersResponseToken : TypeToken<UserHasOrdersResponse>()
