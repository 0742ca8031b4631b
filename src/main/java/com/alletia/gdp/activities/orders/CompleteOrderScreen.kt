/*
 * Names three order-completion steps: PersonalInfo, Shipping and Payment, in this declaration
 * order.
 */
package com.alletia.gdp.activities.orders

enum class CompleteOrderScreen {
    PersonalInfo,
    Shipping,
    Payment
}
