/*
 * Captures BaseResponse as a Gson TypeToken, since subclassing keeps its type argument at runtime.
 */
package com.alletia.tools

import com.google.gson.reflect.TypeToken

class BaseResponseTypeToken : TypeToken<BaseResponse>()
