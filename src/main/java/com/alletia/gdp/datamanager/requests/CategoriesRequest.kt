/*
 * Requests "ws_get_categories"; with default params, subcategories are flagged "No".
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class CategoriesRequest(var params: CategoriesParams = CategoriesParams()) :
    GdpRequest("ws_get_categories")
