/*
 * Shows the products of one product line, whose name arrives as the "productLine" intent extra and
 * is stored on a view model that holds all screen state. On creation the activity asks for the
 * first page only while countTotal is -1, then draws the product screen, an image carousel overlay
 * and an error dialog, all driven by view model fields. The back press closes the out-of-stock
 * panel first, then the added panel, and only then leaves. The companion functions start this
 * activity with that extra set.
 */
package com.alletia.gdp.activities.products

import android.content.Context
import android.content.Intent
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
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.composables.GdpToolbarCartButton
import com.alletia.gdp.composables.ProductAddedScreen
import com.alletia.gdp.composables.ProductOutOfStockScreen
import com.alletia.skotlinextensions.alertDialog

class ProductLineProductsActivity: ComponentActivity() {
    /**
     * Obtained through viewModels(), so the same model is kept across configuration changes.
     */
    private val viewModel: ProductLineProductsModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra becomes an empty product line rather than null.
        viewModel.productLine = intent.getStringExtra("productLine") ?: ""
        // Loads only while countTotal is still -1, so a kept model that has already loaded is not
        // asked again.
        if (viewModel.countTotal == -1) viewModel.nextPage()

        setContent {
            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        ProductLineProductsScreen()
                        // The black full-screen overlay is visible exactly while a carousel is
                        // set, fading in and out.
                        AnimatedVisibility(
                            visible = viewModel.openedImageCarousel != null,
                            enter = fadeIn(),
                            exit = fadeOut()
                        ) {
                            Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
                                // Its close callback clears the carousel, which hides the overlay
                                // above.
                                viewModel.openedImageCarousel?.DrawImagePager { viewModel.openedImageCarousel = null }
                            }
                        }
                    }
                }
            }

            // Any non-empty error shows a dialog that cannot be cancelled; dismissing it resets
            // error to empty, which removes the dialog.
            if (viewModel.error.isNotEmpty()) {
                viewModel.error.alertDialog(this, cancelable = false) { viewModel.error = "" }
            }
        }
    }

    /**
     * One press undoes one layer: out-of-stock panel, then added panel, then the normal back
     * action.
     */
    override fun onBackPressed() {
        if (viewModel.isShowingOutOfStock.value) viewModel.isShowingOutOfStock.value = false
        else if (viewModel.isAdded.value) viewModel.isAdded.value = false
        else super.onBackPressed()
    }

    @Composable
    fun ProductLineProductsScreen() {
        Scaffold(
            topBar = {
                GdpToolbar(
                    homeIcon = R.drawable.nav_back,
                    onHomePressed = { onBackPressed() },
                    actions = {
                        IconButton(
                            onClick = { startActivityForResult(Intent(this@ProductLineProductsActivity, ProductSearchActivity::class.java), -1, null) },
                            content = { androidx.compose.material.Icon(painter = painterResource(R.drawable.search), contentDescription = null) }
                        )
                        GdpToolbarCartButton()
                    }
                )
            },
            content = {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
                    // Drawn first, so the added and out-of-stock panels below sit on top of the
                    // list.
                    ProductLineProductsContent(viewModel)

                    // When this panel finishes, the product is cleared from the model.
                    ProductAddedScreen(viewModel.isAdding, viewModel.isAdded, viewModel.product) {
                        viewModel.product = null
                    }

                    // Messages from this panel go to error, which opens the dialog in onCreate.
                    ProductOutOfStockScreen(viewModel.isShowingOutOfStock, viewModel.outOfStockProduct) {
                        viewModel.error = it
                    }
                }
            }
        )
    }

    companion object {
        /**
         * Sets the same "productLine" key that onCreate reads.
         */
        fun Context.openProductLine(productLine: String) {
            startActivity(Intent(this, ProductLineProductsActivity::class.java).apply {
                putExtra("productLine", productLine)
            }, null)
        }

        // Same call for callers holding a context; another JVM name, since the extension above
        // compiles to the same (Context, String) signature.
        @JvmName("openProductLineWithContext")
        fun openProductLine(context: Context, productLine: String) = context.openProductLine(productLine)
    }
}
