/*
 * Gson type token carrying LoginResponse's generic type for deserialization.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.LoginResponse

class LoginResponseType: TypeToken<LoginResponse>()
