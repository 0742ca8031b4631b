/*
 * Maps a currency code to its symbol, ignoring case: only "EUR" has one, and any other code is
 * returned unchanged.
 */
package com.alletia.gdp.objects

fun getCurrency(code: String) = when (code.uppercase()) {
	"EUR" -> "€"
	else -> code
}
