/*
 * Models an order and its extra charges, and defines HistoryRow, the card used by both the order
 * and the invoice history. Order parses createdDateTime on each read of createdDateTimeObject and
 * passes salesId and that date to HistoryRow. HistoryRow draws the header and makes the whole card
 * tappable; a tap starts OrderDetailActivity with the sales id. Inside the card, the order adds
 * its status, its confirmed total in its own currency, and a reorder button whose tap goes to
 * onClickRepeatOrder instead. A preview draws a sample order on white.
 */
package com.alletia.gdp.model

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.R
import com.alletia.gdp.activities.orders.OrderDetailActivity
import com.alletia.gdp.activities.ui.theme.GdpLightGrey
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.activities.ui.theme.GdpSicklyGreen
import com.alletia.gdp.activities.ui.theme.GdpVeryLightGrey
import com.alletia.gdp.objects.KEY_ORDER_SALES_ID
import com.alletia.gdp.objects.getCurrency
import com.alletia.skotlinextensions.toCurrency
import com.alletia.skotlinextensions.toDate
import com.alletia.skotlinextensions.toString
import java.util.Date

/**
 * An order as ws_get_profile_orders and ws_get_profile_order send it. The property names are the
 * JSON keys. Every field has a default, so Gson (previews) and Moshi both accept omitted keys.
 */
data class Order(
    var salesId: String = "",
    var quantity: Int = 0,
    var salesOriginId: String = "",
    var createdDateTime: String = "",
    var currencyCode: String = "",
    var languageId: String = "",
    var salesName: String = "",
    var invoicingAddress: String = "",
    var paymMode: String = "",
    var deliveryName: String = "",
    var deliveryAddress: String = "",
    var salesCarrier: String = "",
    var salesStatus: Int = 0,
    var salesStatusTxt: String = "",
    var orderComments: String = "",
    var orderStatus: String = "",
    var urlTracking: String = "",
    var sumLineDisc: Double = 0.0,
    var salesBalance: Double = 0.0,
    var endDisc: Double = 0.0,
    var sumMarkup: Double = 0.0,
    var sumTax: Double = 0.0,
    var confirmAmount: Double = 0.0,
    var markupLines: List<OrderMarkupLine>? = null,
    var items: List<OrderProduct>? = null,
) {

    /**
     * createdDateTime comes as "yyyy-MM-ddTHH:mm:ss"; an unreadable date gives the epoch, so
     * sorting and the latest order still work.
     */
    fun getCreatedDateTimeObject(): Date {
        // The quoted 'T' is matched literally between the date part and the time part.
        return createdDateTime.toDate("yyyy-MM-dd'T'HH:mm:ss") ?: Date(0)
    }

    val createdDateTimeObject: Date
        /**
         * Renamed for the JVM because the default getter name, getCreatedDateTimeObject, is taken
         * by the function above; every read parses the string again.
         */
        @JvmName("createdDateTimeObject") get() = getCreatedDateTimeObject()

    /**
     * One row of the order history: number, date, status and total. Tapping the row opens the
     * order's detail ("orderSalesId"); the repeat button hands the order to onClickRepeatOrder.
     */
    @Composable
    fun Draw(onClickRepeatOrder: () -> Unit = {}) {
        // Read here because CompositionLocals are only available during composition, while the
        // click lambda runs later.
        val context = LocalContext.current
        // Looked up once per composition and reused for the total below.
        val currency = getCurrency(currencyCode)
        HistoryRow(salesId, createdDateTimeObject, onClick = {
            context.startActivity(Intent(context, OrderDetailActivity::class.java).apply {
                putExtra(KEY_ORDER_SALES_ID, salesId)
            })
        }) {
            Text(text = orderStatus, color = GdpMarineBlue)
            Spacer(modifier = Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the total all the width the button leaves, which pushes the
                // button to the right edge.
                Text(
                    text = "${stringResource(id = R.string.profile_lbl_total)}: ${confirmAmount.toCurrency(currency)}",
                    modifier = Modifier.weight(1f),
                    color = GdpMarineBlue,
                    fontWeight = FontWeight.Bold
                )
                // background comes before clickable and padding comes after, so the whole coloured
                // area, padding included, is the tap target. As the innermost clickable it takes
                // the tap instead of the card, so reordering does not also open the detail screen.
                Text(
                    text = stringResource(id = R.string.orderDetail_btn_reorder),
                    modifier = Modifier
                        .background(GdpMarineBlue)
                        .clickable { onClickRepeatOrder() }
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    color = GdpSicklyGreen,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }

}

/**
 * The card of a history row (orders, invoices): its number and date on top, [content] below; a tap runs [onClick].
 */
@Composable
internal fun HistoryRow(number: String, date: Date, onClick: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Modifier order matters here. The first padding is an outer margin lying outside the border
    // and the tap area, so taps on it do nothing. The last padding is inner spacing inside them.
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .fillMaxWidth()
            .border(1.dp, GdpLightGrey)
            .background(GdpVeryLightGrey)
            .clickable(onClick = onClick)
            .padding(16.dp, 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weighted children are measured after the others, so the date keeps its full width
            // and the number gets whatever remains.
            Text(
                text = number,
                modifier = Modifier.weight(1f),
                color = GdpMarineBlue,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold
            )
            // An unparseable date string arrives here as the epoch and is shown as that day.
            Text(
                text = date.toString("dd/MM/yyyy"),
                color = GdpMarineBlue,
                fontSize = 12.sp
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        // content runs in this ColumnScope, so each caller's rows stack below the header and the
        // spacer.
        content()
    }
}

/**
 * One extra charge of an order (e.g. shipping), as sent in markupLines.
 */
data class OrderMarkupLine(
    var title: String = "",
    var amount: Double = 0.0,
)

/**
 * Renders OrderLambdas.sampleOrder inside a white Surface for the IDE preview pane.
 */
@Preview(showBackground = true, name = "Order Preview")
@Composable
fun OrderPreview() {
    Surface(
        color = Color.White,
    ) {
        OrderLambdas.sampleOrder()
    }
}
