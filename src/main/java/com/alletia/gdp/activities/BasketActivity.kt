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

class BasketActivity : ComponentActivity() {

    private val vModel: BasketModel by viewModels()
    private var firstOpen: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            val closing = vModel.isClosing()
            val rememberCartTable = GdpBasketPreferences.rememberCartTable
            // Copying the preference value here on every recomposition keeps vModel.cartTable in
            // step with the shared preference state.
            vModel.cartTable = rememberCartTable.value

            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background)
                {
                    Box(modifier = Modifier.fillMaxSize()) {

                        BasketScreen()

                        // The carousel is drawn over BasketScreen inside the same Box, so it
                        // covers the toolbar as well; clearing openedImageCarousel fades it out.
                        AnimatedVisibility(
                            visible = vModel.openedImageCarousel != null,
                            enter = fadeIn(),
                            exit = fadeOut(),
                            content = {
                                Box(Modifier.fillMaxSize().background(Color.Black)) {
                                    val openedImageCarousel = vModel.openedImageCarousel
                                    openedImageCarousel?.let {
                                        it.DrawImagePager(onClose = {
                                            vModel.openedImageCarousel = null
                                        })
                                    }
                                }
                            })
                    }
                }
            }


            // This check runs on every recomposition, so errorMessage must be cleared in the OK
            // handler; otherwise each recomposition would stack another dialog.
            if (vModel.errorMessage.isNotEmpty()) {
                AlertDialog.Builder(this)
                    .setMessage(vModel.errorMessage)
                    .setCancelable(false)
                    .positive(R.string.BOK) {
                        vModel.errorMessage = ""
                    }
                    .show()
            }

            // finish() is called from composition once closing turns true; the recomposition
            // triggered by that state change is what closes the screen.
            if (closing.value == true) finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows onCreate, where the view model already holds the cart, so only
        // later resumes (returning from another screen) refresh it.
        if (firstOpen) {
            firstOpen = false
        } else {
            vModel.refreshCart(true)
        }
    }

    @Composable
    fun BasketScreen() {
        val state = rememberScrollState()
        val density = LocalDensity.current
        // Worked example: at density 2.0, 100dp is 200px, so the card shows while more than 200px
        // of scroll remain and hides near the bottom.
        vModel.shouldShowCompleteButtonCard =
            (state.maxValue - state.value) > with(density) { 100.dp.toPx() } // Show when there is more than 100dp left to scroll

        Box(modifier = Modifier.fillMaxSize()) {
            Scaffold(topBar = {
                BasketToolbar(vModel, state, onBack = { onBackPressed() })
            }) {
                BasketContent(vModel, state)
            }

            // The overlay comes after the Scaffold in the Box, so it draws on top of the toolbar
            // and content while loading.
            AnimatedVisibility(
                visible = vModel.isLoadingOverlay(),
                enter = fadeIn(),
                exit = fadeOut(),
                content = { LoadingOverlayComposable() },
            )
        }
    }
}
