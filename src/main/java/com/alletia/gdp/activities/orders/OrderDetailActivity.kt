package com.alletia.gdp.activities.orders

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.alletia.gdp.R
import com.alletia.gdp.activities.BasketActivity
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.composables.ProductOutOfStockScreen
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.objects.GdpOrdersManager
import com.alletia.skotlinextensions.alertDialog

/**
 * Detail screen for one order, identified by the "orderSalesId" intent extra. The order must
 * already be in GdpOrdersManager's cache for anything to load.
 */
class OrderDetailActivity : ComponentActivity() {
    private val vModel : OrderDetailModel by viewModels()

    /**
     * An absent extra becomes an empty id, which is then looked up in the cache like any other.
     */
    private val orderSalesId : String
        get() = this.intent.getStringExtra("orderSalesId").orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A cached order is shown at once, then replaced by the fresh profile order and its
        // product data. If the id is not cached, no request is made and the screen stays empty.
        GdpOrdersManager.ordersManager.getOrder(orderSalesId)?.let { cachedOrder ->
            vModel.order = cachedOrder
            Datamanager.getProfileOrder(cachedOrder.salesId) { success, message, data ->
                if(success && data != null) {
                    vModel.loadingExtraData = true
                    // The fresh order is assigned only after its products arrive, so the screen
                    // never shows items whose product data is missing.
                    Datamanager.getProductsData(data.items.orEmpty()) { products ->
                        vModel.loadingExtraData = false
                        vModel.products = products
                        vModel.order = data
                    }
                }else{
                    // Any failure, including success with null data, shows the returned message
                    // and keeps the cached order on screen.
                    message.alertDialog(this)
                }
            }
        }

        setContent {
            val scrollState = rememberScrollState()

            val goToCart = vModel.goToCart
            val cartAddedMessage = vModel.cartAddedMessage

            GarciaDePouTheme {
                Surface(
                    color = MaterialTheme.colors.background
                ) {
                    Box(Modifier.fillMaxSize()) {
                        OrderDetailScreen(scrollState)

                        AnimatedVisibility(
                            visible = vModel.openedImageCarousel != null,
                            enter = fadeIn(),
                            exit = fadeOut()
                        ) {
                            Box(
                                Modifier.fillMaxSize().background(Color.Black),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // The carousel overlay sits above the detail screen inside the
                                // same Box. Setting it to null on close hides it through the
                                // fade-out.
                                vModel.openedImageCarousel?.DrawImagePager {
                                    vModel.openedImageCarousel = null
                                }
                            }
                        }
                    }
                }
            }

            // Clearing the error on dismiss stops the dialog from being shown again on the next
            // recomposition.
            if(vModel.error.isNotEmpty()) vModel.error.alertDialog(this@OrderDetailActivity, cancelable = false) {
                vModel.error = ""
            }

            // The flag is cleared right after launching so later recompositions do not open the
            // basket again.
            if(goToCart.value) {
                val intent = Intent(this@OrderDetailActivity, BasketActivity::class.java)
                startActivityForResult(intent, -1, null)
                goToCart.value = false
            }

            // The dialog stays up on every recomposition while the message is not blank, so
            // cartAddedAction must clear cartAddedMessage or it reappears.
            if(cartAddedMessage.value.isNotBlank()) {
                cartAddedMessage.value.trim().alertDialog(this@OrderDetailActivity, cancelable = false) {
                    vModel.cartAddedAction.invoke()
                }
            }
        }
    }

    /**
     * Scaffold holding the order content, the out-of-stock overlay and a loading spinner, stacked
     * in that order so the spinner draws on top.
     */
    @Composable
    fun OrderDetailScreen(scrollState: ScrollState) {
        val loading = vModel.isLoading

        Scaffold(
            topBar = {
                GdpToolbar(
                    backIcon = R.drawable.nav_back,
                    title = vModel.order?.salesId.orEmpty(),
                    scrollState = scrollState,
                    navigationBlockFunction = { this.onBackPressed() }
                )
            }
        ) { contentPadding ->
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
                    OrderDetailContent(vModel, scrollState)
                }

                ProductOutOfStockScreen(
                    vModel.isShowingOutOfStock,
                    vModel.outOfStockProduct
                ) {
                    // Messages from the out-of-stock screen go through the same error dialog as
                    // the rest of the activity.
                    vModel.error = it
                }

                AnimatedVisibility(
                    visible = loading.value,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    Box(
                        Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            Modifier.border(
                                BorderStroke(1.dp, Color.Gray),
                                shape = RoundedCornerShape((10.dp))
                            ).padding(15.dp)
                        )
                    }
                }
            }
        }
    }
}
