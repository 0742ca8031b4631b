/*
 * Gson type token for parsing responses into BaseResponse objects.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

class BaseResponseToken : TypeToken<BaseResponse>()
