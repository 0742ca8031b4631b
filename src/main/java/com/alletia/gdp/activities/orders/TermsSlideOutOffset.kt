/*
 * A shared singleton identity on Int, whose expression body passes the value straight back.
 */
package com.alletia.gdp.activities.orders

/**
 * Returns its Int argument unchanged, for example 7 gives 7.
 */
internal object TermsSlideOutOffset : Function1<Int, Int> {
    override fun invoke(it: Int) = it
}
