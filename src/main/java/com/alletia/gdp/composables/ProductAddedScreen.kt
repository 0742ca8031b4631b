/*
 * Shows a popup for a product just added to the cart, in two animated layers driven by two
 * caller-owned flags. A translucent full-screen scrim is visible while either isAdding or isAdded
 * is true, and it shows a loading animation only while isAdding is true. A white confirmation
 * panel slides in while isAdded is true, showing the product and a button that opens
 * BasketActivity. Every dismiss path sets isAdded to false and calls closePopup, but none of them
 * resets isAdding. Both layers stay hidden whenever product is null.
 */
package com.alletia.gdp.composables

import android.content.Intent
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.alletia.gdp.R
import com.alletia.gdp.activities.BasketActivity
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.model.Product

@Composable
fun ProductAddedScreen(isAdding: MutableState<Boolean>, isAdded: MutableState<Boolean>, product: Product?, closePopup: () -> Unit) {
    val context = LocalContext.current

    //Loading
    AnimatedVisibility(visible = product != null && (isAdding.value || isAdded.value), enter = fadeIn(), exit = fadeOut()) {
        Box(modifier = Modifier
            .fillMaxSize()
            .background(Color(0x99FFFFFF))
            .composed {
                clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null) { isAdded.value = false; closePopup() }
            },
            contentAlignment = Alignment.Center
        ) {
            // Once isAdding turns false while isAdded is true, the scrim stays up but is empty
            // behind the panel.
            if(isAdding.value) {
                GdpLoadingAnimation()
            }
        }
    }

    //Confirmation
    AnimatedVisibility(visible = product != null && isAdded.value, enter = slideIn(animationSpec = tween(500)) { IntOffset(0, it.height) }, exit = slideOut(animationSpec = tween(500)) { IntOffset(0, it.height) } ) {
        Column(modifier = Modifier
            .fillMaxWidth()
            .background(Color.White), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(Modifier
                .fillMaxWidth()
                .background(GdpMarineBlue)
                .padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the title all the spare width, which pushes the close button to
                // the row's end.
                Text(text = stringResource(id = R.string.productAddedToCart_lbl_title), modifier = Modifier.weight(1f), color = Color.White)
                // The 28dp box gives the 12dp icon a larger touch target.
                Box(Modifier
                    .size(28.dp)
                    .clickable { isAdded.value = false; closePopup() }, contentAlignment = Alignment.Center) {
                    Image(painterResource(id = R.drawable.close_white), contentDescription = "Close", modifier = Modifier.size(12.dp))
                }
            }
            // The product is drawn with purchaseEnabled set to false.
            product?.DrawFlat(purchaseEnabled = false)
            Spacer(modifier = Modifier.height(32.dp))
            // The popup is closed and isAdded cleared before the basket screen starts, with no
            // options bundle.
            GdpBorderButton(stringResource(id = R.string.productAddedToCart_btn_showCart), Modifier.padding(horizontal = 16.dp), onClick = {
                closePopup()
                isAdded.value = false
                val intent = Intent(context, BasketActivity::class.java)
                context.startActivity(intent, null)
            })
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}

/**
 * The design-tool preview draws ProductAddedScreenLambdas.sampleScreen on a white surface.
 */
@Preview
@Composable
fun ProductAddedPreview() {
    Surface(color = Color.White) {
        ProductAddedScreenLambdas.sampleScreen()
    }
}
