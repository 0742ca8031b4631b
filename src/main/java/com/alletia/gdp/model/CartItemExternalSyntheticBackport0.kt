/*
 * Declares an empty internal class with no members or behavior.
 */
package com.alletia.gdp.model

internal class CartItemExternalSyntheticBackport0
