package com.alletia.gdp.model

fun Product.drawImagePager_California11(close: () -> Unit): () -> Unit {
    // Calling the result only forwards to close; nothing else happens.
    return { close() }
}
