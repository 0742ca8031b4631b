/*
 * Intent-configuring function, used with apply, that stores the category as JSON under the
 * "category" extra key.
 */
package com.alletia.gdp

import android.content.Intent
import com.alletia.gdp.model.Category
import com.alletia.skotlinextensions.putJson

internal class MainViewPutCategory(
    private val item: Category
) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.putJson("category", item)
    }
}
