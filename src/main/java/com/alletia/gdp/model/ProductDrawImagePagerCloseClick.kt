/*
 * Wraps the given close action so invoking the result calls it.
 */
package com.alletia.gdp.model

fun Product.drawImagePagerCloseClick(close: () -> Unit): () -> Unit {
    return { close() }
}
