/*
 * Holds the subcategory flag as a string, "No" unless a caller passes another value.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class CategoriesParams(var includeSubcategories: String = "No") : GdpParams()
