/*
 * Captures BaseResponse as a TypeToken superclass argument, which Gson reads at runtime.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.tools.BaseResponse

class DatamanagerCompanionAddProductsToCart11_ : TypeToken<BaseResponse>()
