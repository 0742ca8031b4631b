package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

/**
 * Response from GDP for categories from category id method request.
 *
 */
class CategoriesFromCategoryIdResponse (
    var result: CategoriesFromCategoryIdResult?
) : GdpResponse()
