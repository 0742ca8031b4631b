package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.model.Category

/**
 * CategoriesResult
 *
 * Element inside the categories method response.
 */
class CategoriesResult(
    var categories: List<Category>?
)
