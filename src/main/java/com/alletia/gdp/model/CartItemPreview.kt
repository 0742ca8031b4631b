@file:JvmName("CartItemKt")

package com.alletia.gdp.model

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

// Read by previews that want to force the light style; the app theme has no dark palette.
private val LocalDarkMode = androidx.compose.runtime.staticCompositionLocalOf { false }

@Preview
@Composable
fun CartItemPreview() {
    Surface(color = Color.White) {
        // Dark mode is forced off so the preview always shows the light style on its white
        // surface.
        androidx.compose.runtime.CompositionLocalProvider(
            LocalDarkMode provides false
        ) {
            // A single undiscounted line of 2 units. In a preview the stepper gets no quantities,
            // so its minus control stays dimmed.
            CartItem(
                itemName = "Espardenya Clásica",
                itemId = "itemId",
                imagesURL = listOf("https://images.example/products/sample_product.jpg"),
                salesQty = 2.0,
                grossAmount = 100.0,
                linePercent = 0.0,
                price = 100.0,
                retailUnitId = "UN",
                salesPrice = 50.0,
                isSample = 0,
                whatAreYouBuying = ""
            ).Draw(onImageClicked = fun() { }, updateQty = fun(_: Double) { })
        }
    }
}
