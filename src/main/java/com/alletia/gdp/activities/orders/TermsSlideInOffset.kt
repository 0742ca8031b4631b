/*
 * A shared singleton identity on Int, whose expression body yields the input itself.
 */
package com.alletia.gdp.activities.orders

/**
 * Returns its Int argument unchanged, for example 3 gives 3.
 */
internal object TermsSlideInOffset : Function1<Int, Int> {
    override fun invoke(it: Int) = it
}
