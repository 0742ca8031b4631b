/*
 * A singleton identity Function1, so every use shares one instance instead of a new lambda.
 */
package com.alletia.gdp.activities.orders

/**
 * Returns its argument unchanged, for example 5 maps to 5.
 */
object PaymentSlideOutOffset : Function1<Int, Int> {
    override fun invoke(p1: Int): Int {
        return p1
    }
}
