package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

/**
 * Gives Gson the runtime type for decoding into BaseResponse.
 */
class BaseResponseToken : TypeToken<BaseResponse>()
