/*
 * Gives Gson the ProfileInfoResponse type, captured through this TypeToken superclass.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.ProfileInfoResponse

class ProfileInfoResponseToken : TypeToken<ProfileInfoResponse>()
