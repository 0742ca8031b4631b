package com.alletia.gdp.activities.products

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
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
import androidx.compose.ui.graphics.Color
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpActivityToolbar
import com.alletia.gdp.composables.GdpToolbarCartButton
import com.alletia.gdp.composables.ProductAddedScreen
import com.alletia.gdp.composables.ProductOutOfStockScreen
import com.alletia.gdp.model.Category
import com.alletia.skotlinextensions.alertDialog

class CategoryProductsActivity : ComponentActivity() {

    val viewModel: CategoryProductsModel by viewModels()

    /**
     * Category JSON extras are decoded into the view model before the first page request, so the
     * first fetch already sees the category and parent filters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Intent extras to view model
        viewModel.category = (intent.extras?.getString("category", null) ?: "").let { jsonString ->
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    val listType = object : TypeToken<Category>() {}.type
                    Gson().fromJson<Category>(jsonString, listType)
                } catch (e: Exception) {
                    Log.e(intent.javaClass.simpleName, "Error: ${e.localizedMessage}", e)
                    null
                }
            } else {
                null
            }
        }
        // This is decoded the same way as "category". A failure here leaves only this field null
        // and does not affect the other two.
        viewModel.parentCategory = (intent.extras?.getString("parentCategory", null) ?: "").let { jsonString ->
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    val listType = object : TypeToken<Category>() {}.type
                    Gson().fromJson<Category>(jsonString, listType)
                } catch (e: Exception) {
                    Log.e(intent.javaClass.simpleName, "Error: ${e.localizedMessage}", e)
                    null
                }
            } else {
                null
            }
        }
        viewModel.parentSubcategory = (intent.extras?.getString("parentSubcategory", null) ?: "").let { jsonString ->
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    val listType = object : TypeToken<Category>() {}.type
                    Gson().fromJson<Category>(jsonString, listType)
                } catch (e: Exception) {
                    Log.e(intent.javaClass.simpleName, "Error: ${e.localizedMessage}", e)
                    null
                }
            } else {
                null

            }
        }

        //request first page while the total count is unknown
        if (viewModel.countTotal == -1) {
            viewModel.nextPage()
        }

        //Set content
        setContent {

            // This is read once per composition of the content, so the finish check below reacts
            // when the state value changes.
            val isClosing = viewModel.isClosing
            GarciaDePouTheme() {

                Surface(color = MaterialTheme.colors.background) {

                    Box(modifier = Modifier.fillMaxSize()) {

                        CategoryProductsScreen()

                        // The carousel overlay is stacked after the screen inside the same Box, so
                        // it draws on top and covers the whole screen in black while open.
                        AnimatedVisibility(
                            visible = viewModel.openedImageCarousel != null,
                            enter = fadeIn(),
                            exit = fadeOut()
                        ) {
                            Box(Modifier.fillMaxSize().background(Color.Black)) {
                                // Closing the pager clears the opened carousel, which hides this
                                // overlay with a fade.
                                viewModel.openedImageCarousel?.DrawImagePager {
                                    viewModel.openedImageCarousel = null
                                }
                            }
                        }
                    }
                }
            }

            // A non-empty error shows a dialog, and dismissing it resets the error to empty so the
            // dialog is not shown again on the next recomposition.
            if (viewModel.error.length > 0) {
                viewModel.error.alertDialog(this, onDismissed = {
                    viewModel.error = ""
                })
            }

            // Finishing happens from composition once the view model sets the closing flag, which
            // lets the view model close the screen without holding the activity.
            if (isClosing.value) {
                this@CategoryProductsActivity.finish()
            }
        }
    }

    @Composable
    fun CategoryProductsScreen() {

        val lazyListState = rememberLazyListState()

        Scaffold(
            topBar = {
                GdpActivityToolbar(
                    this@CategoryProductsActivity,
                    R.drawable.nav_back,
                    showSearch = true
                ) {
                    //Search button
                    IconButton(onClick = {
                        val i = Intent(this@CategoryProductsActivity, ProductSearchActivity::class.java).apply {

                        }
                        startActivityForResult(i, RESULT_OK, null)
                    }) {
                        Icon(Icons.Default.Search, contentDescription = null)
                    }

                    //Cart button
                    GdpToolbarCartButton(onClick = {
                        viewModel.product = null
                    })
                }
            },
            content = {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.BottomCenter
                ) {

                    CategoryProductsContent(viewModel, lazyListState)

                    // Dismissing the added-product sheet clears the product, which is the same
                    // thing the cart button does before it opens the cart.
                    ProductAddedScreen(
                        isAdding = viewModel.isAdding,
                        isAdded = viewModel.isAdded,
                        addingProduct = viewModel.product) {
                        viewModel.product = null
                    }

                    // A message from the out-of-stock sheet is routed into the shared error
                    // dialog.
                    ProductOutOfStockScreen(viewModel.isShowingOutOfStock, viewModel.outOfStockProduct) {
                        viewModel.error = it
                    }
                }
            })
    }

    /**
     * Back closes open overlays first, out-of-stock before added-product, and leaves the screen
     * only when neither is showing.
     */
    override fun onBackPressed() {
        if (viewModel.isShowingOutOfStock.value) {
            viewModel.isShowingOutOfStock.value = false
        } else if (viewModel.isAdded.value) {
            viewModel.isAdded.value = false
        } else {
            super.onBackPressed()
        }
    }
}
