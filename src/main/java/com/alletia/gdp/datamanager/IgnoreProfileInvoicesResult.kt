/*
 * A (Boolean) -> Unit callback object that discards the result it receives.
 */
package com.alletia.gdp.datamanager

internal object IgnoreProfileInvoicesResult: (Boolean) -> Unit {
  override fun invoke(ok: Boolean) { }
}
