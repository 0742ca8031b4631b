/*
 * Shows images from URLs in Compose through Coil and can fetch them ahead of time. SUrlImage draws
 * a fixed drawable in previews. Otherwise it builds a remembered Coil painter from a loader picked
 * by getImageLoader and lays optional loading and error content over the painter's state. The two
 * loaders are top-level lateinit values built once by initUrlImageLoaders, which each path that
 * reads them calls first. The preload helpers queue requests on the full loader.
 */
package com.alletia.scomposecomponents.components

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import coil.ImageLoader
import coil.annotation.ExperimentalCoilApi
import coil.compose.ImagePainter
import coil.compose.rememberImagePainter
import coil.decode.GifDecoder
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import coil.size.OriginalSize
import com.alletia.scomposecomponents.R
import com.alletia.tools.getCachedOkHttpClient
import com.alletia.tools.initCachedOkHttpClient

@Composable
fun SUrlImage(
    url:                  String,
    modifier:             Modifier = Modifier,
    crossFadeEnabled:     Boolean = true,
    contentDescription:   String = "",
    contentScale:         ContentScale = ContentScale.Fit,
    contentAlignment:     Alignment = Alignment.Center,
    colorFilter:          ColorFilter? = null,
    originalSize:         Boolean = false,
    @DrawableRes placeholder:        Int? = null,
    @DrawableRes fallback:           Int? = null,
    @DrawableRes errorDrawable:      Int? = null,
    @DrawableRes previewDrawable:    Int = R.drawable.ic_preview_drawable,
    onError:              @Composable (() -> Unit)? = null,
    loading:              @Composable (() -> Unit)? = null
) {
    // Previews render previewDrawable with the same scale, alignment and filter, so no loader or
    // network call is made there.
    if (LocalInspectionMode.current) {
        Image(
            painter             = painterResource(id = previewDrawable),
            contentDescription  = contentDescription,
            modifier            = modifier,
            alignment           = contentAlignment,
            contentScale        = contentScale,
            alpha               = DefaultAlpha,
            colorFilter         = colorFilter
        )
    } else {
        val context = LocalContext.current

        // Inspection mode is off in this branch, so svgEnabled is true and the full loader with
        // SVG support is returned.
        val imageLoader = getImageLoader(context, !LocalInspectionMode.current)

        // Only the options given as non-null are set on the request, so a missing placeholder,
        // fallback or error drawable leaves Coil's default in place.
        val imagePainter = rememberImagePainter(
            data                = url,
            imageLoader         = imageLoader,
            builder             = {
                crossfade(crossFadeEnabled)
                if (placeholder != null) placeholder(placeholder)
                if (fallback != null) fallback(fallback)
                if (errorDrawable != null) error(errorDrawable)
                if (originalSize) size(OriginalSize)
            }
        )

        // The Box stacks the loading and error content centred over the image, which fills the
        // Box's size.
        Box(
            modifier         = modifier,
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter             = imagePainter,
                contentDescription  = contentDescription,
                modifier            = Modifier.fillMaxSize(),
                alignment           = contentAlignment,
                contentScale        = contentScale,
                alpha               = DefaultAlpha,
                colorFilter         = colorFilter
            )

            // The loading content shows only when a loading lambda is given and the state is Empty
            // or Loading, and it fades out once the state becomes Success or Error.
            AnimatedVisibility(
                visible     = loading != null && (imagePainter.state is ImagePainter.State.Empty || imagePainter.state is ImagePainter.State.Loading),
                enter       = fadeIn(),
                exit        = fadeOut()
            ) {
                loading?.invoke()
            }

            // The error content is composed only in the Error state, on top of the image and any
            // errorDrawable it shows.
            if (imagePainter.state is ImagePainter.State.Error && onError != null) {
                onError.invoke()
            }
        }
    }
}

/**
 * Maps svgEnabled to a shared loader: true gives fullLoader (SVG and GIF), false gives liteLoader
 * (GIF only).
 */
@Suppress("MoveVariableDeclarationIntoWhen")
@OptIn(ExperimentalCoilApi::class)
private fun getImageLoader(context: Context, svgEnabled: Boolean): ImageLoader {
    // This must run before fullLoader or liteLoader is read, because reading a lateinit property
    // before it is set throws.
    initUrlImageLoaders(context)

    val liteImageLoader = !svgEnabled
    return when {
        svgEnabled      -> fullLoader
        liteImageLoader -> liteLoader
        else            -> {
            ImageLoader.Builder(context)
                .componentRegistry {
                    if (svgEnabled) add(SvgDecoder(context))
                    add(GifDecoder())
                }
                .okHttpClient(getCachedOkHttpClient(context))
                .build()
        }
    }
}

/**
 * The request has no target, so the image is only fetched into the full loader's caches, the
 * loader SUrlImage uses outside previews.
 */
fun preloadImageSUrl(context: Context, url: String) {
    initUrlImageLoaders(context)

    val request =
        ImageRequest
            .Builder(context)
            .data(url)
            .build()

    fullLoader.enqueue(request)
}

/**
 * Does nothing for a null list, and skips null items and items whose getUrl returns null.
 */
fun <T> List<T>?.preloadImagesSUrl(context: Context, getUrl: (T) -> String?) {
    initCachedOkHttpClient(context)
    this?.forEach {
        it?.let(getUrl)?.let {
            preloadImageSUrl(context, it)
        }
    }
}

/**
 * Each item may give several URLs; a null or empty list from getUrls adds no requests.
 */
fun <T> List<T>?.preloadMultipleImagesSUrl(context: Context, getUrls: (T) -> List<String>?) {
    initCachedOkHttpClient(context)
    this?.forEach {
        it?.let(getUrls)?.forEach {
            preloadImageSUrl(context, it)
        }
    }
}

/**
 * Process-wide loader with SVG and GIF decoders.
 */
@OptIn(ExperimentalCoilApi::class)
lateinit var fullLoader:    ImageLoader

/**
 * Process-wide loader with only the GIF decoder.
 */
@OptIn(ExperimentalCoilApi::class)
lateinit var liteLoader:    ImageLoader

/**
 * The default maxSize is 250 × 1024 × 1024 = 262,144,000 bytes, and it is passed to
 * initCachedOkHttpClient.
 */
fun initUrlImageLoaders(context: Context, maxSize: Long = 250 * 1024L * 1024L) {
    initCachedOkHttpClient(context, maxSize)

    // Each loader is built only on the first call, so later calls with another context or maxSize
    // do not rebuild it.
    if (!::fullLoader.isInitialized) {
        fullLoader = ImageLoader.Builder(context)
            .componentRegistry {
                add(SvgDecoder(context))
                add(GifDecoder())
            }
            .okHttpClient(getCachedOkHttpClient())
            .build()
    }

    if (!::liteLoader.isInitialized) {
        liteLoader = ImageLoader.Builder(context)
            .componentRegistry {
                add(GifDecoder())
            }
            .okHttpClient(getCachedOkHttpClient())
            .build()
    }
}
