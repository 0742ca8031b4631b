/*
 * Shows the user's orders for one selected year, with a year picker, pull-to-refresh, an
 * empty-state message and a list with the newest orders first. The activity copies the orders held
 * by GdpOrdersManager into the view model's list, keeping only those created in
 * vModel.currentYear. OrdersHistoricContent then sorts that list and draws it. Picking a year and
 * swiping to refresh both call Datamanager.getProfileOrders and report failure through
 * vModel.errorMessage and vModel.isError, which the activity turns into a blocking dialog. The
 * preview fills a fresh model from embedded JSON and does not use the manager.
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Order
import com.alletia.scomposecomponents.components.simpleVerticalScrollbar
import kotlinx.coroutines.launch
import java.util.Calendar

class OrdersHistoricActivity : ComponentActivity() {
    /**
     * Obtained through viewModels(), so the same model instance is kept across configuration
     * changes of this activity.
     */
    private val vModel: OrdersHistoricModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The remembered list is GdpOrdersManager's own state list, so changes to it after
            // the first composition are picked up.
            val savedOrders = remember { GdpOrdersManager.orders }
            val goToCart = vModel.goToCart
            val cartAddedMessage = vModel.cartAddedMessage
            val orders = vModel.orders

            // Keep only the orders created in the model's current year
            val filtered = savedOrders.filter {
                // The creation date is formatted as a four-digit year and compared as text with
                // currentYear. An order created in year N is kept only when currentYear is exactly
                // "N", so a non-numeric currentYear filters out every order.
                it.createdDateTimeObject.toString("yyyy") == vModel.currentYear
            }

            // The model's list is cleared and refilled each time this block runs, so it mirrors
            // the filtered manager orders rather than gathering duplicates.
            orders.clear()
            orders += filtered

            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    OrdersHistoricScreen()
                }
            }

            // The dialog is not cancelable, so it can only be dismissed through its action. That
            // action clears both isError and errorMessage, so the same error is not shown again.
            if (vModel.isError) {
                vModel.errorMessage.alertDialog(
                    this@OrdersHistoricActivity,
                    cancelable = false,
                    action = {
                        vModel.isError = false
                        vModel.errorMessage = ""
                    }
                )
            }

            if (goToCart.value) {
                val intent = Intent(this, BasketActivity::class.java)
                // A negative request code makes this behave like a plain start, so no result comes
                // back to this activity through onActivityResult.
                startActivityForResult(intent, -1, null)
                // Reset right after starting the basket, so a later recomposition does not start
                // it a second time.
                goToCart.value = false
            }

            // A blank message means there is nothing to show. The text is trimmed before display,
            // and confirming the dialog runs the model's cartAddedAction.
            if (cartAddedMessage.value.isNotBlank()) {
                cartAddedMessage.value.trim().alertDialog(this, cancelable = false, action = {
                    vModel.cartAddedAction()
                })
            }
        }
    }

    /**
     * Takes no arguments and reads vModel from the enclosing activity, so it can only be composed
     * inside this activity.
     */
    @Composable
    fun OrdersHistoricScreen() {
        val loading = vModel.isLoading

        Scaffold(
            topBar = {
                GdpToolbar(
                    homeIcon = R.drawable.nav_back,
                    title = stringResource(id = R.string.orderHistory_title),
                    onHomePressed = { onBackPressed() }
                ) {
                    // The cart button comes from OrdersHistoricActivityLambdas and receives the
                    // toolbar's scope as its receiver.
                    OrdersHistoricActivityLambdas.toolbarCartButton.invoke(this)
                }
            }
        ) { padding ->
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Declared before the overlay, so inside the Box the overlay is stacked on top of
                // the content.
                OrdersHistoricContent(vModel = vModel)
                // Fades the overlay in and out as vModel.isLoading changes; the list stays
                // composed underneath it the whole time.
                AnimatedVisibility(
                    visible = loading.value,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    OrdersHistoricActivityLambdas.loadingOverlay.invoke(this)
                }
            }
        }
    }
}

/**
 * Draws the year header and the refreshable list for whatever orders vModel holds. It does not
 * filter by year itself, so callers must put already filtered orders into vModel.orders.
 */
@Composable
fun OrdersHistoricContent(
    vModel: OrdersHistoricModel
) {
    // The LazyColumn, its scrollbar and the scroll-to-top after a year change all share this one
    // list state, so the three stay in step.
    val lazyListState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // A sorted copy with the newest creation date first, rebuilt each time this runs; list items
    // index into this copy, not into vModel.orders.
    val orders = vModel.orders.sortedByDescending { it.createdDateTimeObject }
    val context = LocalContext.current

    // The header shows the selected year through a format string, and a currentYear that is not a
    // number is shown as 0.
    Column {
        // Year picker
        Text(
            text = stringResource(
                R.string.orderHistory_btn_year,
                vModel.currentYear.toIntOrNull() ?: 0
            ),
            modifier = Modifier
                .fillMaxWidth()
                .background(gdpMarineBlue)
                .clickable {
                    // Current year and the two before it
                    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                    // With calendar year N, the picker offers "N", "N-1" and "N-2" in that order,
                    // so index 0 is always the current year and earlier years are not offered.
                    val years = arrayOf(
                        currentYear.toString(),
                        (currentYear - 1).toString(),
                        (currentYear - 2).toString()
                    )

                    // Show year selector Dialog
                    AlertDialog.Builder(context)
                        .setItems(years) { _, which ->
                            val year = years[which]
                                .toIntOrNull()
                                ?: Calendar.getInstance().get(Calendar.YEAR)

                            // Set new current year
                            vModel.currentYear = years[which]

                            // Load data
                            vModel.swipeState.isRefreshing = true
                            // The chosen label always parses, so the calendar-year fallback above
                            // is only a guard. This callback does not touch vModel.orders; it
                            // scrolls to the top, resets the refresh flag and, on failure, sets
                            // the error fields that the activity's dialog reads.
                            Datamanager.getProfileOrders(year) { success ->
                                coroutineScope.launch {
                                    // Jumping to the top keeps the user from landing mid-list in a
                                    // different year's orders; the scroll suspends, so it runs in
                                    // the screen's coroutine, on the main thread that lays the list out.
                                    lazyListState.scrollToItem(0)
                                }

                                // Cleared whether the load succeeded or not, so the indicator does
                                // not keep spinning after a failure.
                                vModel.swipeState.isRefreshing = false

                                // The message is set before the flag, so by the time isError is
                                // true the text to show is already present.
                                if (!success) {
                                    vModel.errorMessage =
                                        context.getString(R.string.defaultErrorMsg)
                                    vModel.isError = true
                                }
                            }
                        }
                        .show()
                }
                .padding(vertical = 12.dp),
            textAlign = TextAlign.Center,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            color = Color.White
        )

        // Swipe refresh + lazylist
        SwipeRefresh(
            state = vModel.swipeState,
            onRefresh = {
                // Set refreshing = true
                vModel.swipeState.isRefreshing = true

                // Load data
                Datamanager.getProfileOrders(
                    vModel.currentYear.toIntOrNull()
                        ?: Calendar.getInstance().get(Calendar.YEAR)
                ) { success ->
                    // Set refreshing = false
                    vModel.swipeState.isRefreshing = false

                    // Failure is handled the same way as in the year picker. Here the year comes
                    // from currentYear, falling back to the calendar year when currentYear is not
                    // a number.
                    if (!success) {
                        vModel.errorMessage = context.getString(R.string.defaultErrorMsg)
                        vModel.isError = true
                    }
                }
            },
            modifier = Modifier.fillMaxSize(),
            indicator = { state, trigger ->
                SwipeRefreshIndicator(
                    state = state,
                    refreshTriggerDistance = trigger,
                    contentColor = gdpMarineBlue
                )
            }
        ) {
            // The empty message shows only when there are no orders and no refresh is running.
            // During a refresh with no orders, the branches below are taken instead, so the
            // message does not sit under the spinning indicator.
            if (orders.isEmpty() && !vModel.swipeState.isRefreshing) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.orderHistory_msg_empty),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Bold
                    )
                }
            } else if (GdpOrdersManager.isLoading) {
                // Reached when there are orders or a refresh is running;
                // GdpOrdersManager.isLoading then replaces the list with the loading animation.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    GdpLoadingAnimation()
                }
            } else {
                // The scrollbar modifier reads the same lazyListState as the list, so its thumb
                // follows the list's scroll position.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .simpleVerticalScrollbar(
                            state = lazyListState,
                            width = 4.dp,
                            color = gdpMarineBlue
                        ),
                    state = lazyListState
                ) {
                    // Items are addressed by position in the sorted copy with no key, so when the
                    // orders change, item slots are reused by index.
                    items(count = orders.size) { index ->
                        val order = orders[index]
                        // Each order draws itself; a repeat request passes that exact order object
                        // to the model's repeatOrder.
                        order.Draw(onClickRepeatOrder = { vModel.repeatOrder(order) })
                    }
                }
            }
        }
    }
}

/**
 * Builds the model by hand rather than through viewModels and draws only the toolbar and content.
 * The activity's dialogs, basket start and loading overlay therefore do not appear in the preview.
 */
@Preview
@Composable
fun OrdersHistoricPreview() {
    val vModel = OrdersHistoricModel().also {
        val json =
            "[{\"salesId\":\"V1356233\",\"quantity\":1,\"salesOriginId\":\"WEB\",\"createdDateTime\":\"2021-05-14T14:37:33\",\"currencyCode\":\"EUR\",\"languageId\":\"ES\",\"salesName\":\"test\",\"invoicingAddress\":\"\",\"paymMode\":\"Pago con Targeta\\nTarjeta de credito\\n\",\"deliveryName\":\"test\",\"deliveryAddress\":\"Test\\n28034 MADRID\\nEspaña\",\"salesCarrier\":\"DHL - GUIPUZCOANA\",\"salesStatus\":4,\"salesStatusTxt\":\"Cancelado\",\"orderComments\":\"\",\"orderStatus\":\"Pedido en curso\",\"urlTracking\":\"Si desea información de su pedido, por favor contacte con comercial@tienda.example\",\"sumLineDisc\":0.0,\"salesBalance\":0.0,\"endDisc\":0.0,\"sumMarkup\":0.0,\"sumTax\":0.0,\"confirmAmount\":0.0,\"markupLines\":[]},{\"salesId\":\"V1356234\",\"quantity\":1,\"salesOriginId\":\"WEB\",\"createdDateTime\":\"2021-05-14T14:39:14\",\"currencyCode\":\"EUR\",\"languageId\":\"ES\",\"salesName\":\"Test\",\"invoicingAddress\":\"\",\"paymMode\":\"Pago con Targeta\\nTarjeta de credito\\n\",\"deliveryName\":\"test\",\"deliveryAddress\":\"Test\\n28034 MADRID\\nEspaña\",\"salesCarrier\":\"DHL - GUIPUZCOANA\",\"salesStatus\":3,\"salesStatusTxt\":\"Facturado\",\"orderComments\":\"\",\"orderStatus\":\"Enviado\",\"urlTracking\":\"https://clientesparcel.dhl.es/LiveTracking/ModificarE nvio/1726725010\",\"sumLineDisc\":0.0,\"salesBalance\":20.0,\"endDisc\":0.0,\"sumMarkup\":2.95,\"sumTax\":4.82,\"confirmAmount\":27.77,\"markupLines\":[{\"title\":\"PORTES\",\"amount\":2.95}]}]"

        // Parse sample orders, falling back to an empty list on error
        val parsed: List<Order>? = if (!TextUtils.isEmpty(json)) {
            try {
                // The anonymous TypeToken subclass keeps the generic List<Order> type at run time,
                // which Gson needs in order to build Order elements instead of untyped maps.
                Gson().fromJson<List<Order>>(json, object : TypeToken<List<Order>>() {}.type)
            } catch (e: Exception) {
                // Any parse error is logged and turned into null, which the step below treats as
                // an empty list, so the preview still renders, showing the empty message.
                Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                null
            }
        } else {
            null
        }

        // Replaces the model's orders with the parsed ones. Because OrdersHistoricContent does not
        // filter by year, every parsed order is shown whatever currentYear holds.
        it.orders.apply {
            clear()
            addAll(parsed ?: emptyList())
        }
    }

    Surface(color = Color.White) {
        Column {
            // Toolbar
            GdpToolbar(
                homeIcon = R.drawable.nav_back,
                title = stringResource(id = R.string.orderHistory_title),
                onHomePressed = {}
            ) { OrdersHistoricActivityLambdas.previewToolbarCartButton.invoke(this) }

            // Rendered with the hand-built model, so the header shows whatever currentYear the
            // model starts with.
            OrdersHistoricContent(vModel = vModel)
        }
    }

}
