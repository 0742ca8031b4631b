/*
 * Shows one product's detail screen: pictures, prices, stock state, purchase or restock-notice
 * buttons, related items and specification lines. The activity reads the product id from its
 * launch intent and hands it to a ProductDetailModel. That model holds every piece of shared
 * state: the loaded product, error text, overlay flags, the chosen carousel index and the
 * out-of-stock product. ProductDetailScreen wraps ProductDetailContent in a pull-to-refresh layout
 * and stacks the added-to-cart, out-of-stock and full-screen image overlays over it. Those
 * overlays are opened by setting model flags from the content composables and closed through their
 * callbacks or the back button.
 */
package com.alletia.gdp.activities.products

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpActivityToolbar
import com.alletia.gdp.composables.GdpToolbarCartButton
import com.alletia.gdp.composables.ProductAddedScreen
import com.alletia.gdp.composables.ProductOutOfStockScreen
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Product
import com.alletia.skotlinextensions.alertDialog
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.activities.ui.theme.gdpGrey
import com.alletia.gdp.activities.ui.theme.gdpIceBlue
import com.alletia.gdp.activities.ui.theme.gdpLightGrey
import com.alletia.gdp.activities.ui.theme.gdpLightNavy
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.activities.ui.theme.gdpSicklyGreen
import com.alletia.gdp.composables.GdpButton
import com.alletia.gdp.composables.GdpProductDetailLine
import com.alletia.scomposecomponents.components.FillSpacer
import com.alletia.scomposecomponents.components.FontSizeRange
import com.alletia.scomposecomponents.components.SAutoSizeText
import com.alletia.scomposecomponents.components.SHorizontalImagePager
import com.alletia.scomposecomponents.components.SUrlImage
import com.alletia.scomposecomponents.components.onScrolledPast
import com.alletia.skotlinextensions.capitalizeFirst
import com.alletia.skotlinextensions.nullIfEmpty
import com.alletia.skotlinextensions.toCurrency
import com.alletia.skotlinextensions.toString
import com.google.accompanist.pager.ExperimentalPagerApi
import kotlin.math.roundToInt

/**
 * Hosts the detail screen for the product whose id arrives as the "productId" intent extra, and
 * closes itself once the model reports it is no longer opened.
 */
class ProductDetailActivity : ComponentActivity() {

    /**
     * Single holder of screen state, read by every composable below, so a flag set in one place
     * (for example isShowingOutOfStock from OutOfStockButtons) is seen by the overlay that draws
     * it.
     */
    private val viewModel by viewModels<ProductDetailModel>()
    /**
     * Read lazily from the launch intent and null when the extra is absent; it is used both for
     * the first load and for pull-to-refresh.
     */
    private val productId: String? by lazy { intent.getStringExtra("productId") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    ProductDetailScreen()
                }
            }
            // A non-empty error, whether from loading or from the out-of-stock screen's callback,
            // raises a dialog, and confirming it empties the text again so the condition turns
            // false.
            if(viewModel.error.isNotEmpty()) {
                viewModel.error.alertDialog(
                    this
                ) {
                    viewModel.error = ""
                }
            }
            // Read in composition, so the activity closes once the OK of the dialog shown when
            // the product could not be loaded clears isOpened.
            if(!viewModel.isOpened) finish()
        }
        // Called after setContent, so the first frame may draw without a product, and the
        // composition fills in from whatever init later stores in the model.
        viewModel.init(this, productId)
    }

    /**
     * Back closes the innermost overlay first, the out-of-stock notice, then the added-to-cart
     * notice, and leaves the activity only when neither is showing, so each press undoes one
     * layer.
     */
    override fun onBackPressed() {
        val isShow = viewModel.isShowingOutOfStock
        if(isShow.value) {
            isShow.value = false
        } else if(viewModel.isAdded.value) {
            viewModel.isAdded.value = false
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Lays out the toolbar, the refreshable product content and the overlays, all driven by fields
     * of viewModel rather than local state except the refresh spinner and the shared scroll
     * position.
     */
    @Composable
    fun ProductDetailScreen() {
        // Starts not refreshing; only onRefresh below turns it on, and the data callback always
        // turns it off again, whether or not the request succeeded.
        val swipeRefreshState = rememberSwipeRefreshState(false)
        // One scroll state is shared by the toolbar, which uses it for its elevation, and by the
        // content column, which scrolls with it.
        val scrollState = rememberScrollState(0)
        Scaffold(
            topBar = {
            GdpActivityToolbar(
                R.drawable.nav_back,
                elevationScrollState = scrollState,
                actions = {
                    IconButton(
                        onClick = {
                            viewModel.shareProduct(this@ProductDetailActivity)
                        },
                        content = ProductDetailActivityLambdas.shareIcon,
                    )
                     GdpToolbarCartButton(
                         onOpenCart = { viewModel.isAdded.value = false }
                     )
                }
            )
            }
        ) {
            // Bottom-center alignment makes the added-to-cart and out-of-stock panels, drawn after
            // the content, sit over the bottom of the page.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
                // Without a loaded product no content or refresh gesture is drawn, only the
                // overlays below.
                viewModel.product?.let { product ->
                    SwipeRefresh(
                        state = swipeRefreshState,
                        onRefresh = {
                            swipeRefreshState.isRefreshing = true
                            Datamanager.getProductById(
                                productId ?: "",
                                onReady = { isSuccess, _, newProduct ->
                                    swipeRefreshState.isRefreshing = false
                                    if (isSuccess && newProduct != null) {
                                        // Only a successful response carrying a product replaces
                                        // the shown one; a failure leaves the old product on
                                        // screen with no message.
                                        viewModel.product = newProduct
                                    }
                                })
                        }
                    ) {
                        ProductDetailContent(viewModel, scrollState)
                    }
                }
                // Its dismiss callback clears both isAdded and isAdding, so the panel cannot stay
                // stuck in its adding state after it is closed.
                ProductAddedScreen(
                    isAdding = viewModel.isAdding,
                    isAdded = viewModel.isAdded,
                    product = viewModel.product
                ) {
                    viewModel.isAdded.value = false
                    viewModel.isAdding.value = false
                }
                // Any error text it reports is stored in viewModel.error, which raises the dialog
                // set up in onCreate.
                ProductOutOfStockScreen(
                    isShowingStockWarning = viewModel.isShowingOutOfStock,
                    product = viewModel.outOfStockProduct
                ) {
                    viewModel.error = it
                }
            }
        }
        // Placed after the Scaffold in the same composable, so when visible the black full-screen
        // image viewer covers toolbar and content alike.
        AnimatedVisibility(
            visible = viewModel.openedImageCarousel,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black),
                contentAlignment = Alignment.TopStart
            ) {
                // Opens at the index stored when a pager image was tapped, and its close callback
                // only hides the viewer, keeping that index for the next time.
                viewModel.product?.DrawImagePager(viewModel.openedImageCarouselIndex.value) {
                    viewModel.openedImageCarousel = false
                }
            }
        }
    }
}

/**
 * Opens the detail screen of a product related to [product], keyed by the related product's id.
 */
private fun Context.openProductDetail(product: Product, relatedProductId: String) {
    // Starts a fresh detail activity whose only input is the related product's id under the same
    // "productId" key the activity reads.
    val intent = Intent(this, ProductDetailActivity::class.java)
    intent.putExtra("productId", relatedProductId)
    startActivity(intent, null)
}

/**
 * Draws the scrollable body for viewModel.product: image pager with badges, code and name, price
 * block, purchase or out-of-stock buttons, document links, related items, description and spec
 * lines. It also draws a floating bottom copy of the buttons that shows when onScrolledPast
 * reports the inline ones have scrolled away. Nothing is drawn while the product is null.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun ProductDetailContent(viewModel: ProductDetailModel, scrollState: ScrollState) {
    val context = LocalContext.current
    val carouselListScrollState = rememberLazyListState()
    val product = viewModel.product
    // Shared between the inline buttons, which set it through onScrolledPast, and the
    // AnimatedVisibility at the end, which reads it.
    var shouldShowBottomButtons by remember { mutableStateOf(false) }

    if (product != null) {
        // remember has no key here, so the starting amount comes from the product's lowestQty only
        // on first composition; a refreshed product keeps whatever amount the user already chose.
        // A missing lowestQty starts it at 0.
        val addingAmount = remember { mutableStateOf(product.lowestQty ?: 0) }
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            Column(modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopEnd,
                ) {
                    // Tapping a picture stores its index and opens the full-screen viewer drawn by
                    // ProductDetailScreen.
                    SHorizontalImagePager(
                        imageUrlList = product.imagesURL,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp),
                        selectedColor = gdpMarineBlue,
                        placeholder = R.drawable.placeholder_product,
                        fallback = R.drawable.placeholder_product,
                        onItemClicked = {
                            viewModel.openedImageCarouselIndex.value = it
                            viewModel.openedImageCarousel = true
                        }
                    )
                    // Layered over the top-left corner of the pager, so the discount badge floats
                    // on the picture.
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        if (product.itemPrice != null && product.itemSpecialPrice != null && product.itemPrice != product.itemSpecialPrice) {
                            // The badge is drawn only when both prices exist and differ, and shows
                            // the amount saved: 1.2 special over 1.5 regular gives 20%.
                            val discount = ((1.0 - (product.itemSpecialPrice ?: 1.0) / (product.itemPrice ?: 1.0)) * 100.00).roundToInt()
                            // The badge image is the background and the percentage text is
                            // centered over it, padded so it sits left of the image's right edge.
                            Box(
                                modifier = Modifier,
                                contentAlignment = Alignment.Center
                            ) {
                                Image(painterResource(R.drawable.fons_descompte), null, Modifier.width(45.dp).height(28.dp))
                                Text("${discount}%", modifier = Modifier.padding(start = 4.dp, end = 12.dp, bottom = 2.dp),color = Color.White, fontSize = 12.sp)
                            }
                        }
                    }
                    product.productLine?.let {
                        // Builds the product line logo address from a resource template, with
                        // spaces turned into underscores and the name lowercased, so a line called
                        // "Blue Range" becomes "blue_range".
                        val imgProductLineNameUrl =
                            stringResource(R.string.product_line_url, it.replace(" ", "_").lowercase())
                        SUrlImage(
                            imgProductLineNameUrl,
                            modifier = Modifier
                                .padding(end = 16.dp)
                                .width(90.dp)
                                .height(24.dp)
                                .clickable {
                                    // Tapping the logo opens the list of products for this product
                                    // line, passing the name as stored rather than the reshaped
                                    // form used in the address.
                                    ProductLineProductsActivity.openProductLine(
                                        context,
                                        it
                                    )
                                },
                            onError = {
                                Box(
                                    modifier = Modifier.fillMaxSize(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // When the logo cannot load, the product line name is drawn in
                                    // its place, shrunk between 10 and 14 sp to fit the 90 by 24
                                    // dp box.
                                    SAutoSizeText(
                                        text = it,
                                        fontSizeRange = FontSizeRange(10.sp, 14.sp),
                                        color = gdpMarineBlue
                                    )
                                }
                            }
                        )
                    }

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The red "no stock" label appears only for a known stock of zero or
                        // below; a null stock shows no label here.
                        val stock = product.stock
                        if (stock != null && stock <= 0) {
                            SAutoSizeText(
                                stringResource(R.string.product_no_stock),
                                modifier = Modifier
                                    .background(Color.Red)
                                    .width(90.dp)
                                    .padding(horizontal = 6.dp, vertical = 4.dp),
                                fontSizeRange = FontSizeRange(10.sp, 14.sp),
                                color = Color.White,
                                textAlign = TextAlign.Center,
                            )
                        }
                        // The "new" image appears only when isNew is exactly 1.
                        if (product.isNew == 1) {
                            Image(
                                painterResource(R.drawable.resource_new),
                                null,
                                modifier = Modifier.padding(start = 16.dp)
                            )
                        }
                    }
                }

                Row(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Label and product code sit side by side, with the code in bold so it stands
                    // out from its label.
                    val codeLabel = context.getString(R.string.product_detail_code)
                    Text(codeLabel, color = gdpGrey)
                    Text(product.itemId, modifier = Modifier.padding(start = 2.dp), color = gdpMarineBlue, fontWeight = FontWeight.ExtraBold)
                }

                Text(
                    product.itemName,
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = gdpMarineBlue,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold
                )

                // The whole price area, including the unit-price row and the units-per-box row, is
                // drawn only when both prices and both quantity fields are present; if any is
                // missing, no price is shown at all.
                if (product.itemPrice != null && product.itemSpecialPrice != null && product.lowestQty != null && product.multipleQty != null) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp, top = 12.dp)
                            .background(gdpIceBlue)
                            .padding(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The regular price is shown struck through only when it differs from the
                        // special price; the special price below is always the one shown as
                        // current.
                        if (product.itemPrice != product.itemSpecialPrice) {
                            Text(
                                product.itemPrice!!.toCurrency("€"),
                                color = gdpMarineBlue,
                                style = TextStyle(textDecoration = TextDecoration.LineThrough)
                            )
                        }
                        Text(
                            product.itemSpecialPrice!!.toCurrency("€"),
                            color = gdpMarineBlue,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                        // The per-box line appears only when items are sold in multiples greater
                        // than one.
                        if (product.multipleQty!! > 1) {
                            Text(
                                context.getString(
                                    R.string.product_detail_num_per_box,
                                    product.multipleQty
                                ),
                                color = gdpMarineBlue,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                        }
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 2.dp)
                            .background(gdpLightGrey)
                            .padding(8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Unit price is the special price divided by quantity, treated as 1 when
                        // missing: 1.2 with a quantity of 10 gives 0.12 per unit.
                        Text(
                            context.getString(
                                R.string.product_price_unit,
                                product.itemSpecialPrice!! / (product.quantity ?: 1)
                            ),
                            modifier = Modifier
                                .weight(1f)
                                .padding(end = 12.dp),
                            color = gdpLightNavy,
                            fontSize = 16.sp,
                            textAlign = TextAlign.Center
                        )
                        // A thin vertical divider between the unit price and the tax label, both
                        // of which share the row equally through weight(1f).
                        Spacer(
                            modifier = Modifier
                                .background(gdpLightNavy)
                                .height(22.dp)
                                .width(1.dp)
                                .padding(vertical = 4.dp)
                        )
                        Text(
                            context.getString(R.string.productCell_lbl_tax),
                            modifier = Modifier
                                .weight(1f)
                                .padding(start = 12.dp),
                            color = gdpLightNavy,
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center
                        )
                    }

                    // Only packs of more than one unit get the extra row naming the retail unit
                    // and how many units it holds.
                    if ((product.quantity ?: 1) > 1) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp)
                                .background(gdpLightGrey)
                                .padding(horizontal = 8.dp, vertical = 6.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                stringResource(
                                    R.string.productCell_lbl_unityBox,
                                    product.retailUnitId.capitalizeFirst(true),
                                    (product.quantity ?: 1),
                                ),
                                modifier = Modifier
                                    .fillMaxWidth(),
                                color = gdpLightNavy,
                                fontSize = 16.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }

                // Scrolling past the inline buttons toggles the floating bottom buttons
                if ((product.stock ?: 0) >= 1) {
                    // Shown for a stock of at least 1, with a null stock counted as 0, so a
                    // product whose stock is unknown gets the out-of-stock buttons instead. The
                    // amount is the shared addingAmount, so the floating copy below shows the same
                    // value.
                    product.DrawPurchaseButtons(
                        currency = "EUR",
                        amount = addingAmount.value,
                        onAmountChanged = SetAddingAmount(addingAmount),
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .onScrolledPast {
                                shouldShowBottomButtons = it
                            },
                        onAdd = AddProduct(viewModel, context)
                    )
                } else {
                    // The Box exists so the out-of-stock buttons also report scrolling past,
                    // letting the floating bar appear for this case too.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .onScrolledPast {
                                shouldShowBottomButtons = it
                            }
                    ) {
                        OutOfStockButtons(product, viewModel)
                    }
                }

                Spacer(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(gdpLightGrey)
                )

                Row(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Opens the technical spec sheet screen with the product's id put on the
                    // intent; it fills the row alone when there is no catalog button.
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .background(Color.White)
                            .border(1.dp, gdpMarineBlue)
                            .clickable {
                                context.startActivity(
                                    Intent(
                                        context,
                                        ProductSpecSheetActivity::class.java
                                    ).apply(PutProductId(product))
                                )
                            }
                            .padding(horizontal = 8.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(painterResource(R.drawable.icon_document), null)
                        Text(
                            stringResource(R.string.productCell_btn_techSpec),
                            modifier = Modifier
                                .weight(1f)
                                .padding(start = 6.dp), color = gdpMarineBlue
                        )
                    }
                    // The catalog button needs both the catalog name and its page, and takes half
                    // the row beside the spec sheet button.
                    if (product.mainCatalog != null && product.mainCatalogPage != null) {
                        Spacer(modifier = Modifier.width(8.dp))
                        Row(
                            modifier = Modifier
                                .weight(1f)
                                .background(Color.White)
                                .border(1.dp, gdpMarineBlue)
                                .clickable {
                                    context.startActivity(
                                        Intent(
                                            context,
                                            CatalogProductsActivity::class.java
                                        ).apply(PutCatalog(product))
                                    )
                                }
                                .padding(horizontal = 8.dp, vertical = 6.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(painterResource(R.drawable.icon_document), null)
                            Text(
                                stringResource(
                                    R.string.productCell_btn_catalog,
                                    product.mainCatalog!!,
                                    product.mainCatalogPage!!
                                ),
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(start = 6.dp), color = gdpMarineBlue
                            )
                        }
                    }
                }

                // The related-items section is skipped both when compatibilities is null and when
                // it is empty.
                product.compatibilities?.let { compatibilities ->
                    if (compatibilities.isNotEmpty()) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 24.dp)
                                .background(gdpLightGrey)
                                .padding(vertical = 16.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // IntrinsicSize.Max makes this column as wide as the heading, so the
                            // green bar under it matches the title's width.
                            Column(
                                modifier = Modifier
                                    .padding(start = 16.dp)
                                    .width(IntrinsicSize.Max)
                            ) {
                                Text(
                                    context.getString(R.string.product_detail_related),
                                    color = gdpMarineBlue,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.ExtraBold
                                )
                                Spacer(
                                    modifier = Modifier
                                        .padding(top = 8.dp)
                                        .height(4.dp)
                                        .fillMaxWidth()
                                        .background(gdpSicklyGreen)
                                )
                            }
                            LazyRow(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 12.dp, bottom = 16.dp),
                                state = carouselListScrollState
                            ) {
                                // fillParentMaxWidth gives each related item the full width of the
                                // row, so one item fills the view at a time and the user swipes
                                // between them.
                                itemsIndexed(compatibilities) { _, compatibility ->
                                    Column(
                                        modifier = Modifier
                                            .fillParentMaxWidth()
                                            .padding(vertical = 4.dp)
                                            .clickable {
                                                // Opens a new detail screen for the tapped item,
                                                // stacked on top of this one.
                                                context.openProductDetail(
                                                    product,
                                                    compatibility.itemId
                                                )
                                            },
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        // The image address is built from a resource template and
                                        // the related item's id, without loading that product's
                                        // data.
                                        SUrlImage(
                                            stringResource(
                                                R.string.product_base_url,
                                                compatibility.itemId
                                            ),
                                            Modifier.size(130.dp, 100.dp),
                                            contentScale = ContentScale.Fit
                                        )
                                        Text(
                                            compatibility.itemId,
                                            modifier = Modifier
                                                .fillMaxWidth(),
                                            color = gdpMarineBlue,
                                            fontSize = 13.sp,
                                            textAlign = TextAlign.Center
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // A missing description draws as blank text, keeping the spacing around it.
                Text(
                    product.description ?: "",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 24.dp),
                    color = gdpMarineBlue,
                    fontSize = 14.sp
                )

                // True when the retail unit is "CAJA"; for those products the package quantity
                // spec line is left out below.
                val isQtyFixedAndEqualTo1 = product.retailUnitId == "CAJA"

                // Extra specs are drawn in order of their id, not in the order they arrive; a null
                // itemSpecs, others or values draws none.
                product.itemSpecs?.others?.values?.sortedBy { it.id }
                    ?.forEach {
                        // Every spec line is drawn except the package-quantity one, which is
                        // skipped only for products whose retail unit is "CAJA".
                        if (!isQtyFixedAndEqualTo1 || it.id != "SGAPackageQtyperUnit") {
                            // Shows the translated label and dirtyHackValue; only the entry with
                            // id "ProductLine" gets a click handler, which opens that product line
                            // using its value or an empty name.
                            GdpProductDetailLine(it.translated,
                                it.dirtyHackValue,
                                onClick = if (it.id == "ProductLine") {
                                    {
                                        ProductLineProductsActivity.openProductLine(
                                            context,
                                            it.value ?: ""
                                        )
                                    }
                                } else {
                                    null
                                }
                            )
                        }
                    }
                // Certificates and applications lines appear only when their lists hold something,
                // using the server's label when present and a built-in string otherwise.
                if (product.itemSpecs?.certificates?.isNotEmpty() == true) {
                    GdpProductDetailLine(
                        product.itemSpecs?.certificates?.translation ?: stringResource(R.string.product_detail_certif),
                        product.getCertificates()
                    )
                }
                if (product.itemSpecs?.applications?.isNotEmpty() == true) {
                    GdpProductDetailLine(
                        product.itemSpecs?.applications?.translation ?: stringResource(R.string.product_detail_usos),
                        product.getApplications()
                    )
                }
                // Leaves room at the end so the last lines can scroll up clear of the floating
                // bottom bar.
                Spacer(modifier = Modifier.height(120.dp))
            }
            // Floating bottom bar, visible while the inline buttons are scrolled out of view; it
            // slides in and out vertically using the offsets given here.
            AnimatedVisibility(
                visible = shouldShowBottomButtons,
                enter = slideInVertically(
                    initialOffsetY = IndexKey
                ),
                exit = slideOutVertically(
                    targetOffsetY = PageKey
                ),
            ) {
                // A white background with a grey top rule separates the bar from the content
                // scrolling beneath it.
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)) {
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(gdpGrey)
                    )
                    FillSpacer(10.dp)
                    (product.stock ?: 0).let { stock ->
                        if (stock >= 1) {
                            // The same stock rule and the same addingAmount as the inline buttons,
                            // so changing the amount in either copy updates both.
                            val adding = addingAmount.value
                            product.DrawPurchaseButtons(
                                currency = "EUR",
                                amount = adding,
                                onAmountChanged = SetAddingAmount(addingAmount),
                                modifier = Modifier
                                    .padding(horizontal = 16.dp),
                                onAdd = AddProduct(viewModel, context)
                            )
                        } else {
                            OutOfStockButtons(product, viewModel)
                        }
                    }
                    FillSpacer(12.dp)
                }
            }
        }
    }
}

/**
 * Draws the "coming soon" notice, the expected restock date, a button that opens the out-of-stock
 * notice panel for this product, and, when the product names an alternative, a button to open it.
 */
@Composable
private fun OutOfStockButtons(product: Product, viewModel: ProductDetailModel) {
    val context = LocalContext.current
    Column(
        Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.productCell_lbl_comingSoon),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            color = gdpSicklyGreen,
            textAlign = TextAlign.Center
        )
        // The first delivery date is written as day, month and year, for example 05/03/2024.
        Text(
            text = stringResource(
                id = R.string.productCell_lbl_comingStock,
                product.getFirstDlvDateObject().toString("dd/MM/yyyy")
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 2.dp),
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            color = gdpMarineBlue
        )
        // Sets the flag and the product read by ProductOutOfStockScreen in the activity; the back
        // button clears the flag before leaving the screen.
        GdpButton(
            text = stringResource(R.string.productCell_btn_remember),
            modifier = Modifier
                .padding(start = 6.dp, top = 8.dp, end = 6.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = gdpMarineBlue),
            textColor = gdpSicklyGreen
        ) {
            viewModel.isShowingOutOfStock.value = true
            viewModel.outOfStockProduct = product
        }
        // The alternative button appears only when altItemId is not null after nullIfEmpty is
        // applied to it.
        val alternativeId = product.altItemId?.nullIfEmpty()
        if (alternativeId != null) {
            GdpButton(
                text = stringResource(R.string.productCell_btn_showAlternative),
                modifier = Modifier
                    .padding(start = 6.dp, top = 4.dp, end = 6.dp)
            ) {
                // Opens another detail activity with the alternative's id put on the intent.
                context.startActivity(
                    Intent(
                        context,
                        ProductDetailActivity::class.java
                    ).apply(PutAlternativeId(alternativeId))
                )
            }
        }
    }

}

/**
 * Renders ProductDetailContent in the IDE from a product parsed out of the inline JSON sample,
 * with no activity or data loading involved.
 */
@Preview
@Composable
fun ProductDetailPreview() {

    val jsonPreview =
        "{\"itemId\":\"145.53\",\"itemName\":\"SALERO 60 G 4x4x10 CM TRANSPARENTE CRISTAL (1 UNID.)\",\"description\":\"Salero de cristal transparente.\",\"material\":\"CRISTAL\",\"colour\":\"TRANSPARENTE\",\"size\":\"4x4x10 CM\",\"grammage\":\"\",\"capacity\":\"60 G\",\"imagesURL\":[\"https://images.shop.example/AppWebSvc/ImgHandler.ashx?itemId=145.53&categoryId=IMG-MAIN&width=400&height=400\"],\"retailUnitId\":\"PAQ.\",\"lowestQty\":1.0,\"multipleQty\":1.0,\"itemPrice\":1.2,\"IsNew\":0,\"AltItemId\":\"\",\"FirstDlvDate\":\"1900-01-01T00:00:00\",\"itemSpecialPrice\":1.2,\"stock\":-28,\"quantity\":1,\"itemSpecs\":{\"applications\":{\"translation\":\"Usos\",\"values\":[{\"id\":\"RecyclableProduct\",\"translated\":\"Reciclable\"},{\"id\":\"GreaseAndOilResistant\",\"translated\":\"Resist. aceites\"}]},\"certificates\":{\"translation\":\"Certificados\",\"values\":[{\"id\":\"FoodSector\",\"translated\":\"Apto para contacto con alimentos\"},{\"id\":\"ISO9001\",\"translated\":\"ISO 9001\"},{\"id\":\"SanitaryRegistration\",\"translated\":\"Registro Sanitario Empresas Alimentarias\"},{\"id\":\"GoodManufPractices\",\"translated\":\"Buenas prácticas de fabricación\"}]},\"others\":{\"translation\":\"Otros\",\"values\":[{\"id\":\"GPInventColorName\",\"translated\":\"Color\",\"value\":\"TRANSPARENTE\"},{\"id\":\"GPInventSizeName\",\"translated\":\"Tamaño\",\"value\":\"4x4x10 CM\"},{\"id\":\"GPInventMaterialName\",\"translated\":\"Material\",\"value\":\"CRISTAL\"},{\"id\":\"Capacity\",\"translated\":\"Capacidad del recipiente\",\"value\":\"60 G\"},{\"id\":\"SGAPackageQtyperUnit\",\"translated\":\"Cantidad por paquete\",\"value\":\"1 UNID.\"},{\"id\":\"SGAPackageWeight\",\"translated\":\"Peso paquete (kg)\",\"value\":\"0,13\"},{\"id\":\"SGABoxQtyperUnit\",\"translated\":\"Cantidad por caja\"},{\"id\":\"SGABoxWeight\",\"translated\":\"Peso caja (kg)\"},{\"id\":\"UnitWeight\",\"translated\":\"Peso de una unidad (g)\",\"value\":100.0}]}},\"InternalSalesUnitId\":\"UNID.\",\"InternalSalesPrice\":1.2,\"Compatibilities\":[],\"MainCatalog\":\"HOS\",\"MainCatalogPage\":330,\"ProductLine\":\"\",\"MultiLineDisc\":\"IMP\",\"PackagesPerBox\":72}"

    // Gson builds the Product from the JSON using a TypeToken; a parse error is logged and leaves
    // the product null, and the content then draws nothing.
    val product = if (jsonPreview.isNotEmpty()) {
        try {
            Gson().fromJson<Product>(jsonPreview, object : TypeToken<Product>() {}.type)
        } catch (e: Exception) {
            Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
            null
        }
    } else null

    Surface(modifier = Modifier.background(Color.White)) {
        // A model built directly here, with its product assigned by hand, takes the place of the
        // one the activity would create and load.
        val previewModel = ProductDetailModel().apply {
            this.product = product
        }
        ProductDetailContent(previewModel, scrollState = rememberScrollState())
    }
}
