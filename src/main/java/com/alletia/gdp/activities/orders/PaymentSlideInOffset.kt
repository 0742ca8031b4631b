/*
 * Being an object, one shared instance serves every caller without allocating a lambda.
 */
package com.alletia.gdp.activities.orders

/**
 * Returns its argument unchanged, for example 3 maps to 3.
 */
object PaymentSlideInOffset : Function1<Int, Int> {
    override fun invoke(p1: Int): Int {
        return p1
    }
}
