/*
 * Lets Compose UI tests launch their host activity. The returned chain first runs a rule that
 * registers ComponentActivity with Robolectric's package manager, and then runs the compose rule,
 * which starts that activity.
 */
package com.alletia.scomposecomponents

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf

/**
 * The compose rule's host is androidx's ComponentActivity, which the app's manifest doesn't name: it is registered
 * with the package manager before [compose] starts it.
 */
fun withHost(compose: TestRule): RuleChain = RuleChain.outerRule(object : ExternalResource() {
	override fun before() {
		val context = ApplicationProvider.getApplicationContext<Context>()
		// addActivityIfNotPresent leaves an existing entry untouched.
		shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
	}
}).around(compose)
