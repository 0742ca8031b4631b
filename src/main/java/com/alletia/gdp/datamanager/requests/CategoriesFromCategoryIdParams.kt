/*
 * Carries a single category id, on top of GdpParams, for category lookups.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class CategoriesFromCategoryIdParams(var categoryId: String) : GdpParams()
