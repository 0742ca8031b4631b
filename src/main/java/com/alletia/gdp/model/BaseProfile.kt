/*
 * Holds a profile's counters and contact details as mutable fields, defaulting to zero or empty.
 */
package com.alletia.gdp.model

open class BaseProfile {
    var purchases: Int = 0
    var unreadedNotifications: Int = 0
    var email: String = ""
    var firstName: String = ""
    var lastName: String = ""
    var mail: String = ""
    var phone: String = ""
    var urlProfilePhoto: String = ""
}
