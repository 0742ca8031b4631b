/*
 * Holds one non-null Boolean, addressDeleted, so it is always true or false.
 */
package com.alletia.gdp.datamanager.responses

class RemoveAddressData(
    var addressDeleted: Boolean
)
