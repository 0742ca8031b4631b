package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

/**
 * Captures BaseResponse as a Gson-readable Type.
 */
class BaseResponseTypeToken : TypeToken<BaseResponse>()
