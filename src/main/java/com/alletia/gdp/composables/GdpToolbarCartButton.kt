/*
 * Draws a toolbar cart icon whose image and count badge follow the shared basket item count.
 * Tapping it runs the caller's callback and then opens the basket when logged in, or the welcome
 * screen otherwise. In preview mode it skips the preferences objects and the Android context, and
 * instead renders a fixed five-item sample through a second composable that repeats the same
 * layout.
 */
package com.alletia.gdp.composables

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.R
import com.alletia.gdp.activities.BasketActivity
import com.alletia.gdp.activities.WelcomeActivity
import com.alletia.gdp.activities.ui.theme.navCartItemsCountBackgroundColor
import com.alletia.gdp.objects.GdpBasketPreferences
import com.alletia.gdp.objects.GdpPreferences

@Composable
fun GdpToolbarCartButton(onOpenCart: () -> Unit = {}) {
    val isPreview = LocalInspectionMode.current // true only in Preview composables

    if (isPreview) {
        /* Preview */

        GdpToolbarForPreview(5)

    } else {
        /* Real run */

        val context: Context = LocalContext.current
        // The login flag is read through .value inside the click lambda, so the check uses its
        // value at the moment of the tap, not at composition.
        val isLoggedIn = GdpPreferences.mutableIsLoggedIn
        val cartNumItems = GdpBasketPreferences.mutableCartNumItems

        // onOpenCart always runs first, and then exactly one of the two activities is started.
        IconButton(
            onClick = {
                onOpenCart()
                if (isLoggedIn.value) {
                    // Passing a null options bundle starts the activity with default launch
                    // options, the same as the one-argument startActivity.
                    context.startActivity(
                        Intent(context, BasketActivity::class.java).apply {
                            // extras
                        }, null
                    )
                } else {
                    context.startActivity(
                        Intent(context, WelcomeActivity::class.java).apply {
                            // extras
                        }, null
                    )
                }
            }) {

            Box(
                modifier = Modifier.size(48.dp),
                contentAlignment = Alignment.TopEnd
            ) {

                // Only a count of exactly 0 picks the empty-cart drawable; any other value,
                // including a negative one, picks the full drawable. For example, 0 shows
                // nav_carro_buit and 3 shows nav_carro.
                Image(
                    painter = painterResource(
                        id = if (cartNumItems.value == 0) R.drawable.nav_carro_buit
                        else R.drawable.nav_carro
                    ),
                    contentDescription = stringResource(R.string.cart_title),
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Inside
                )

                // The badge appears only for positive counts, so a negative count shows the full
                // icon with no number.
                if (cartNumItems.value > 0) {
                    // Padding comes before background, so the 16dp circle sits 4dp in from the
                    // top-right corner. Multi-digit counts must fit inside that fixed 16dp size at
                    // 10sp.
                    Text(
                        text = cartNumItems.value.toString(),
                        modifier = Modifier
                            .padding(top = 4.dp, end = 4.dp)
                            .background(navCartItemsCountBackgroundColor, CircleShape)
                            .size(16.dp),
                        fontSize = 10.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

/**
 * Mirrors the real button with a given count and a no-op click, so previews need no context or
 * preferences; layout changes must be made in both places.
 */
@Composable
fun GdpToolbarForPreview(numItems: Int) {
    IconButton(
        onClick = {}
    ) {
        Box(
            modifier = Modifier.size(48.dp),
            contentAlignment = Alignment.TopEnd
        ) {

            Image(
                painter = painterResource(
                    id = if (numItems == 0) R.drawable.nav_carro_buit
                    else R.drawable.nav_carro
                ),
                contentDescription = stringResource(R.string.cart_title),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Inside
            )

            // With the 5 passed from the preview branch, this check holds and the badge reads "5".
            if (numItems > 0) {
                Text(
                    text = numItems.toString(),
                    modifier = Modifier
                        .padding(top = 4.dp, end = 4.dp)
                        .background(navCartItemsCountBackgroundColor, CircleShape)
                        .size(16.dp),
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
