/*
 * Shows a list of image URLs as horizontally swipeable pages, with an optional row of indicator
 * dots over the bottom edge. The deprecated overload accepts an extra offscreenLimit and forwards
 * everything else to the current overload. Each page is drawn by ImageViewPage, which passes the
 * URL and its placeholder, fallback and loading settings to SUrlImage, and makes the image either
 * pinch-zoomable or clickable. One pager state, starting at defaultSelectedIndex, is shared by the
 * pager and the indicator so the active dot follows the visible page.
 */
package com.alletia.scomposecomponents.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.rememberPagerState

/**
 * The ReplaceWith expression lists the same arguments minus offscreenLimit, so an IDE quick fix
 * rewrites a call to the current overload.
 */
@Deprecated(
    message = "S'ha eliminat offscreenLimit",
    replaceWith = ReplaceWith("SHorizontalImagePager(modifier, itemModifier, contentScale, unselectedColor, selectedColor, imageUrlList, placeholder, fallback, loading, defaultSelectedIndex, isIndicatorEnabled, zoomable, onItemClicked)")
)
@ExperimentalPagerApi
@Composable
fun SHorizontalImagePager(
    modifier: Modifier = Modifier,
    itemModifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    unselectedColor: Color = Color.LightGray,
    selectedColor: Color = Color.White,
    imageUrlList: List<String> = emptyList(),
    placeholder: Int? = null,
    fallback: Int? = null,
    loading: @Composable (() -> Unit)? = null,
    defaultSelectedIndex: Int = 0,
    isIndicatorEnabled: Boolean = true,
    zoomable: Boolean = false,
    offscreenLimit: Int = 1,
    onItemClicked: (Int) -> Unit = {},
) {
    // Every argument except offscreenLimit is passed through under the same name, so both
    // overloads render the same way.
    SHorizontalImagePager(
        modifier = modifier,
        itemModifier = itemModifier,
        contentScale = contentScale,
        unselectedColor = unselectedColor,
        selectedColor = selectedColor,
        imageUrlList = imageUrlList,
        placeholder = placeholder,
        fallback = fallback,
        loading = loading,
        defaultSelectedIndex = defaultSelectedIndex,
        isIndicatorEnabled = isIndicatorEnabled,
        zoomable = zoomable,
        onItemClicked = onItemClicked,
    )
}

@ExperimentalPagerApi
@Composable
fun SHorizontalImagePager(
    modifier: Modifier = Modifier,
    itemModifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    unselectedColor: Color = Color.LightGray,
    selectedColor: Color = Color.White,
    imageUrlList: List<String> = emptyList(),
    placeholder: Int? = null,
    fallback: Int? = null,
    loading: @Composable (() -> Unit)? = null,
    defaultSelectedIndex: Int = 0,
    isIndicatorEnabled: Boolean = true,
    zoomable: Boolean = false,
    onItemClicked: (Int) -> Unit = {},
) {
    // initialPage is only used when the state is first created, so a later change to
    // defaultSelectedIndex does not move the pager.
    val pagerState = rememberPagerState(initialPage = defaultSelectedIndex)

    // Both children share this Box, and the indicator is composed after the pager, so it is drawn
    // on top and aligned to the bottom centre.
    Box(contentAlignment = Alignment.BottomCenter) {
        HorizontalPager(
            count = imageUrlList.size,
            modifier = modifier,
            state = pagerState
        ) {
            // it is the page index, captured by the click lambda, so tapping the second image
            // calls onItemClicked(1).
            ImageViewPage(
                modifier = itemModifier,
                contentScale = contentScale,
                item = imageUrlList[it],
                placeholder = placeholder,
                fallback = fallback,
                loading = loading,
                zoomable = zoomable,
                onItemClicked = { onItemClicked(it) }
            )
        }
        // With zero or one image no dots are shown, since a single dot says nothing about
        // position.
        if (isIndicatorEnabled && imageUrlList.size > 1) {
            HorizontalPagerIndicator(
                pagerState = pagerState,
                modifier = Modifier.padding(16.dp),
                activeColor = selectedColor,
                inactiveColor = unselectedColor,
            )
        }
    }
}

@Composable
private fun ImageViewPage(
    modifier: Modifier,
    contentScale: ContentScale,
    item: String,
    placeholder: Int? = null,
    fallback: Int? = null,
    loading: @Composable (() -> Unit)? = null,
    zoomable: Boolean,
    onItemClicked: () -> Unit = {},
) {
    // The branches are exclusive: a zoomable page gets the transform gesture but no clickable, so
    // onItemClicked is not called for it.
    if (zoomable) {
        // Each page keeps its own saved scale, so zooming one image leaves the others at their own
        // size.
        var scale by rememberSaveable { mutableStateOf(1f) }
        val state = rememberTransformableState { zoomChange, _, _ ->
            val newScale = scale * zoomChange
            // Clamps the running scale to the range 1 to 3: from 2.5 a zoomChange of 1.5 gives
            // 3.75, stored as 3, and 0.3 gives 0.75, stored as 1. Pan and rotation are ignored.
            scale = if (newScale < 1f) 1f else if (newScale > 3f) 3f else newScale
        }

        // The gesture sits on this page-sized Box while only the inner image is scaled, and the
        // clip stops the enlarged image drawing past the page edges.
        Box(
            modifier = Modifier
                .clip(RectangleShape)
                .fillMaxHeight()
                .fillMaxWidth()
                .transformable(state = state),
            contentAlignment = Alignment.Center
        ) {
            // graphicsLayer scales at draw time, so layout size stays fixed and zoom does not
            // shift neighbouring pages.
            SUrlImage(
                url = item,
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth()
                    .graphicsLayer(
                        scaleX = scale,
                        scaleY = scale
                    )
                    .then(modifier),
                contentScale = contentScale,
                placeholder = placeholder,
                fallback = fallback,
                loading = loading,
            )
        }
    } else {
        // The caller's itemModifier is appended after clickable, so it applies inside the click
        // area.
        SUrlImage(
            url = item,
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth()
                .clickable(onClick = { onItemClicked() })
                .then(modifier),
            contentScale = contentScale,
            placeholder = placeholder,
            fallback = fallback,
            loading = loading,
        )
    }
}

/**
 * Two URLs make the size check pass, so the preview also shows the indicator.
 */
@Preview(showBackground = false)
@Composable
fun SHorizontalImagePagerPreview() {
    SHorizontalImagePager(
        modifier = Modifier,
        imageUrlList = listOf(
            "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcTSIZNR-DG7bxuA09fXi6C4hFZba6AE_4ESPxsvBD42232Em-Wt9mIx7YZERPYa3ZXx83A&usqp=CAU",
            "https://res.cloudinary.com/demo/image/upload/sample.jpg",
        ),
    )
}
