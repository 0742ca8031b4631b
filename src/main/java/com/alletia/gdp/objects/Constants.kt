/*
 * String key constants for location fields and for catalog, product, category, invoice and order
 * identifiers, defined once so every use of a key is spelled the same.
 */
package com.alletia.gdp.objects

const val KEY_ZIPCODE = "zipcode"
const val KEY_COUNTRY_REGION_ID = "countryRegionId"
const val KEY_COUNTRY = "country"
const val KEY_CITY = "city"

const val KEY_QUERY = "query"
const val KEY_CATALOG = "catalog"
const val KEY_CATALOG_PAGE = "catalogPage"
const val KEY_PRODUCT_ID = "productId"
const val KEY_CATEGORY = "category"
const val KEY_PRODUCT_LINE = "productLine"
const val KEY_PARENT_CATEGORY = "parentCategory"
const val KEY_PARENT_SUBCATEGORY = "parentSubcategory"
const val KEY_INVOICE_ID = "invoiceId"
const val KEY_ORDER_SALES_ID = "orderSalesId"
