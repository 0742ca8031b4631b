package com.alletia.gdp

import org.junit.runner.Description
import org.junit.runner.notification.RunListener
import shopserver.ShopServer

/**
 * Runs the shop server's stand-in (stubs/shop-server) for the tests: started before the first test, with the
 * app pointed at it through the "gdp.baseUrl" setting, and started afresh from its seed data before each test.
 */
class StandInListener : RunListener() {
	private var server: ShopServer? = null

	override fun testRunStarted(description: Description?) {
		server = ShopServer.start(0)
		System.setProperty("gdp.baseUrl", server!!.baseUrl())
	}

	override fun testStarted(description: Description?) {
		val port = server!!.port()
		server!!.stop()
		server = ShopServer.start(port)
	}

	override fun testRunFinished(result: org.junit.runner.Result?) {
		server?.stop()
	}
}
