package com.alletia.gdp.datamanager.responses.base

import com.alletia.gdp.datamanager.Datamanager
import com.alletia.skotlinextensions.nullIfEmpty

/**
 * Only status one counts as success, and a null response is false.
 */
fun GdpResponse?.getSafeIsOk(): Boolean = this != null && this.status == 1

/**
 * Falls back to Datamanager.defaultWsMessage when the message is null or empty.
 */
fun GdpResponse?.getSafeMessage(): String {
    return (this?.message?.nullIfEmpty() ?: Datamanager.defaultWsMessage)
}
