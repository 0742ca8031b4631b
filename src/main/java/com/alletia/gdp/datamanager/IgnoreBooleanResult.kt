/*
 * A single shared callback object that accepts a Boolean result and discards it.
 */
package com.alletia.gdp.datamanager

internal object IgnoreBooleanResult : (Boolean) -> Unit {
  override fun invoke(ok: Boolean) {}
}
