/*
 * Defines compile-time single-letter codes for the two user identifier types.
 */
package com.alletia.gdp.objects

class UserIdentifier {
    class Type {
        companion object {
            const val CLIENT_CODE = "C"
            const val EMAIL = "M"
        }
    }
}
