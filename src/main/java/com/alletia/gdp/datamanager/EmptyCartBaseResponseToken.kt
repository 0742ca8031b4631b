/*
 * Subclassing TypeToken captures BaseResponse as a runtime Type that Gson can read.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

internal class EmptyCartBaseResponseToken : TypeToken<BaseResponse>()
