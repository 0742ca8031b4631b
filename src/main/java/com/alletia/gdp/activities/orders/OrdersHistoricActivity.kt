package com.alletia.gdp.activities.orders

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.alletia.gdp.R
import com.alletia.gdp.activities.BasketActivity
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.objects.GdpOrdersManager
import com.alletia.skotlinextensions.alertDialog
import com.alletia.skotlinextensions.toString

class OrdersHistoricActivity : ComponentActivity() {
    private val vModel: OrdersHistoricModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The saved orders are read once and kept across recompositions. Changes to
            // GdpOrdersManager.orders after the first composition are not picked up.
            val savedOrders = remember { GdpOrdersManager.orders }
            val goToCart = vModel.goToCart
            val cartAddedMessage = vModel.cartAddedMessage
            val orders = vModel.orders

            // Keep only the orders created in the model's current year
            val filtered = savedOrders.filter {
                // The match is a string comparison, so currentYear must use the same four-digit
                // "yyyy" form.
                it.createdDateTimeObject.toString("yyyy") == vModel.currentYear
            }

            // This runs on every recomposition, so the list is cleared before refilling to avoid
            // duplicating orders each time.
            orders.clear()
            orders += filtered

            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    OrdersHistoricScreen()
                }
            }

            // The OK handler clears both the error flag and the message, so the dialog is not
            // shown again on the next recomposition.
            if (vModel.isError) {
                vModel.errorMessage.alertDialog(
                    this@OrdersHistoricActivity,
                    cancelable = false,
                    okBlock = {
                        vModel.isError = false
                        vModel.errorMessage = ""
                    }
                )
            }

            // Consuming the flag in the same composition keeps later recompositions from launching
            // BasketActivity again. The request code is negative, so no result is delivered back
            // here.
            if (goToCart.value) {
                val intent = Intent(this, BasketActivity::class.java)
                startActivityForResult(intent, -1, null)
                goToCart.value = false
            }

            // Blank messages are ignored. Only cartAddedAction in the OK handler leads away from
            // the dialog, since it cannot be cancelled.
            if (cartAddedMessage.value.isNotBlank()) {
                cartAddedMessage.value.trim().alertDialog(this, cancelable = false, okBlock = {
                    vModel.cartAddedAction()
                })
            }
        }
    }

    @Composable
    fun OrdersHistoricScreen() {
        val loading = vModel.isLoading

        Scaffold(
            topBar = {
                GdpToolbar(
                    navIcon = R.drawable.nav_back,
                    title = stringResource(id = R.string.orderHistory_title),
                    onNavClick = { onBackPressed() }
                ) {
                }
            }
        ) { padding ->
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The overlay is drawn after the content, so it sits on top of the list while
                // loading is true.
                OrdersHistoricContent(vModel = vModel)
                AnimatedVisibility(
                    visible = loading.value,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                }
            }
        }
    }
}
