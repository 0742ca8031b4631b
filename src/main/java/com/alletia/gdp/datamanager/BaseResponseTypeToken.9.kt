package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

/**
 * Lets Gson resolve BaseResponse as the error-body fallback type.
 */
class BaseResponseTypeToken: TypeToken<BaseResponse>()
