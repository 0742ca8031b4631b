package com.alletia.gdp.activities.products

import android.content.Intent

/**
 * A [Function1] to put an [alternativeId] in an [Intent].
 */
class PutAlternativeId(private val alternativeId: String) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        // Uses the same "productId" key as PutProductId, so a receiver reads either one the same
        // way.
        intent.putExtra("productId", alternativeId)
    }
}
