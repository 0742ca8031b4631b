/*
 * Describes a shop category and draws it in three Compose layouts: a menu picker row, a full-width
 * home tile and an expandable subcategory row, plus a plainer row for a child category. The
 * composables hold no state of their own. They read name, image and appImageUrl and report taps
 * through the callbacks they are given. Whether a subcategory is expanded lives with the caller,
 * which passes it in as isOpen and learns of taps on the arrow through onToggled.
 */
package com.alletia.gdp.model

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alletia.gdp.activities.ui.theme.gdpGrey
import com.alletia.gdp.activities.ui.theme.gdpIceBlue
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.activities.ui.theme.gdpMarineBlueTransparent
import com.alletia.gdp.R
import com.alletia.scomposecomponents.components.SUrlImage

data class Category(
    var categoryId: String,
    var name: String,
    var image: String?,
    var appImageName: String?,
    var hasChild: Boolean? = false,
    var children: List<Category>? = null
) {

    /**
     * Rebuilt on every read by putting appImageName into a fixed SVG path. If appImageName is
     * null, Kotlin string templates insert the text "null".
     */
    val appImageUrl: String
        get() = "https://www.shop.example/catalogo/app/categories/$appImageName.svg"

    /**
     * Menu row: the whole column is clickable. It shows a 24dp icon loaded from appImageUrl, with
     * a dark placeholder drawable, next to the bold name.
     */
    @Composable
    fun DrawMenuPicker(onClicked: () -> Unit) {
        Column(modifier = Modifier
            .fillMaxWidth()
            .background(gdpIceBlue)
            .clickable(onClick = onClicked),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                SUrlImage(url = appImageUrl, modifier = Modifier.size(24.dp), placeholder = R.drawable.icons_placeholder_dark)
                Text(text = name, color = gdpMarineBlue, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 12.dp, end = 16.dp))
            }
            // The grey 1dp Spacer draws a divider. Its start padding comes before fillMaxWidth, so
            // the line starts 16dp in from the edge instead of running the full width.
            Spacer(modifier = Modifier
                .padding(start = 16.dp)
                .height(1.dp)
                .fillMaxWidth()
                .background(gdpGrey))
        }
    }

    /**
     * Home tile: IntrinsicSize.Max gives the Box the intrinsic height of its content, so the text
     * panel sets the tile height and the image fills that area.
     */
    @Composable
    fun DrawHomeView(onClicked: () -> Unit) {
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max)
            .clickable(onClick = onClicked),
            contentAlignment = Alignment.Center) {

            // Drawn only when image is non-null. It comes before the text panel, so the panel is
            // stacked on top of the cropped image.
            image?.also { SUrlImage(url = it, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }

            // Modifier order matters here. The outer 64/38dp padding sets the margin, the
            // background tints the area inside it, and the inner 8dp padding leaves a tinted band
            // around the bordered text. A blank name makes both the tint and the border
            // transparent, so only the image shows.
            Box(modifier = Modifier
                .padding(horizontal = 64.dp, vertical = 38.dp)
                .fillMaxWidth()
                .background(if (name.isBlank()) Color.Transparent else gdpMarineBlueTransparent)
                .padding(8.dp), contentAlignment = Alignment.TopStart) {
                Text(text = name, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier
                    .border(1.dp, color = if (name.isBlank()) Color.Transparent else Color.White)
                    .padding(horizontal = 8.dp, vertical = 12.dp)
                    .fillMaxWidth())
            }
        }
    }

    /**
     * Expandable row: tapping the name reports this category, and tapping the arrow asks the
     * caller to flip isOpen.
     */
    @Composable
    fun DrawSubcategory(isOpen: Boolean = false, onClicked: (Category) -> Unit, onToggled: (Boolean) -> Unit) {
        Row(modifier = Modifier
            .fillMaxWidth()
            .background(Color.White),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically) {
            // this@Category is needed because inside the Row content lambda, plain this is the
            // RowScope receiver.
            Text(text = name,
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClick = { onClicked(this@Category) })
                    .padding(start = 16.dp, top = 12.dp, bottom = 12.dp),
                color = gdpMarineBlue,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold)

            // A null hasChild counts as false. Rows with children show an up arrow when open and a
            // down arrow when closed. Rows without children show a right arrow.
            val drawId = if (hasChild == true) { if (isOpen) R.drawable.fletxa_dalt else R.drawable.fletxa_baix } else R.drawable.fletxa_dreta

            // The arrow is clickable only when hasChild is true. It sends the negated state, so
            // isOpen false calls onToggled(true). The icon changes only after the caller passes
            // the new isOpen back in.
            Image(painterResource(drawId),
                contentDescription = "",
                modifier = Modifier
                    .clickable(enabled = hasChild == true, onClick = {
                        onToggled.invoke(!isOpen)
                    })
                    .padding(horizontal = 12.dp, vertical = 16.dp))
        }
    }

    /**
     * Child row: indented 32dp and clickable across its whole width. Here this is the Category,
     * because the modifier is built outside the Row lambda.
     */
    @Composable
    fun DrawSubcategoryChild(onClicked: (Category) -> Unit) {
        Row(modifier = Modifier
            .fillMaxWidth()
            .background(gdpIceBlue)
            .clickable(onClick = { onClicked(this) })
            .padding(horizontal = 32.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically) {
            Text(text = name,
                modifier = Modifier
                    .fillMaxWidth(),
                color = gdpMarineBlue,
                fontSize = 16.sp)
        }
    }
}
