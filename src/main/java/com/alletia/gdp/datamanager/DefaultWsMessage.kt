/*
 * A no-argument function object that returns the localized default error string from the
 * application resources.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.R
import com.alletia.gdp.objects.GdpApplication

private object DefaultWsMessage : Function0<String> {
    override fun invoke(): String = GdpApplication.app.getString(R.string.default_dm_error)
}
