package com.alletia.gdp.datamanager.responses

/**
 * LatestOpenedCartTokenResult
 *
 * Element inside the Latest opened cart token method response.
 */

class LatestOpenedCartTokenResult (
    var CartTokenId : String? = null
)
