package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.model.Category

/**
 * HomeResult
 *
 * Element inside the home method response: the categories shown on the home screen.
 */
class HomeResult(
    var categories: List<Category>?
)
