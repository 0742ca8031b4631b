/*
 * Captures SearchResponse as a reflective Type for Gson parsing.
 */
package com.alletia.gdp.datamanager

import com.google.gson.reflect.TypeToken
import com.alletia.gdp.datamanager.responses.SearchResponse

class SearchResponseTypeToken: TypeToken<SearchResponse>()
