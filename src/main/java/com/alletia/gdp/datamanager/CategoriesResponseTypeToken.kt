/*
 * Captures the nullable CategoriesResponse type for Gson deserialization.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.CategoriesResponse

class CategoriesResponseTypeToken : TypeToken<CategoriesResponse?>()
