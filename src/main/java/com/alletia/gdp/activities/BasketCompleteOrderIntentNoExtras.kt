/*
 * A shared intent callback with an empty body, so the intent goes on unchanged.
 */
package com.alletia.gdp.activities

import android.content.Intent

object BasketCompleteOrderIntentNoExtras : (Intent) -> Unit {
	/**
	 * Does nothing with the intent; the body is empty.
	 */
	override fun invoke(intent: Intent) {
    }
}
