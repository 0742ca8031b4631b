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

/**
 * Shows one product, read from the "productId" intent extra, with overlays for added-to-cart,
 * out-of-stock and a full-screen image carousel.
 */
class ProductDetailActivity : ComponentActivity() {

    private val viewModel by viewModels<ProductDetailModel>()
    private val productId: String? by lazy { intent.getStringExtra("productId") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    ProductDetailScreen()
                }
            }
            // Sits inside setContent so the dialog reappears whenever the error state changes;
            // clearing it on dismiss keeps it from reopening on the next recomposition.
            if(viewModel.error.isNotEmpty()) {
                viewModel.error.alertDialog(
                    this,
                    closeOnDismiss = false
                ) {
                    viewModel.setError("")
                }
            }
        }
        viewModel.init(this, productId)
        // Runs after init so the activity closes at once when the view model did not open, for
        // example with no usable product id.
        if(!viewModel.isOpened()) finish()
    }

    /**
     * Back dismisses the topmost overlay first, out-of-stock before added-to-cart, and leaves the
     * screen only when neither is showing.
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

    @Composable
    fun ProductDetailScreen() {
        val swipeRefreshState = rememberSwipeRefreshState(false)
        val scrollState = rememberScrollState(0)
        Scaffold(
            topBar = {
            GdpActivityToolbar(
                R.drawable.nav_back,
                scrollState = scrollState,
                shouldShowTitle = true,
                rightButtons = {
                    IconButton(
                        onClick = {
                            viewModel.shareProduct(this@ProductDetailActivity)
                        },
                        content = {
                        },
                    )
                     GdpToolbarCartButton(
                         onClick = { viewModel.setProduct(null) }
                     )
                }
            )
            }
        ) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
                // Nothing but the overlays is drawn until a product is loaded.
                viewModel.product?.let { product ->
                    SwipeRefresh(
                        state = swipeRefreshState,
                        onRefresh = {
                            swipeRefreshState.isRefreshing = true
                            Datamanager.getProductById(
                                productId ?: "",
                                listener = { isSuccess, _, newProduct ->
                                    swipeRefreshState.isRefreshing = false
                                    if (isSuccess && newProduct != null) {
                                        // A failed refresh or a null product keeps the current
                                        // one; only the spinner is stopped.
                                        viewModel.setProduct(newProduct)
                                    }
                                })
                        }
                    ) {
                        ProductDetailContent(viewModel, scrollState)
                    }
                }
                ProductAddedScreen(
                    buyButtonLoading = viewModel.isAdding,
                    succesScreen = viewModel.isAdded,
                    product = viewModel.product
                ) {
                    // Both flags are reset together so closing the added screen also leaves no buy
                    // button stuck loading.
                    viewModel.isAdded.value = false
                    viewModel.isAdding.value = false
                }
                ProductOutOfStockScreen(
                    isShowing = viewModel.isShowingOutOfStock,
                    product = viewModel.outOfStockProduct
                ) {
                    // Errors from the out-of-stock screen go through the shared error state, so
                    // they show in the same dialog.
                    viewModel.setError(it)
                }
            }
        }
        // Placed after the Scaffold so the carousel draws on top of the toolbar and the whole
        // screen.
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
                viewModel.product?.DrawImagePager(viewModel.openedImageCarouselIndex.value) {
                    viewModel.setOpenedImageCarousel(false)
                }
            }
        }
    }
}
