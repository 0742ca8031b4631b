package com.alletia.gdp.model

import android.os.Parcelable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.activities.ui.theme.GdpSicklyGreen
import com.alletia.scomposecomponents.components.SHorizontalImagePager
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * RawValue makes Parcelize write the image list as a generic value rather than generating typed
 * parceling code for it.
 */
@Parcelize
data class Product (
    var imagesURL : @RawValue List<String>? = null,
) : Parcelable {

    @Composable
    fun DrawCard (
        isFirst : Boolean = false,
        isLast : Boolean = false,
        orderProduct: OrderProduct? = null,
        currency : String = "EUR",
        onImageClicked: () -> Unit = {},
        purchaseEnabled : Boolean = true,
        requestStock : ((Product) -> Unit),
        onProductLineClicked : ((String) -> Unit)? = null,
        onAdd : (Product, Int) -> Unit = { _, _ -> })
    {
        // The context is read during composition because LocalContext can't be read inside the
        // click lambda, which runs outside composition.
        val context = LocalContext.current
        Card(
            Modifier
                .padding(
                    start = 16.dp,
                    top = when {
                        // The first card gets extra top space and the last extra bottom space, so
                        // the list has outer margins while adjacent cards sit 8 dp apart (6 below
                        // plus 2 above).
                        isFirst -> 18.dp
                        else -> 2.dp
                    },
                    end = 16.dp,
                    bottom = when {
                        isLast -> 22.dp
                        else -> 6.dp
                    }
                )
                .fillMaxWidth()
                .clickable {
                    openDetail(context)
                },
            shape = RectangleShape,
            elevation = 4.dp
        ) {
            // Receiver is the card's content scope; the row layout and purchase callbacks come
            // from DrawFlat, so this card only adds spacing, elevation and the tap-to-detail
            // behaviour.
            this.DrawFlat(
                orderProduct = orderProduct,
                currency = currency,
                onImageClicked = onImageClicked,
                purchaseEnabled = purchaseEnabled,
                requestStock = requestStock,
                onProductLineClicked = onProductLineClicked,
                onAdd = onAdd
            )
        }
    }

    // Full-screen pager over the product images, with a close button in the top-left corner.
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun DrawImagePager(
        page: Int = 0,
        close: () -> Unit,
    ) {
        // Black backdrop behind the pager, so images that don't fill the screen show black margins
        // rather than whatever is drawn underneath.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.Center,
        ) {
            // The images list may be null; the pager opens at page, which is not checked against
            // the list size here.
            SHorizontalImagePager(
                modifier = Modifier
                    .fillMaxSize(),
                expandCircleColor = GdpSicklyGreen,
                expandCircleContentColor = GdpMarineBlue,
                images = imagesURL,
                startIndex = page,
                showExpand = true
            )
            // A second full-size box layered after the pager is drawn on top of it, so the close
            // button stays visible and clickable over the images.
            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                val context = LocalContext.current
                Image(
                    painter = painterResource(id = R.drawable.close),
                    contentDescription = context.getString(R.string.close),
                    modifier = Modifier
                        .size(48.dp)
                        .clickable {
                            close.invoke()
                        },
                    contentScale = ContentScale.Inside)
            }
        }
    }
}
