/*
 * Shared helpers for the extension tests: an AppCompat host activity, an activity launcher, the
 * application context, a main-looper idler, and Loopback, a local HTTP server that serves fixed
 * bytes.
 */
package com.alletia.skotlinextensions

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** A plain screen in the app's (AppCompat) theme, for the extensions that need an activity. */
open class HostActivity : AppCompatActivity()

/**
 * setup takes the activity through create, start and resume, so it is running when returned.
 */
fun <T : Activity> launch(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

val appContext: Context get() = ApplicationProvider.getApplicationContext()

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** A loopback HTTP server answering each path of [routes] with its bytes, any other path with 404. */
class Loopback(routes: Map<String, ByteArray>) : AutoCloseable {
	/**
	 * Port 0 lets the system pick a free port, which url reads back; the cached pool answers
	 * requests concurrently.
	 */
	private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
		createContext("/") { exchange ->
			val body = routes[exchange.requestURI.path]
			// A length of -1 means the response has no body.
			if (body == null) exchange.sendResponseHeaders(404, -1)
			else exchange.sendResponseHeaders(200, body.size.toLong()).also { exchange.responseBody.write(body) }
			exchange.close()
		}
		executor = java.util.concurrent.Executors.newCachedThreadPool()
		start()
	}

	fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

	override fun close() = server.stop(0)
}
