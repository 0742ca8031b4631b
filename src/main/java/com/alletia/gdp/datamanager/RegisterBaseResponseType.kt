/*
 * Gives Gson the reflected BaseResponse type for parsing JSON into it.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

class RegisterBaseResponseType : TypeToken<BaseResponse>()
