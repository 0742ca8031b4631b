/*
 * Shows the shopping cart screen with Compose. The activity hosts a themed surface holding the
 * cart screen and a full-screen image pager overlay, and it also reacts to the view model's error
 * message and closing flag. BasketScreen creates one scroll state that the toolbar (for elevation)
 * and the content share, and it uses that state to decide whether the floating complete-order card
 * shows. BasketContent chooses between a loading animation, an empty-cart picture and
 * FullBasketContent, which lists the items, the summary rows and the order button. Each
 * composition pass copies the remembered cart into the view model, and every resume after the
 * first one refreshes the cart.
 */
package com.alletia.gdp.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.objects.GdpBasketPreferences
import com.alletia.skotlinextensions.positive
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.sp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.activities.orders.CompleteOrderActivity
import com.alletia.gdp.activities.ui.theme.GdpIceBlue
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.activities.ui.theme.GdpSicklyGreen
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.model.CartItem
import com.alletia.gdp.model.CartTable
import com.alletia.gdp.model.isEmpty
import com.alletia.gdp.objects.getCurrency
import com.alletia.scomposecomponents.components.FontSizeRange
import com.alletia.scomposecomponents.components.SAutoSizeText
import com.alletia.skotlinextensions.background
import com.alletia.skotlinextensions.round
import com.alletia.skotlinextensions.toCurrency
import kotlinx.coroutines.CoroutineScope
import kotlin.math.roundToInt

/**
 * Holds no UI state of its own apart from the first-open flag. Everything the screen draws is read
 * from BasketModel during composition.
 */
class BasketActivity : ComponentActivity() {

    /**
     * Obtained through viewModels(), so the same instance is returned for this activity across
     * configuration changes.
     */
    private val vModel: BasketModel by viewModels()
    /**
     * Starts true so that the first onResume, which directly follows onCreate, skips the refresh.
     * Every later resume, for example coming back from the order screen, refreshes the cart.
     */
    private var firstOpen: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // Captured before the UI is built and checked at the end of this content block. When
            // its value is true, the activity finishes.
            val closing = vModel.isClosing
            val rememberCartTable = GdpBasketPreferences.getRememberCartTable()
            // On every pass of this content, the remembered cart value is copied into the view
            // model and replaces whatever cartTable held before.
            vModel.cartTable = rememberCartTable.value

            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background)
                {
                    Box(modifier = Modifier.fillMaxSize()) {

                        // Drawn first in the Box, so the image overlay declared after it is drawn
                        // on top of it.
                        BasketScreen()

                        // The overlay is visible only while openedImageCarousel is non-null. The
                        // pager's close callback sets it back to null, which fades the overlay
                        // out.
                        AnimatedVisibility(
                            visible = vModel.openedImageCarousel != null,
                            enter = fadeIn(),
                            exit = fadeOut(),
                            content = {
                                Box(Modifier.fillMaxSize().background(Color.Black)) {
                                    // Read once into a local, so the null check and the
                                    // DrawImagePager call use the same value.
                                    val openedImageCarousel = vModel.openedImageCarousel
                                    openedImageCarousel?.let {
                                        it.DrawImagePager(close = {
                                            vModel.openedImageCarousel = null
                                        })
                                    }
                                }
                            })
                    }
                }
            }


            // Runs on each pass of this content while errorMessage is non-empty. The dialog cannot
            // be cancelled, and its OK button clears the message, so the condition is false on the
            // next pass.
            if (vModel.errorMessage.isNotEmpty()) {
                AlertDialog.Builder(this)
                    .setMessage(vModel.errorMessage)
                    .setCancelable(false)
                    .positive(R.string.BOK) {
                        vModel.errorMessage = ""
                    }
                    .show()
            }

            // Only an exact true finishes the activity. A value of false or null keeps the screen
            // open.
            if (closing.value == true) finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (firstOpen) {
            firstOpen = false
        } else {
            // Called with true here, whereas the pull-to-refresh handler calls refreshCart with
            // its default argument.
            vModel.refreshCart(true)
        }
    }

    /**
     * Stacks a Scaffold (toolbar plus content) under a loading overlay. The toolbar and content
     * receive the same scroll state, so the toolbar's elevation follows the content's scrolling.
     */
    @Composable
    fun BasketScreen() {
        val state = rememberScrollState()
        val density = LocalDensity.current
        // Worked example at density 2.75, where 100dp is 275px: with maxValue 2000 and value 1500,
        // 500 px remain, 500 > 275, and the floating card shows. With value 1800 only 200 px
        // remain, so it hides because the inline button is close to view. If the content fits
        // without scrolling, maxValue is 0 and the card stays hidden.
        vModel.shouldShowCompleteButtonCard =
            (state.maxValue - state.value) > with(density) { 100.dp.toPx() } // Show when there is more than 100dp left to scroll

        Box(modifier = Modifier.fillMaxSize()) {
            Scaffold(topBar = {
                BasketToolbar(vModel, state, onHomePressed = { onBackPressed() })
            }) {
                BasketContent(vModel, state)
            }

            // Driven by isLoadingOverlay, which is separate from isLoading. This overlay covers
            // the whole screen, while isLoading swaps the content area for a loading animation.
            AnimatedVisibility(
                visible = vModel.isLoadingOverlay,
                enter = fadeIn(),
                exit = fadeOut(),
                content = BasketActivityLambdas.loadingOverlay,
            )
        }
    }
}

/**
 * Builds the cart toolbar with a back icon and title, passing the scroll state on for elevation.
 * The delete action appears only when the cart is not loading and the cart table is not empty.
 */
@Composable
fun BasketToolbar(
    viewModel: BasketModel,
    scrollState: ScrollState,
    onHomePressed: () -> Unit,
) {
    val context = LocalContext.current
    GdpToolbar(
        homeIcon = R.drawable.nav_back,
        title = stringResource(id = R.string.cart_title),
        elevationScrollState = scrollState,
        onHomePressed = onHomePressed,
        actions = {
            if (!viewModel.isLoading && viewModel.cartTable.isEmpty().not()) {
                // BasketToolbarDeleteDialog(context, viewModel) is evaluated at this point, and
                // its result is used as the button's click handler.
                IconButton(onClick = BasketToolbarDeleteDialog(context, viewModel)) {
                    Icon(imageVector = Icons.Default.Delete, contentDescription = null)
                }
            }
        }
    )
}

/**
 * Chooses one of three bodies: a centred loading animation while isLoading is set, an empty-cart
 * picture when the quantity is zero, or the full cart otherwise.
 */
@Composable
fun BasketContent(
    viewModel: BasketModel,
    scrollState: ScrollState,
) {
    val context = LocalContext.current

    if (viewModel.isLoading) {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            GdpLoadingAnimation()
        }
    } else {
        // A null cart table and a cartQty of 0 both lead here through the ?: 0 default. For
        // example, a null cartTable gives 0, so the empty view is shown.
        if ((viewModel.cartTable?.cartQty ?: 0) == 0) {
            // Reset the scroll position when the cart is empty
            background(remember<suspend CoroutineScope.() -> Unit>(scrollState) {
                { scrollState.scrollTo(0) }
            })
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The same empty-cart string serves as the image's content description and as the
                // visible label below it.
                Image(
                    painter = painterResource(id = R.drawable.cistella_buit),
                    contentDescription = context.getString(R.string.cart_lbl_emptyCart)
                )
                Text(
                    text = context.getString(R.string.cart_lbl_emptyCart),
                    modifier = Modifier.padding(top = 16.dp),
                    color = GdpMarineBlue,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        } else {
            FullBasketContent(
                viewModel,
                scrollState
            )
        }
    }
}

/**
 * The Box aligns its children bottom-centre, so the floating complete-order card sits over the
 * bottom edge of the refreshable, scrolling list.
 */
@Composable
fun FullBasketContent(
    viewModel: BasketModel,
    scrollState: ScrollState
) {
    Box(contentAlignment = Alignment.BottomCenter) {
        SwipeRefresh(
            state = viewModel.swipeRefreshState,
            onRefresh = remember(viewModel) { {
                viewModel.refreshCart()
            } },
            modifier = Modifier
                .fillMaxSize(),
        ) {
            // Nothing is drawn inside the refresh area when cartTable is null.
            viewModel.cartTable?.let { cart ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(scrollState)
                ) {
                    Text(
                        text = stringResource(id = R.string.cart_lbl_titleProducts),
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(GdpMarineBlue)
                            .padding(vertical = 6.dp),
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )

                    val cartList = cart.cartList
                    // Each item receives its index and this total count. The count is 0 when
                    // cartList is null, although forEachIndexed then draws nothing.
                    val listSize = cartList?.size ?: 0

                    cartList?.forEachIndexed { index, cartItem ->
                        cartItem.Draw(
                            index,
                            listSize,
                            onImageClicked = BasketItemOpenImageAction(viewModel, cartItem),
                            updateQty = BasketItemQuantityChange(viewModel, cartItem)
                        )
                    }

                    Spacer(modifier = Modifier.height(12.dp))

                    Text(
                        text = stringResource(id = R.string.cart_lbl_titleResume),
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(GdpMarineBlue)
                            .padding(vertical = 6.dp),
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(modifier = Modifier.height(12.dp))

                    // The free-delivery banner shows only for a positive gap. For example, a null
                    // gap, 0.0 or any negative value hides it.
                    if (cart.freeShippingAmountGap != null && (cart.freeShippingAmountGap ?: 0.0) > 0) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp)
                                .background(GdpSicklyGreen)
                                .padding(horizontal = 8.dp, vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Image(painter = painterResource(id = R.drawable.info), contentDescription = null)
                            Text(
                                text = stringResource(
                                    id = R.string.cart_lbl_freeDelivery,
                                    cart.freeShippingAmountGap?.toCurrency(getCurrency("EUR")) ?: "-"
                                ),
                                modifier = Modifier.padding(start = 8.dp),
                                color = GdpMarineBlue,
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(12.dp))

                    // round(2) from the extension library turns weight and volume into strings
                    // with two decimals, because BasketResumRow takes a String value.
                    BasketResumRow(label = stringResource(id = R.string.cart_lbl_estimateWeight), value = cart.totalWeight.round(2))
                    BasketResumRow(label = stringResource(id = R.string.cart_lbl_estimateVolume), value = cart.totalVolume.round(2))
                    Spacer(modifier = Modifier.height(12.dp))
                    // Every money amount on this screen is formatted with the EUR currency from
                    // getCurrency.
                    BasketResumRow(label = stringResource(id = R.string.cart_lbl_shippingCosts), value = cart.totalMarkup.toCurrency(getCurrency("EUR")))
                    Spacer(modifier = Modifier.height(12.dp))
                    BasketResumRow(label = stringResource(id = R.string.cart_lbl_subTotal), value = cart.totalBalance.toCurrency(getCurrency("EUR")))

                    // The discount row and its percentage appear only when endDisc is positive.
                    if (cart.endDisc > 0) {
                        // Worked example: endDisc 5.0 and totalBalance 47.7 give 500 / 47.7 ≈
                        // 10.48, which roundToInt turns into 10 and the row shows as "(10%)".
                        val discountPercentage = ((100 * cart.endDisc) / cart.totalBalance).roundToInt()
                        BasketResumRow(label = stringResource(id = R.string.cart_lbl_totalDiscount) + " (${discountPercentage}%)", value = cart.endDisc.toCurrency(getCurrency("EUR")), backgroundColor = GdpSicklyGreen)
                    }

                    BasketResumRow(label = stringResource(id = R.string.iva), value = cart.totalTaxAmount.toCurrency(getCurrency("EUR")))
                    Spacer(modifier = Modifier.height(6.dp))
                    // isTotal makes this row larger and bold, setting the grand total apart from
                    // the rows above.
                    BasketResumRow(label = stringResource(id = R.string.cart_lbl_totalOrder), value = cart.totalInvoice.toCurrency(getCurrency("EUR")), isTotal = true)
                    Spacer(modifier = Modifier.height(12.dp))

                    // A 1dp-high spacer with a background acts as a full-width divider line.
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(GdpMarineBlue)
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    // The inline button at the end of the scrolling column. The floating card
                    // below repeats it while more than 100dp of scrolling remain.
                    BasketCompleteButton(viewModel = viewModel)

                    Spacer(modifier = Modifier.height(12.dp))
                }
            }
        }
        // Visibility comes from shouldShowCompleteButtonCard, which BasketScreen sets. The card
        // slides in and out over 500 ms using the offsets in BasketCompleteCardSlideInOffset and
        // BasketCompleteCardSlideOutOffset.
        AnimatedVisibility(
            visible = viewModel.shouldShowCompleteButtonCard,
            enter = slideIn(animationSpec = tween(durationMillis = 500), initialOffset = BasketCompleteCardSlideInOffset),
            exit = slideOut(animationSpec = tween(durationMillis = 500), targetOffset = BasketCompleteCardSlideOutOffset)
        ) {
            Card(
                modifier = Modifier
                    .padding(horizontal = 6.dp, vertical = 4.dp)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(4.dp),
                backgroundColor = Color.White,
                elevation = 24.dp
            ) {
                BasketCompleteButtonBox(viewModel)
            }
        }
    }
}

/**
 * Draws nothing when cartTable is null. Otherwise it shows two equal-width halves, 52dp high: the
 * order total on the left and the make-order action on the right.
 */
@Composable
fun BasketCompleteButton(viewModel: BasketModel) {

    viewModel.cartTable?.let { cartTable ->
        val context = LocalContext.current

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1F) on both columns splits the row evenly around the 4dp spacer.
            Column(
                modifier = Modifier
                    .weight(1F)
                    .fillMaxHeight()
                    .background(GdpIceBlue)
                    .padding(6.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(id = R.string.profile_lbl_total),
                    color = GdpMarineBlue,
                    fontSize = 12.sp
                )
                Text(
                    text = cartTable.totalInvoice.toCurrency(getCurrency("EUR")),
                    color = GdpMarineBlue,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(modifier = Modifier.width(4.dp))

            // clickable comes after padding in the chain, so only the area inside the 6dp padding
            // reacts to taps, while the blue background fills the whole half.
            Column(
                modifier = Modifier
                    .weight(1F)
                    .fillMaxHeight()
                    .background(GdpMarineBlue)
                    .padding(6.dp)
                    .clickable(onClick = {
                        context.startActivity(
                            Intent(context, CompleteOrderActivity::class.java).apply(BasketCompleteOrderIntentNoExtras),
                            null
                        )
                    }),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The label's font size adapts between 10sp and 16sp so the text fits the
                // half-width column.
                SAutoSizeText(
                    text = stringResource(id = R.string.cart_btn_makeOrder),
                    fontSizeRange = FontSizeRange(
                        min = 10.sp,
                        max = 16.sp
                    ),
                    color = GdpSicklyGreen,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * Shows one summary line: the label takes the remaining width through weight, and the value sits
 * at the end with a 6dp gap before it.
 */
@Composable
fun BasketResumRow(label: String, value: String, isTotal: Boolean = false, backgroundColor: Color = Color.Transparent) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .background(backgroundColor)
            .padding(horizontal = 4.dp, vertical = 2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            modifier = Modifier
                .weight(1F),
            color = GdpMarineBlue,
            fontSize = if (isTotal) 16.sp else 14.sp,
            fontWeight = if (isTotal) FontWeight.Bold else null,
        )
        Text(
            text = value,
            modifier = Modifier.padding(start = 6.dp),
            color = GdpMarineBlue,
            fontSize = if (isTotal) 16.sp else 14.sp,
            fontWeight = if (isTotal) FontWeight.Bold else null,
        )
    }
}

/**
 * Design-time preview that builds a standalone BasketModel with a cart parsed from a JSON sample
 * and a fixed CartTable.
 */
@Preview
@Composable
fun BasketPreview() {
    val basketModel = BasketModel()
    val basketMockResponse = "[{\"itemId\":\"105.36\",\"itemName\":\"BANDEJAS LUJO OCTOGONALES  24,5x34,5 CM PLATEADO PET (5 UNID.)\",\"imagesURL\":[\"https://images.store.example/AppGdpWebSvc/ImgHandler.ashx?itemId=105.36&categoryId=IMG-MAIN&width=400&height=400\",\"https://images.store.example/AppGdpWebSvc/ImgHandler.ashx?itemId=105.36&categoryId=IMG-01&width=400&height=400\",\"https://images.store.example/AppGdpWebSvc/ImgHandler.ashx?itemId=105.36&categoryId=IMG-02&width=400&height=400\"],\"salesQty\":3.0,\"grossAmount\":22.5,\"linePercent\":0.0,\"price\":22.5,\"retailUnitId\":\"PAQ.\",\"salesPrice\":7.5,\"isSample\":0,\"whatAreYouBuying\":\"Está comprando 3 PAQ. x 5 unidades. \"}]"
    var cartList: List<CartItem>? = null
    // If parsing throws, the error is logged and cartList stays null, so the preview still renders
    // with no item rows.
    if (!TextUtils.isEmpty(basketMockResponse)) {
        try {
            // The anonymous TypeToken subclass carries the generic List<CartItem> type, so Gson
            // can build CartItem objects instead of plain maps.
            cartList = Gson().fromJson(basketMockResponse, object : TypeToken<List<CartItem>>() {}.type)
        } catch (e: Exception) {
            Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
        }
    }
    // Passes the parsed list into a CartTable built with fixed positional values, giving the
    // summary rows something to display.
    basketModel.cartTable = CartTable(
        "",
        0.0,
        47.7,
        21.23,
        4.95,
        11.06,
        63.71,
        0.0,
        5.5735000000008,
        0.061371342,
        "Reciba su pedido el día 17/09/2021",
        27.3,
        cartList,
        2,
        5637816145,
        5637816145,
        "",
        true
    )

    // A single scroll state shared by toolbar and content, as in BasketScreen.
    val scrollState = rememberScrollState()
    Surface(color = MaterialTheme.colors.background) {

        Column() {
            // The no-op action stands in for home navigation, which the preview does not need.
            BasketToolbar(basketModel, scrollState, BasketPreviewEmptyAction)
            // Toolbar and content are stacked in a plain Column without the activity's Scaffold,
            // so the loading and image overlays do not appear in the preview.
            BasketContent(basketModel, scrollState)
        }

    }
}
