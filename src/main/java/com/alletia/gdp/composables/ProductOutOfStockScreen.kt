/*
 * Shows a sheet that slides up from the bottom for an out-of-stock product, over a translucent
 * overlay that blocks touches behind it. The caller owns isShowingStockWarning and sets it to open
 * the sheet. The screen clears it when the sheet is closed, when its button is pressed, or before
 * opening WelcomeActivity. While Datamanager.getItemOnHandAvailCreate runs, a local isLoading flag
 * keeps the overlay up with a loading animation. The request's callback either reopens the sheet
 * and passes the message to onError, or shows a confirmation dialog.
 */
package com.alletia.gdp.composables

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.alletia.gdp.R
import com.alletia.gdp.activities.WelcomeActivity
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Product
import com.alletia.gdp.objects.GdpPreferences
import com.alletia.skotlinextensions.positive

/**
 * When the flag is false and nothing is loading, both blocks render nothing. The overlay also
 * needs a non-null product. The sheet shows its header and button even when the product is null,
 * and only the product cell is skipped.
 */
@Composable
fun ProductOutOfStockScreen(isShowingStockWarning: MutableState<Boolean>, product: Product?, onError: (String) -> Unit) {
    val context = LocalContext.current
    // This flag is true from the button press until the Datamanager callback runs. It keeps the
    // overlay visible after the sheet itself has been hidden.
    val isLoading = remember { mutableStateOf(false) }
    // Remembered per product, so a quantity picked in DrawFlat survives recomposition and each
    // product starts at its own lowest quantity. When the product is null the quantity falls back to 1.
    val qty = remember(product) { mutableStateOf(product?.lowestQty ?: 1) }
    val currentContext = LocalContext.current

    // The overlay stays visible while either flag is true. At the button press the handler sets
    // warning false and loading true together, so the overlay stays on screen without fading out
    // and back in.
    AnimatedVisibility(
        visible = (isLoading.value || isShowingStockWarning.value) && product != null,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // Translucent overlay that swallows touches without a ripple
        Box(modifier = Modifier
            .fillMaxSize()
            .background(Color(0x99FFFFFF))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null, onClick = { /* Nothing */ }
            ),
            contentAlignment = Alignment.Center,
        ) {
            // Only the loading phase shows the animation. While just the sheet is open, the
            // overlay is empty and only dims the screen and blocks input.
            if (isLoading.value) {
                GdpLoadingAnimation()
            }
        }
    }

    // Each transition slides the sheet by its own full height over 500 ms, so it enters from fully
    // below the bottom edge and leaves the same way.
    AnimatedVisibility(
        visible = isShowingStockWarning.value,
        enter = slideIn(tween(500)) { IntOffset(0, it.height) },
        exit = slideOut(tween(500)) { IntOffset(0, it.height) }
    ) {

        Column(modifier = Modifier
            .fillMaxWidth()
            .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = {

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(gdpMarineBlue)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                    content = {
                        Text(
                            modifier = Modifier.weight(1f),
                            text = stringResource(R.string.productCell_btn_remember),
                            color = Color.White,
                        )
                        Box(
                            modifier = Modifier
                                .size(28.dp)
                                .clickable {
                                    // Clearing both flags removes the overlay as well as the
                                    // sheet.
                                    isLoading.value = false
                                    isShowingStockWarning.value = false
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Image(
                                modifier = Modifier.size(12.dp),
                                painter = painterResource(id = R.drawable.close_white),
                                contentDescription = "Close"
                            )
                        }
                    }
                )

                product?.DrawFlat(
                    outOfStockQty = qty,
                    purchaseEnabled = false,
                    outOfStockButtons = true,
                )

                Spacer(modifier = Modifier.height(32.dp))

                GdpBorderButton(
                    text = stringResource(R.string.productCell_btn_remember),
                    modifier = Modifier.padding(horizontal = 16.dp),
                    onClick = {
                        if (GdpPreferences.isLoggedIn()) {
                            // Hiding the sheet before setting loading leaves only the overlay and
                            // animation on screen during the request.
                            isShowingStockWarning.value = false
                            isLoading.value = true

                            // Sends the product id and the quantity currently held in qty, which
                            // DrawFlat may have changed. The callback receives an availability
                            // flag and a message.
                            Datamanager.getItemOnHandAvailCreate(
                                product?.itemId ?: "",
                                qty.value,
                            ) { avail, message ->
                                if (!avail) {
                                    // When the item is unavailable, the sheet comes back so the
                                    // user can try again, and the message goes to the caller
                                    // through onError.
                                    isShowingStockWarning.value = true
                                    onError(message)
                                } else {
                                    // When the item is available, confirmation is a platform
                                    // dialog built on the composable's context, shown outside
                                    // Compose state.
                                    AlertDialog.Builder(context)
                                        .setMessage(context.getString(R.string.productAddedToCart_msg_successRemember))
                                        .positive(R.string.BOK)
                                        .show()
                                }

                                // This runs on both branches. It drops the overlay unless the
                                // failure branch has just reopened the sheet, in which case the
                                // warning flag keeps the overlay showing.
                                isLoading.value = false
                            }
                        } else {
                            // When the user is not logged in, no request is sent. The sheet closes
                            // and WelcomeActivity starts from the composition's context.
                            isShowingStockWarning.value = false
                            val intent = Intent(currentContext, WelcomeActivity::class.java)
                            currentContext.startActivity(intent, null)
                        }
                    }
                )

                Spacer(modifier = Modifier.height(12.dp))
            }
        )
    }
}

@Preview
@Composable
fun ProductOutOfStockPreview() {
    // This is for previews only. The white Surface gives the translucent overlay something to show
    // over.
    Surface(color = Color.White) {
        // Sample product parsed from JSON, with the warning visible
        ProductOutOfStockScreenLambdas.sampleScreen()
    }
}
