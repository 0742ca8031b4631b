package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

/**
 * Keeps the generic type so Gson can deserialize an error body into BaseResponse.
 */
class BaseResponseToken : TypeToken<BaseResponse>()
