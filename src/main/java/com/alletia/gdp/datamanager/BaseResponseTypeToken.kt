/*
 * Captures the BaseResponse type so Gson can deserialize into it.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

class BaseResponseTypeToken : TypeToken<BaseResponse>()
