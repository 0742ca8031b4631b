package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

/**
 * Gives Gson the BaseResponse type to parse error bodies into.
 */
class BaseResponseTypeToken : TypeToken<BaseResponse>()
