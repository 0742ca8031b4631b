package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

/**
 * Supplies the BaseResponse type to Gson for the plain error-body fallback.
 */
class BaseResponseToken : TypeToken<BaseResponse>()
