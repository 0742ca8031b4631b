package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

/**
 * Keeps the generic BaseResponse type for Gson parsing.
 */
internal class BaseResponseTypeToken : TypeToken<BaseResponse>()
