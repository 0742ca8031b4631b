/*
 * Shows one past order picked by the sales id in the launching intent. onCreate fills
 * OrderDetailModel with the cached order, then replaces it with the order returned by the
 * profile-order request and loads product data for its items. The composables only read the model:
 * OrderDetailContent draws the order's sections, item cards, totals and reorder button.
 * OrderDetailScreen adds the toolbar and overlays, and setContent turns the model's error,
 * go-to-cart and cart-added fields into dialogs or navigation. The cached order is assigned before
 * setContent, so the first composition can already draw it while the refresh is pending.
 */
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
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.activities.products.ProductLineProductsActivity
import com.alletia.gdp.activities.ui.theme.GdpIceBlue
import com.alletia.gdp.activities.ui.theme.GdpLightGrey
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.activities.ui.theme.GdpSicklyGreen
import com.alletia.gdp.composables.GdpBorderButton_Nav
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.gdp.model.Order
import com.alletia.gdp.objects.getCurrency
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.toCurrency
import com.alletia.skotlinextensions.toString

/**
 * Activity that owns the order detail model, starts the order and product requests, and hosts the
 * Compose tree built from that model.
 */
class OrderDetailActivity : ComponentActivity() {
    /**
     * Scoped to this activity through the viewModels delegate, so the same model instance is kept
     * across configuration changes while onCreate runs again.
     */
    private val vModel : OrderDetailModel by viewModels()

    /**
     * Read from the intent on every access. A missing extra becomes an empty string, and that
     * empty id is what the cache lookup in onCreate receives.
     */
    private val orderSalesId : String
        get() = this.intent.getStringExtra("orderSalesId").orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Network refresh only runs when the cache holds this id. With no match, no request is
        // made and the content area stays blank unless the model already had an order.
        GdpOrdersManager.ordersManager.getOrder(orderSalesId)?.let { cachedOrder ->
            vModel.order = cachedOrder
            // The request uses the cached order's salesId rather than the raw intent extra. Only a
            // success with non-null data moves on to loading products; any other result shows the
            // returned message as a dialog.
            Datamanager.getProfileOrder(cachedOrder.salesId) { success, message, data ->
                if(success && data != null) {
                    // Set before the product request so the items section shows the loading
                    // animation instead of cards until the callback clears it.
                    vModel.loadingExtraData = true
                    // Null item lists are sent as an empty list, so the product request always
                    // gets a list.
                    Datamanager.getProductsData(data.items.orEmpty()) { products ->
                        vModel.loadingExtraData = false
                        // Products and the refreshed order are assigned in the same callback. The
                        // item cards match products against this order's items by itemId, so both
                        // must describe the same order.
                        vModel.products = products
                        vModel.order = data
                    }
                }else{
                    // On failure the cached order set above stays on screen; only the dialog is
                    // added.
                    message.alertDialog(this)
                }
            }
        }

        setContent {
            // One scroll state shared by the toolbar (for its elevation) and the content column
            // (for scrolling), so the toolbar reacts to content scrolling.
            val scrollState = rememberScrollState()

            val goToCart = vModel.goToCart
            val cartAddedMessage = vModel.cartAddedMessage

            GarciaDePouTheme {
                Surface(
                    color = MaterialTheme.colors.background
                ) {
                    Box(Modifier.fillMaxSize()) {
                        OrderDetailScreen(scrollState)

                        // The image viewer is drawn after OrderDetailScreen inside the same Box,
                        // so it covers the whole screen on a black background. It is visible
                        // whenever a product is stored in openedImageCarousel.
                        AnimatedVisibility(
                            visible = vModel.openedImageCarousel != null,
                            enter = fadeIn(),
                            exit = fadeOut()
                        ) {
                            Box(
                                Modifier.fillMaxSize().background(Color.Black),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // The pager's close callback clears the field, which hides the
                                // overlay with a fade.
                                vModel.openedImageCarousel?.DrawImagePager {
                                    vModel.openedImageCarousel = null
                                }
                            }
                        }
                    }
                }
            }

            // The check runs on every recomposition. Clearing error when the dialog is dismissed
            // makes the condition false, so the dialog is not shown again.
            if(vModel.error.isNotEmpty()) vModel.error.alertDialog(this@OrderDetailActivity, cancelable = false) {
                vModel.error = ""
            }

            // The flag is reset right after the launch, so a later recomposition does not start
            // BasketActivity a second time.
            if(goToCart.value) {
                val intent = Intent(this@OrderDetailActivity, BasketActivity::class.java)
                startActivityForResult(intent, -1, null)
                goToCart.value = false
            }

            // The message is trimmed before display. This block does not clear the message;
            // dismissing the dialog only invokes cartAddedAction.
            if(cartAddedMessage.value.isNotBlank()) {
                cartAddedMessage.value.trim().alertDialog(this@OrderDetailActivity, cancelable = false) {
                    vModel.cartAddedAction.invoke()
                }
            }
        }
    }

    /**
     * Layers three things inside the Scaffold, drawn in this order: the order content, the
     * out-of-stock screen, and a full-screen spinner on top. The toolbar title is the order's
     * salesId, or empty while no order is loaded.
     */
    @Composable
    fun OrderDetailScreen(scrollState: ScrollState) {
        val loading = vModel.isLoading

        Scaffold(
            topBar = {
                GdpToolbar(
                    homeIcon = R.drawable.nav_back,
                    title = vModel.order?.salesId.orEmpty(),
                    elevationScrollState = scrollState,
                    onHomePressed = { this.onBackPressed() }
                )
            }
        ) { contentPadding ->
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
                    OrderDetailContent(vModel, scrollState)
                }

                // Text passed back by the out-of-stock screen is stored as the model's error, so
                // it appears through the non-cancelable error dialog in setContent.
                ProductOutOfStockScreen(
                    vModel.isShowingOutOfStock,
                    vModel.outOfStockProduct
                ) {
                    vModel.error = it
                }

                // Driven by isLoading, which is separate from loadingExtraData. This spinner
                // covers the whole screen, while loadingExtraData only affects the items section.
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

/**
 * Draws nothing while the model's order is null. It takes the model as a parameter instead of
 * reaching into an activity, which lets the preview supply its own model.
 */
@Composable
fun OrderDetailContent(vModel: OrderDetailModel, scrollState: ScrollState) {
    val order = vModel.order
    order?.let {
        val context = LocalContext.current

        // Resolved once from the order's currencyCode and reused for every amount in the summary.
        val currency = getCurrency(order.currencyCode)
        // The first padding sits outside the grey background and the second inside it. The result
        // is a grey box inset 16dp horizontally and 12dp vertically, with 16dp of space around its
        // text. The billing, shipping and payment sections share it.
        val dottedBoxModifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .background(GdpLightGrey)
            .padding(16.dp)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Formatted as two-digit day, two-digit month and four-digit year, separated by
                // slashes.
                Text(
                    modifier = Modifier.weight(1f),
                    text = order.createdDateTimeObject.toString("dd/MM/yyyy"),
                    color = GdpMarineBlue,
                    fontSize = 12.sp
                )
            }

            //BILLING
            BlueTitle(text = stringResource(id = R.string.orderDetail_section_billing))
            Column(
                modifier = dottedBoxModifier
            ) {
                Text(text = order.deliveryName, color = GdpMarineBlue, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(12.dp))
                Text(text = order.deliveryAddress, color = GdpMarineBlue)
            }

            //SHIPPING
            BlueTitle(text = stringResource(id = R.string.orderDetail_section_shipping))
            Column(
                modifier = dottedBoxModifier
            ) {
                Text(text = order.salesCarrier, color = GdpMarineBlue, fontWeight = FontWeight.Bold)
            }
            Text(
                modifier = Modifier.padding(horizontal = 16.dp),
                text = order.orderStatus, color = GdpMarineBlue
            )

            // The tracking button only appears when urlTracking begins with "http", which also
            // covers "https". Otherwise a 4dp spacer keeps the sections apart. Any exception
            // thrown by startActivity, such as when no app can open the URI, is caught and logged
            // instead of crashing.
            if (order.urlTracking.startsWith("http")) {
                Spacer(modifier = Modifier.height(12.dp))
                GdpBorderButton_Nav(
                    text = stringResource(id = R.string.orderHistory_btn_seeTracking),
                    modifier = Modifier.padding(horizontal = 16.dp),
                    onClick = {
                        try {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(order.urlTracking)
                                )
                            )
                        } catch (e: Exception) {
                            elog(e, javaClass.simpleName)
                        }
                    }
                )
                Spacer(modifier = Modifier.height(8.dp))
            }else{
                Spacer(modifier = Modifier.height(4.dp))
            }

            //PAYMENT METHOD
            BlueTitle(text = stringResource(id = R.string.orderDetail_section_payMethod))
            Column(
                modifier = dottedBoxModifier
            ) {
                Text(text = order.paymMode, color = GdpMarineBlue, fontWeight = FontWeight.Bold)
            }

            //ORDER
            BlueTitle(text = stringResource(id = R.string.orderDetail_section_items))
            // Cards follow the order of the products list, not the order's items. A product is
            // drawn only if some order item has the same itemId, and only the first such item is
            // used. Products without a match are skipped.
            if (!vModel.loadingExtraData) {
                Spacer(modifier = Modifier.height(12.dp))
                vModel.products.forEach { product ->
                    order.items?.firstOrNull { it.itemId == product.itemId }?.let { orderItem ->
                        product.DrawCard(
                            orderProduct = orderItem,
                            onImageClicked = {
                                vModel.openedImageCarousel = product
                            },
                            requestStock = {
                                vModel.isShowingOutOfStock.value = true
                                vModel.outOfStockProduct = it
                            },
                            onProductLineClicked = {
                                ProductLineProductsActivity.openProductLine(
                                    context,
                                    product.productLine ?: ""
                                )
                            },
                            onAdd = OrderDetailNoOpAdd,
                        )
                    }
                }
            } else {
                // Placeholder shown while product data for the items is still loading; the summary
                // below is still drawn.
                Spacer(modifier = Modifier.height(24.dp))
                GdpLoadingAnimation()
                Spacer(modifier = Modifier.height(24.dp))
            }

            //RESUME
            BlueTitle(text = stringResource(id = R.string.orderDetail_section_resume), TextAlign.Center)
            Spacer(modifier = Modifier.height(32.dp))
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(text = stringResource(id = R.string.cart_lbl_shippingCosts), color = GdpMarineBlue)
                Spacer(modifier = Modifier.weight(1f))
                Text(text = order.sumMarkup.toCurrency(currency), color = GdpMarineBlue)
            }
            Spacer(modifier = Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(text = stringResource(id = R.string.cart_lbl_subTotal), color = GdpMarineBlue)
                Spacer(modifier = Modifier.weight(1f))
                Text(text = order.salesBalance.toCurrency(currency), color = GdpMarineBlue)
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(text = stringResource(id = R.string.iva), color = GdpMarineBlue)
                Spacer(modifier = Modifier.weight(1f))
                Text(text = order.sumTax.toCurrency(currency), color = GdpMarineBlue)
            }
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(text = stringResource(id = R.string.cart_lbl_totalOrder), color = GdpMarineBlue, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                Spacer(modifier = Modifier.weight(1f))
                Text(text = order.confirmAmount.toCurrency(currency), color = GdpMarineBlue, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            }

            Spacer(modifier = Modifier.height(16.dp))
            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(GdpMarineBlue))
            Spacer(modifier = Modifier.height(16.dp))
            // Fixed 64dp row split into two equal-weight halves with a 4dp gap. The left half
            // shows the total; the right half is a clickable block that calls repeatOrder on the
            // model.
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .height(64.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Box(modifier = Modifier.weight(1f).fillMaxHeight()
                    .background(GdpIceBlue),
                    contentAlignment = Alignment.Center)
                {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 8.dp)){

                        Text(text = stringResource(id = R.string.profile_lbl_total), color = GdpMarineBlue, fontSize = 12.sp)
                        Text(text = order.confirmAmount.toCurrency(currency), color = GdpMarineBlue, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                    }
                }

                Spacer(modifier = Modifier.width(4.dp))
                Box(modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .background(GdpMarineBlue)
                    .clickable {
                        vModel.repeatOrder()
                    }, contentAlignment = Alignment.Center) {
                    Text(
                        text = stringResource(id = R.string.orderDetail_btn_reorder),
                        color = GdpSicklyGreen,
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center)
                }
            }

            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * Section header bar with white bold text. The 8dp top padding comes before the background, so it
 * leaves a gap above the bar. The text's weight makes the row take the full width available. A
 * null textAlign keeps the text's default alignment; the summary header passes Center.
 */
@Composable
private fun BlueTitle(text: String, textAlign: TextAlign? = null) {
    Row(
        modifier = Modifier
            .padding(top = 8.dp)
            .background(GdpMarineBlue)
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            modifier = Modifier.weight(1f),
            text = text,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            fontSize = 18.sp,
            textAlign = textAlign
        )
    }
}

/**
 * Builds a standalone model, parses a JSON literal with Gson into an Order, and renders the
 * content below a plain toolbar instead of the Scaffold. If parsing throws, the error is logged
 * and order stays null, so OrderDetailContent draws nothing.
 */
@Preview
@Composable
fun OrderDetailPreview() {

    val model = OrderDetailModel()
    val json = "{\"salesId\":\"V1373436\",\"quantity\":1,\"salesOriginId\":\"WEB\",\"createdDateTime\":\"2021-06-16T11:42:22\",\"currencyCode\":\"EUR\",\"languageId\":\"ES\",\"salesName\":\"Ana Ejemplo\",\"invoicingAddress\":\"\",\"paymMode\":\"Anticipo de fondos\\n\\nTransferencia bancaria a: EMPRESA EJEMPLO, S.A.\\nCAIXABANK, S.A.\\nCódigo SWIFT: CAIXESBBXXX\\nNúmero de cuenta ES0000000000000000000000\",\"deliveryName\":\"Ana Ejemplo\",\"deliveryAddress\":\"test\\n4000-011 PORTO\\nPortugal\",\"salesCarrier\":\"DHL - GUIPUZCOANA\",\"salesStatus\":4,\"salesStatusTxt\":\"Cancelado\",\"orderComments\":\"\",\"orderStatus\":\"22/01/2021 10:59:00 - ENTREGADO\",\"urlTracking\":\"http://Si desea información de su pedido, por favor contacte con comercial@empresa-ejemplo.example\",\"sumLineDisc\":0.0,\"salesBalance\":0.0,\"endDisc\":0.0,\"sumMarkup\":0.0,\"sumTax\":0.0,\"confirmAmount\":0.0,\"markupLines\":[]}"

    model.order =
        if (TextUtils.isEmpty(json)) {
            null
        } else {
            try {
                // The TypeToken subclass supplies the full type for Gson's generic fromJson.
                Gson().fromJson<Order>(json, object : TypeToken<Order>() {}.type)
            } catch (e: Exception) {
                Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                null
            }
        }

    val scrollState = rememberScrollState()
    Surface(modifier = Modifier, color = MaterialTheme.colors.background) {
        Column(modifier = Modifier.fillMaxWidth()) {

            // Uses the toolbar's positional icon and title parameters only, with no scroll state
            // or back handler.
            GdpToolbar(R.drawable.nav_back, model.order?.salesId ?: "")

            OrderDetailContent(model, scrollState)
        }
    }
}
