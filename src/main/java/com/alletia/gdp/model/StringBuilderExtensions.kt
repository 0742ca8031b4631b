package com.alletia.gdp.model

/**
 * Appends value when it is not null or blank, preceded by separator unless the builder is still
 * empty.
 */
internal fun StringBuilder.addIfValid(value: String?, separator: String = " · ") {
    if (value.isNullOrBlank()) return
    if (isNotEmpty()) append(separator)
    append(value)
}
