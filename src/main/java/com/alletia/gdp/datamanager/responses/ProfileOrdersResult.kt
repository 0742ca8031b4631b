/*
 * Holds a nullable list of Order together with a nullable countTotal.
 */
package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.model.Order

class ProfileOrdersResult(
    var orders: List<Order>?,
    var countTotal: Int?
)
