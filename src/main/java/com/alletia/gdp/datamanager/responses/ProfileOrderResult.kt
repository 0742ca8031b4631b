/*
 * Holds a single nullable Order in the field named jorder.
 */
package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.model.Order

class ProfileOrderResult(
    var jorder: Order?
)
