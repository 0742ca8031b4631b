/*
 * The application class stores itself in a static reference, sets up URL image loaders, starts
 * loading the country list and configures Flurry analytics with crash capture and verbose logging.
 */
package com.alletia.gdp.objects

import android.app.Application
import android.util.Log
import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryPerformance
import com.alletia.scomposecomponents.components.initUrlImageLoaders

class GdpApplication : Application() {

	companion object {
		lateinit var app: GdpApplication
		var cameraBlocked = false
	}

	override fun onCreate() {
		super.onCreate()

		// This must run before anything reads app: GdpBasketPreferences passes it to its
		// constructor, and reading a lateinit before assignment throws
		// UninitializedPropertyAccessException.
		app = this

		// The size argument works out to 500 × 1024 × 1024 = 524,288,000.
		initUrlImageLoaders(this, 1024L * 1024L * 500L)

		GdpCountryManager.countryManager.initialize()

		// Init FlurryAgent
		FlurryAgent.Builder()
			.withCaptureUncaughtExceptions(true)
			.withIncludeBackgroundSessionsInMetrics(true)
			.withLogLevel(Log.VERBOSE)
			.withPerformanceMetrics(FlurryPerformance.ALL)
			.build(this, "YOUR_FLURRY_API_KEY")
	}
}
