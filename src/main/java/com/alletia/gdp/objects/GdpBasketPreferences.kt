/*
 * Persists the basket token and cart table in a preferences store named "basket" and mirrors them
 * into Compose MutableState holders. The remembered states recompose the UI when the setters run.
 * Setters write storage first and then update state, while getters read storage on every call. The
 * cart table is stored as JSON.
 */
package com.alletia.gdp.objects

import android.text.TextUtils
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.model.CartTable
import com.alletia.tools.FastKPreferences

class GdpBasketPreferences : FastKPreferences(GdpApplication.app, "basket") {

	companion object {
		private val prefs: GdpBasketPreferences by lazy { GdpBasketPreferences() }

		/**
		 * Each state is seeded from storage on first access. After that it changes only through
		 * the setters below.
		 */
		internal val mutableCartToken: MutableState<String> by lazy { mutableStateOf(cartToken) }
		private val mutableCartTable: MutableState<CartTable?> by lazy { mutableStateOf(cartTable) }
		/**
		 * Counts the cartList entries, giving 0 when there is no table or no list.
		 */
		val mutableCartNumItems: MutableState<Int> by lazy { mutableStateOf(cartTable?.cartList?.size ?: 0) }

		@Composable
		fun getRememberCartToken() = remember { mutableCartToken }

		@Composable
		fun getRememberCartTable() = remember { mutableCartTable }

		@Composable
		fun getRememberCartNumItems() = remember { mutableCartNumItems }

		var cartToken: String
			get() = prefs.getString("cart_token") ?: ""
			set(value) {
				prefs.put("cart_token", value)
				mutableCartToken.value = value
			}

		var cartTable: CartTable?
			get() {
				// A missing or empty JSON string means no table.
				val json = prefs.getString("cartTable", null) ?: ""
				val cartTable = if (TextUtils.isEmpty(json)) {
					null
				} else try {
					Gson().fromJson<CartTable>(
						json, object : TypeToken<CartTable>() {}.type
					)
				}
				catch (e: Exception) {
					// A corrupt JSON string is logged and treated as no table instead of throwing.
					Log.e(prefs.javaClass.simpleName, "Error: " + e.localizedMessage, e)
					null
				}

				// A table saved under another token counts as absent. For example, a stored table
				// with token "A" and cart_token "B" yields null, and a null table also yields
				// null.
				return if (cartTable?.cartToken != cartToken) null else cartTable
			}
			set(value) {
				prefs.putJson("cartTable", value)
				mutableCartTable.value = value
				// The item count is updated from the same value so it stays in step with the
				// table.
				mutableCartNumItems.value = value?.cartList?.size ?: 0
			}
	}
}
