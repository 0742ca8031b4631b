package com.alletia.gdp.datamanager.responses

/**
 * CategoriesFromCategoryIdResult.
 *
 * Element inside the categories from category id method response.
 */

class CategoriesFromCategoryIdResult (
    var categoriesList: CategoriesList?
)
