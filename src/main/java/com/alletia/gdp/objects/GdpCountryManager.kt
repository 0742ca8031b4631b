/*
 * Holds a lazily created singleton list of countries, filled by the callback from
 * Datamanager.getCountries. A lookup scans the list by region id and returns null before the list
 * is filled or when nothing matches.
 */
package com.alletia.gdp.objects

import android.util.Log
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Country

class GdpCountryManager {
	val innerCountries = mutableListOf<Country>()

	companion object {
		val countryManager: GdpCountryManager by lazy { GdpCountryManager() }

		fun getCountry(regionId: String): Country? {
			return countryManager.innerCountries.firstOrNull { it.countryRegionId == regionId }
		}
	}

	fun initialize() {
		(Datamanager.getCountries { success, message, countries ->
			if (!success) {
				// On failure, the previous list is kept unchanged.
				Log.e("GdpCountryManager", message)
			} else {
				// Clearing first stops a repeated initialize from duplicating entries.
				innerCountries.clear()
				innerCountries.addAll(countries)
			}
		})
	}
}
