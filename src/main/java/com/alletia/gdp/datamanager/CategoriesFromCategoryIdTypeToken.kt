/*
 * Gives Gson the full generic type CategoriesFromCategoryIdResponse for deserialization.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.CategoriesFromCategoryIdResponse

class CategoriesFromCategoryIdTypeToken : TypeToken<CategoriesFromCategoryIdResponse>()
