/*
 * Test helpers for cart work: logging in and syncing the cart, adding a line through the app,
 * reading a stored line's quantity, and posting raw JSON calls to the shop server at the
 * gdp.baseUrl system property. Each async helper turns a callback into a blocking call by setting
 * a local variable in the callback and polling it with waitFor.
 */
package com.alletia.gdp.cart

import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.logIn
import com.alletia.gdp.objects.GdpBasketPreferences
import com.alletia.gdp.waitFor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Logs the demo user in and takes the stand-in's open cart as the app does on start (the stand-in is fresh for each
 * test, the app's stored cart token is not): ws_get_latest_opened_cart_token, then ws_get_cart.
 */
fun logInWithFreshCart() {
	logIn()
	// The callback only flips this flag, and waitFor polls it, so the helper returns only once the
	// token call has answered.
	var done = false
	Datamanager.getLatestOpenedCartToken { done = true }
	waitFor { done }
}

/** Puts a line in the cart through the app's own call (ws_add_product_to_cart), then the stored cart is reloaded. */
fun addToCart(itemId: String, qty: Int) {
	// Null means no answer yet, so waitFor can tell a pending call from a failed one. check then
	// fails the test with the server's message.
	var ok: Boolean? = null
	var message = ""
	Datamanager.addProductToCart(itemId, qty) { status, m -> ok = status; message = m }
	waitFor { ok != null }
	check(ok == true) { message }
}

/** The stored cart's quantity of one line, null when the line is absent. */
fun cartQty(itemId: String): Double? = GdpBasketPreferences.cartTable?.cartList?.firstOrNull { it.itemId == itemId }?.salesQty

/** Calls the stand-in directly, as another device of the same user would (the app's stored cart is not touched). */
fun callStandIn(method: String, params: String): String {
	val body = """{"method":"$method","params":$params}""".toRequestBody("application/json".toMediaType())
	val request = Request.Builder().url(System.getProperty("gdp.baseUrl") + "AxCall").post(body).build()
	return OkHttpClient().newCall(request).execute().use { it.body!!.string() }
}

/** A phone-sized screen (Robolectric's default is 320x470 dp), so bottom sheets fit as on a device. */
const val PHONE = "w411dp-h891dp"
