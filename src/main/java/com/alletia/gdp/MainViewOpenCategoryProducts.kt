/*
 * Callback that starts CategoryProductsActivity for one category and stores the category in the
 * intent as JSON under "category" through MainViewPutCategory.
 */
package com.alletia.gdp

import android.content.Context
import android.content.Intent
import com.alletia.gdp.activities.products.CategoryProductsActivity
import com.alletia.gdp.model.Category

internal class MainViewOpenCategoryProducts(
    private val context: Context,
    private val item: Category
) : () -> Unit {
    /**
     * The null is the options Bundle, so the activity starts with default options.
     */
    override fun invoke() = context.startActivity(
        Intent(context, CategoryProductsActivity::class.java).apply(MainViewPutCategory(item)),
        null
    )
}
