/*
 * A single shared (String) -> Unit whose call has no effect.
 */
package com.alletia.gdp.activities.products

/**
 * No-op product-line callback; the line string is accepted and ignored.
 */
object PreviewNoOpProductLineClick : (String) -> Unit {
    override fun invoke(productLine: String) {
    }
}
