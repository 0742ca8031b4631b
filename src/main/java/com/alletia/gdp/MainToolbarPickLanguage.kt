/*
 * Wraps a callback as a named function object; invoking it just runs pickLanguage.
 */
package com.alletia.gdp

internal class MainToolbarPickLanguage(
    private val pickLanguage: () -> Unit
) : () -> Unit {
    override fun invoke() = pickLanguage()
}
