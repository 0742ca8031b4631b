/*
 * Pairs a nullable email with hasOrders, which can be true, false or null.
 */
package com.alletia.gdp.datamanager.responses

class UserHasOrdersResult(
    var email: String?,
    var hasOrders: Boolean?
)
