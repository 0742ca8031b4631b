package com.alletia.gdp.activities.products

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpActivityToolbar
import com.alletia.gdp.composables.GdpToolbarCartButton
import com.alletia.gdp.composables.ProductAddedScreen
import com.alletia.gdp.composables.ProductOutOfStockScreen
import com.alletia.skotlinextensions.alertDialog

class CatalogProductsActivity : ComponentActivity() {
    private val viewModel: CatalogProductsModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing "catalog" extra becomes an empty string, and a missing "catalogPage" extra
        // becomes page 0.
        viewModel.catalog = intent.getStringExtra("catalog").orEmpty()
        viewModel.catalogPage = intent.getIntExtra("catalogPage", 0)

        // A countTotal of -1 means no page has been loaded yet, so the first page is fetched only
        // once. When the activity is recreated with the same view model, the list already loaded
        // is kept and not requested again.
        if (viewModel.countTotal == -1) {
            viewModel.nextPage()
        }

        setContent {
            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    CatalogProductsScreen()
                }
            }

            // This check sits inside setContent, so the dialog is raised when the composition runs
            // with a non-empty error. Clearing error in okListener means the next check finds it
            // empty and does not show the dialog a second time.
            if (viewModel.error.isNotEmpty()) {
                viewModel.error.alertDialog(this,
                    cancelable = false,
                    okListener = {
                        viewModel.error = ""
                    })
            }
        }
    }

    /**
     * Back closes any overlay that is showing before it leaves the screen. The out-of-stock
     * overlay is closed first, then the added-product overlay, and only when neither is showing
     * does the activity finish.
     */
    override fun onBackPressed() {
        when {
            viewModel.isShowingOutOfStock().value -> {
                viewModel.isShowingOutOfStock().value = false
            }
            viewModel.isAdded().value -> {
                viewModel.isAdded().value = false
            }
            else -> super.onBackPressed()
        }
    }

    @Composable
    fun CatalogProductsScreen() {
        // The list state is created here and passed into the content, so the scroll position is
        // kept across recompositions of the screen.
        val state = rememberLazyListState()
        Scaffold(
            topBar = {
                GdpActivityToolbar(
                    R.drawable.nav_back,
                    showLogo = true,
                    content = {
                        IconButton(
                            onClick = {
                                startActivity(Intent(this@CatalogProductsActivity, ProductSearchActivity::class.java))
                            },
                            content = {
                                Icon(
                                    Icons.Filled.Search,
                                    contentDescription = stringResource(R.string.search),
                                    tint = MaterialTheme.colors.onBackground
                                )
                            })
                        GdpToolbarCartButton {
                            viewModel.product = null
                        }
                    })
            },
            content = {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    CatalogProductsContent(viewModel, state)
                    // Both overlays come after the list inside the Box, so they are drawn above it
                    // and aligned to the bottom.
                    ProductAddedScreen(
                        viewModel.isAdding(),
                        viewModel.isAdded(),
                        viewModel.product
                    ) {
                        viewModel.product = null
                    }
                    ProductOutOfStockScreen(
                        viewModel.isShowingOutOfStock(),
                        viewModel.getOutOfStockProduct()
                    ) {
                        // An error reported by the out-of-stock screen is stored in error, which
                        // causes the alert dialog above to be shown.
                        viewModel.error = it
                    }
                }
            }
        )
    }
}
