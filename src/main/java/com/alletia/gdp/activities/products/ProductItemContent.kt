/*
 * Draws one compatibility card of a product inside a horizontal lazy list, as a composable
 * function that takes the item scope and an index. The instance holds the list of items, the
 * product and a context. On each call it reads the item at the index as a ProductCompatibility and
 * shows its first image and its name. Tapping the card opens ProductDetailActivity for that
 * compatibility. The spacing of a card depends on its index and on the size of
 * product.compatibilities, not on the size of items.
 */
package com.alletia.gdp.activities.products

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.annotation.ExperimentalCoilApi
import coil.compose.rememberImagePainter
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.model.Product
import com.alletia.gdp.model.ProductCompatibility

/**
 * Composable that shows the product item content.
 * It shows the image and the name of a product compatibility and opens its detail on click.
 * @property items The list of [ProductCompatibility] to show
 * @property product The [Product] whose compatibilities are shown
 * @property context The [Context] to use
 */
@OptIn(ExperimentalCoilApi::class)
class ProductItemContent(
    private val items: List<*>,
    private val product: Product,
    private val context: Context
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int
    ) {
        // The cast throws if the element is not a ProductCompatibility, and the index must be
        // within items.
        val compatibility = items[index] as ProductCompatibility
        // Only the outer cards get 16dp on their outer side; all other sides get 4dp. With 3
        // compatibilities, index 0 gets 16dp at the start, and index 2 gets 16dp at the end
        // because 2 + 1 >= 3. The !! throws when compatibilities is null.
        Card(
            modifier = Modifier
                .padding(
                    start = if (index == 0) 16.dp else 4.dp,
                    end = if (index + 1 >= product.compatibilities!!.size) 16.dp else 4.dp
                )
                .clickable {
                    val intent = Intent(context, ProductDetailActivity::class.java)
                    // "productId" is the same extra key that PutProductId and PutAlternativeId
                    // write.
                    intent.putExtra("productId", compatibility.itemId)
                    context.startActivity(intent, null)
                },
            backgroundColor = Color.White,
            elevation = 6.dp
        ) {
            // The fixed 90dp width also sets the width of the image, which fills the column.
            Column(
                modifier = Modifier
                    .padding(
                        vertical = 8.dp,
                        horizontal = 12.dp
                    )
                    .width(90.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A compatibility without images gets an empty url.
                val painter = rememberImagePainter(
                    data = compatibility.imagesURL.firstOrNull().orEmpty(),
                    builder = { crossfade(true) }
                )

                // The item name serves as the image's accessibility description.
                Image(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp),
                    painter = painter,
                    contentDescription = compatibility.itemName
                )
                Text(
                    modifier = Modifier.padding(top = 4.dp),
                    text = compatibility.itemName,
                    color = gdpMarineBlue,
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 12.sp
                )
            }
        }
    }
}
