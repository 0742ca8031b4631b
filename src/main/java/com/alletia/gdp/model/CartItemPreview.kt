@file:JvmName("CartItemKt")

package com.alletia.gdp.model

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
fun CartItemPreview() {
    Surface(color = Color.White) {
        // Dark mode is forced off so the preview always shows the light style on its white
        // surface.
        androidx.compose.runtime.CompositionLocalProvider(
            LocalDarkMode provides false
        ) {
            // Uses a multiple and lowest of 2 with initial quantity 2, so the decrement does
            // nothing and increment goes to 4.
            CartItem(
                itemName = "Espardenya Clásica",
                itemId = "itemId",
                itemGroupId = "itemGroupId",
                itemSku = null,
                item2Price = 100.0,
                multiple = 2,
                lowest = 2,
                maxQty = null,
                maxFree = null,
                maxDiscount = null,
                onImageClicked = fun() { },
                onThumbnailRequested = fun(_: String): String? { return null },
                onCartUpdate = fun(_: String, _: Double, _: Boolean, _: Boolean, _: Boolean) { },
                onCartDelete = fun(_: String) { },
                onCartSave = fun(_: String) { },
                onStockCheck = fun(_: String, _: Double, _: (Double) -> Unit) { },
                units = "UN",
                showTaxes = true,
                singleQty = false,
                showItemSku = false,
                initialQty = 2.0,
                imageUrl = "https://images.example/products/sample_product.jpg",
                isLoadingImage = false
            )
        }
    }
}
