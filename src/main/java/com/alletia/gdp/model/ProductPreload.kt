package com.alletia.gdp.model

import com.alletia.gdp.objects.GdpApplication
import com.alletia.scomposecomponents.components.preloadImageSUrl
import com.alletia.scomposecomponents.components.preloadMultipleImagesSUrl

/**
 * Queues the product's images in the shared image cache, so cards and pagers show them at once.
 */
fun preload(product: Product) {
    product.imagesURL.forEach { preloadImageSUrl(GdpApplication.app, it) }
}

/**
 * Queues the images of every product in the list.
 */
fun preload(products: List<Product>) {
    products.preloadMultipleImagesSUrl(GdpApplication.app) { it.imagesURL }
}

@JvmName("preloadList")
fun List<Product>.preload() = preload(this)
