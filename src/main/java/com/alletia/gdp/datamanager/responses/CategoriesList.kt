package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.model.Category

/**
 * CategoriesList
 *
 * Element inside the categories from category id method response.
 */
class CategoriesList(
    var childs : List< Category >?
)
