/*
 * Holds one shopping-cart line and renders it with Jetpack Compose as a card that shows the item's
 * name, prices, first image and a quantity stepper, plus a full-screen pager over all of its
 * images. A quantity change from the minus button, the plus button or the keyboard is written into
 * salesQty, mirrored into the remembered editingText state and then passed out through updateQty;
 * the delete button sends 0.0 through the same callback. The stepper's limits come from
 * GdpProductHelper.getProductQuantities(itemId) as two observed states, and in inspection mode
 * they are replaced by states that hold null. The companion exposes small read and write helpers
 * for MutableState holders of the kinds the stepper uses.
 */
package com.alletia.gdp.model

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.gdpGrey
import com.alletia.gdp.activities.ui.theme.gdpIceBlue
import com.alletia.gdp.activities.ui.theme.gdpLightNavy
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.activities.ui.theme.gdpSicklyGreen
import com.alletia.gdp.activities.ui.theme.gdpVeryLightGrey
import com.alletia.gdp.objects.GdpProductHelper
import com.alletia.gdp.objects.ProductQuantities
import com.alletia.gdp.objects.getCurrency
import com.alletia.scomposecomponents.components.SHorizontalImagePager
import com.alletia.scomposecomponents.components.SUrlImage
import com.alletia.skotlinextensions.toCurrency
import com.google.accompanist.pager.ExperimentalPagerApi
import kotlin.math.roundToInt

/**
 * Every field is a var, and Draw assigns salesQty in place, so the quantity lives on this object.
 * salesQty is a plain property, not Compose snapshot state, so assigning it does not by itself
 * trigger recomposition.
 */
data class CartItem(
    var itemId: String,
    var itemName: String,
    var imagesURL: List<String>,
    var salesQty: Double,
    var grossAmount: Double,
    var linePercent: Double,
    var price: Double,
    var retailUnitId: String,
    var salesPrice: Double,
    var isSample: Int,
    var whatAreYouBuying: String
) {

    /**
     * index and total only choose the outer padding, currency is passed to getCurrency for both
     * price texts, and onImageClicked fires on a tap of the thumbnail. updateQty receives the new
     * quantity after each stepper or keyboard change, and 0.0 from the delete button.
     */
    @Composable
    fun Draw(
        index: Int? = null,
        total: Int? = null,
        currency: String = "EUR",
        onImageClicked: () -> Unit = {},
        updateQty: (Double) -> Unit
    ) {
        // In an IDE preview, GdpProductHelper is not called and both limits are null. As a result
        // the stepper buttons draw at half alpha and the minus button does nothing.
        val prodQty = if (LocalInspectionMode.current) {
            ProductQuantities(mutableStateOf(null), mutableStateOf(null))
        } else {
            GdpProductHelper.getProductQuantities(itemId)
        }

        // Delegating with "by" reads the states here, so this composable recomposes when the
        // helper later fills in or changes either limit.
        val lowestQty by prodQty.lowestQty
        val multipleQty by prodQty.multipleQty

        val isFirst = index == 0
        // isLast holds only when total is given and the item's position plus one equals it. For
        // example, index 2 with total 3 gives 3 == 3, so it is true; a null index counts as 0, so
        // total 1 also makes it true; a null total makes it false.
        val isLast = total?.let { (index ?: 0) + 1 == it } ?: false

        val context = LocalContext.current
        val fm = LocalFocusManager.current

        // remember has no key, so the text is seeded from salesQty only the first time this item
        // enters composition. After that it changes only through the stepper, the keyboard action
        // or typing. roundToInt rounds half up, so 2.5 shows as "3".
        var editingText by remember { mutableStateOf("${salesQty.roundToInt()}") }

        // The first card gets a taller top margin and the last card a taller bottom margin, which
        // spaces the list ends apart from the fixed 2.dp and 6.dp gaps between cards. A tap
        // anywhere on the card runs the handler returned by CartItemOpenProductDetail(context,
        // this item).
        Card(
            modifier = Modifier
                .padding(
                    start = 16.dp,
                    top = if (isFirst) 18.dp else 2.dp,
                    end = 16.dp,
                    bottom = if (isLast) 22.dp else 6.dp
                )
                .fillMaxWidth()
                .clickable(onClick = CartItemOpenProductDetail(context, this@CartItem)),
            shape = RectangleShape,
            elevation = 4.dp
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = itemName,
                        modifier = Modifier.weight(1f),
                        color = gdpMarineBlue,
                        fontSize = 16.sp
                    )
                    // Deleting is expressed as a quantity of 0.0 through updateQty, so the caller
                    // tells a removal apart from other changes by that value. The local salesQty
                    // and editingText are not touched here.
                    IconButton(
                        onClick = {
                            updateQty.invoke(0.0)
                        },
                        modifier = Modifier.padding(start = 6.dp)
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_garbage), contentDescription = null,
                            tint = gdpGrey,
                            modifier = Modifier
                                .height(24.dp)
                        )
                    }
                }
                Row(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier) {
                        // The badge only appears for a positive percentage, and the text is
                        // rounded, so 12.6 shows as "13%". The asymmetric padding sets the text's
                        // position over the image behind it.
                        if (linePercent > 0) {
                            Box(contentAlignment = Alignment.Center) {
                                Image(
                                    painter = painterResource(id = R.drawable.fons_descompte),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .width(45.dp)
                                        .height(28.dp)
                                )
                                Text(
                                    text = "${linePercent.roundToInt()}%",
                                    modifier = Modifier.padding(
                                        start = 4.dp, end = 12.dp, top = 0.dp, bottom = 2.dp
                                    ),
                                    color = Color.White,
                                    fontSize = 12.sp
                                )

                            }
                        }
                        // Image
                        SUrlImage(
                            url = imagesURL.firstOrNull().orEmpty(),
                            modifier = Modifier
                                .width(90.dp)
                                .height(120.dp)
                                .clickable { onImageClicked.invoke() },
                            contentDescription = itemName,
                            placeholder = R.drawable.placeholder_product,
                        )
                        Text(
                            text = retailUnitId,
                            modifier = Modifier
                                .padding(top = 8.dp),
                            fontWeight = FontWeight.Bold,
                            fontSize = 12.sp
                        )
                        Spacer(Modifier.height(8.dp))
                    }
                    Column(
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .fillMaxWidth()
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(
                                text = stringResource(id = R.string.product_code),
                                color = gdpGrey,
                            )
                            Text(
                                text = "$itemId",
                                modifier = Modifier.padding(start = 4.dp),
                                color = gdpMarineBlue,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        Row(
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .background(gdpIceBlue, RectangleShape)
                                .padding(start = 8.dp, end = 8.dp, top = 6.dp, bottom = 6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = stringResource(id = R.string.product_total),
                                modifier = Modifier.weight(1f),
                                color = gdpMarineBlue,
                                fontWeight = FontWeight.Bold
                            )

                            // When the paid price differs from grossAmount, the gross value is
                            // shown struck through before the price. For example, price 8.0 with
                            // grossAmount 10.0 shows 10.0 crossed out, then 8.0. When the two are
                            // equal, only the price is shown.
                            if (price != grossAmount) {
                                Text(
                                    text = grossAmount.toCurrency(getCurrency(currency)),
                                    modifier = Modifier
                                        .padding(end = 4.dp),
                                    color = gdpMarineBlue,
                                    fontSize = 12.sp,
                                    style = TextStyle(textDecoration = TextDecoration.LineThrough)
                                )
                            }

                            Text(
                                text = price.toCurrency(getCurrency(currency)),
                                color = gdpMarineBlue,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.End
                            )
                        }
                        Row(
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .fillMaxWidth()
                                .background(gdpVeryLightGrey, RectangleShape)
                                .padding(start = 8.dp, end = 8.dp, top = 6.dp, bottom = 6.dp)
                        ) {
                            // The per-unit figure passed to the string resource is the line price
                            // divided by the quantity. For example, price 12.0 with salesQty 4
                            // gives 3.0.
                            Text(
                                text = stringResource(
                                    R.string.product_price_unit,
                                    price / salesQty.toFloat()
                                ),
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(end = 12.dp),
                                color = gdpLightNavy,
                                fontSize = 16.sp
                            )
                            // The narrow 1.dp spacer with a background draws a vertical divider
                            // between the unit price and the tax label. Its vertical padding
                            // shortens the coloured part inside the 22.dp height.
                            Spacer(
                                modifier = Modifier
                                    .width(1.dp)
                                    .height(22.dp)
                                    .padding(
                                        top = 4.dp,
                                        bottom = 4.dp
                                    )
                                    .background(gdpLightNavy)
                            )
                            Spacer(Modifier.width(12.dp))
                            Text(
                                text = stringResource(id = R.string.productCell_lbl_tax),
                                modifier = Modifier
                                    .weight(1f),
                                color = gdpLightNavy,
                                fontSize = 14.sp
                            )
                        }
                        Row(
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .fillMaxWidth()
                                .background(gdpVeryLightGrey, RectangleShape)
                                .padding(start = 8.dp, end = 8.dp, top = 6.dp, bottom = 6.dp)
                        ) {
                            Text(
                                text = whatAreYouBuying,
                                modifier = Modifier
                                    .fillMaxWidth(),
                                color = gdpLightNavy,
                                fontSize = 14.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
                Row(
                    modifier = Modifier
                        .height(30.dp)
                        .border(1.dp, gdpMarineBlue)
                        .background(color = Color.White),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both stepper buttons draw at half opacity while lowestQty is null. That is
                    // the case before the helper has supplied a minimum, and always in inspection
                    // mode.
                    Row(
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(30.dp)
                            .background(gdpVeryLightGrey)
                            .alpha(if (lowestQty == null) .5f else 1f)
                            .clickable {
                                // A decrement is applied only when a minimum is known and the
                                // result stays at or above it; otherwise the tap does nothing. For
                                // example, with salesQty 12, step 6 and minimum 6, the result 6 >=
                                // 6 is allowed, and the next tap would give 0 < 6 and is refused.
                                // A null multipleQty makes the step 0, so the quantity stays the
                                // same but updateQty still fires.
                                if (lowestQty != null) {
                                    if (salesQty - (multipleQty ?: 0) >= lowestQty!!) {
                                        // The order matters: salesQty changes first, so the text,
                                        // the callback and later taps all see the new value.
                                        // Clearing focus drops any edit that is still in progress
                                        // in the text field.
                                        salesQty -= (multipleQty ?: 0)
                                        editingText = "${salesQty.roundToInt()}"
                                        updateQty.invoke(salesQty)
                                        fm.clearFocus()
                                    }
                                }
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "-",
                            modifier = Modifier
                                .fillMaxWidth(),
                            color = gdpMarineBlue,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                    }
                    Spacer(
                        modifier = Modifier
                            .width(1.dp)
                            .fillMaxHeight()
                            .background(gdpMarineBlue)
                    )
                    Box(
                        modifier = Modifier.fillMaxHeight(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Typing only updates editingText. salesQty and updateQty change only when
                        // the IME Done action fires, so a value typed and left without pressing
                        // Done never reaches the caller.
                        BasicTextField(
                            value = editingText,
                            onValueChange = {
                                editingText = it
                            },
                            modifier = Modifier
                                .width(60.dp)
                                .padding(horizontal = 4.dp),
                            textStyle = LocalTextStyle.current.copy(
                                fontSize = 12.sp,
                                textAlign = TextAlign.Center
                            ),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions {
                                // Commas and dots are stripped before parsing rather than treated
                                // as decimal marks. For example, "1.250" becomes 1250 and "2,5"
                                // becomes 25.
                                val newQty =
                                    editingText.replace(",", "").replace(".", "").toIntOrNull()
                                // A parsed negative number is clamped to 0.0. For example, "-3"
                                // sets salesQty to 0.0 and updateQty receives 0.0. In this branch
                                // editingText keeps what was typed and focus is not cleared.
                                newQty?.let { qty ->
                                    salesQty = if (qty < 0) 0.0 else qty.toDouble()
                                    updateQty.invoke(salesQty)
                                } ?: run {
                                    editingText = "${salesQty.roundToInt()}"
                                    fm.clearFocus()
                                }
                            },
                            singleLine = true,
                            maxLines = 1
                        )
                    }
                    Spacer(
                        modifier = Modifier
                            .width(1.dp)
                            .fillMaxHeight()
                            .background(gdpMarineBlue)
                    )
                    Row(
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(30.dp)
                            .background(gdpVeryLightGrey)
                            .alpha(if (lowestQty == null) .5f else 1f)
                            .clickable {
                                // The increment only requires the result to be positive. lowestQty
                                // is not checked here, so the plus button works even while it is
                                // drawn dimmed. With a null step the sum equals salesQty, so for a
                                // positive quantity the callback fires with the same value.
                                if (salesQty + (multipleQty ?: 0) > 0) {
                                    salesQty += (multipleQty ?: 0)
                                    editingText = "${salesQty.roundToInt()}"
                                    updateQty.invoke(salesQty)
                                    fm.clearFocus()
                                }
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "+",
                            modifier = Modifier
                                .fillMaxWidth(),
                            color = gdpMarineBlue,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }

    /**
     * Shows every image in imagesURL in a zoomable horizontal pager that opens at page, on a black
     * full-screen background. The close icon runs close when tapped.
     */
    @OptIn(ExperimentalPagerApi::class)
    @Composable
    fun DrawImagePager(page: Int = 0, close: () -> Unit) {
        Box(modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            SHorizontalImagePager(
                modifier = Modifier.fillMaxSize(),
                selectedColor = gdpSicklyGreen,
                unselectedColor = gdpMarineBlue,
                imageUrlList = imagesURL,
                defaultSelectedIndex = page,
                zoomable = true,
            )
            // This Box comes after the pager inside the outer Box, so it is drawn on top and its
            // close icon stays tappable in the top-start corner over the images.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                val context = LocalContext.current
                Image(
                    painter = painterResource(R.drawable.close), contentDescription = context.getString(
                        R.string.close),
                    modifier = Modifier
                        .size(48.dp)
                        .clickable { close.invoke() },
                    contentScale = ContentScale.Inside
                )
            }
        }
    }

    /**
     * Each helper touches only the value of the MutableState it is given. The state object stays
     * owned by the caller that created it.
     */
    companion object {
        // Read and write the Draw stepper's remembered states for the helper classes beside it.
        internal fun readLowestQty(lowestQty: MutableState<Int?>): Int? = lowestQty.value
        internal fun readMultipleQty(multipleQty: MutableState<Int?>): Int? = multipleQty.value
        internal fun readEditingText(editingText: MutableState<String>): String = editingText.value
        /**
         * Assigning value on a Compose MutableState notifies readers of that state, so a
         * composable that shows this text recomposes with the new value.
         */
        internal fun writeEditingText(editingText: MutableState<String>, value: String) {
            editingText.value = value
        }
    }
}
