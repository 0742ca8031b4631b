/*
 * Extension functions that load images into an ImageView with Glide, and that scale, rotate and
 * save Bitmaps. Each loader builds a Glide request from the application context and may add a
 * placeholder, a cross-fade or crop transforms. It then attaches a listener that passes success or
 * failure to the optional onDone callback and starts the load into the receiving view. An
 * exception thrown while the request is being built is logged with elog and swallowed, and onDone
 * is not called in that case. The Bitmap helpers work out target sizes from the aspect ratio and
 * pass them to scale. The save helpers compress into memory first and then write the bytes to a
 * file.
 */
package com.alletia.skotlinextensions

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Plain load with no transforms, logging the url before and after. Both listener methods return
 * false, so Glide still shows the result or its own failure handling on the view, and onDone only
 * observes the outcome.
 */
fun ImageView.loadUrl(url: String?, onDone: ((Boolean) -> Unit)? = null) {
    try {
        dlog("Loading url $url", "ImageExtensions")
        // The application context gives an application-level request manager, so the load is not
        // tied to an activity or fragment lifecycle.
        Glide.with(context.applicationContext)
            .load(url)
            .addListener(object : RequestListener<Drawable> {
                // The exception may be null, in which case only onDone(false) is reported.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    e?.also { elog(it, "ImageExtensions") }
                    onDone?.invoke(false)
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    dlog("Loaded $url", "ImageExtensions")
                    onDone?.invoke(true)
                    return false
                }
            }).into(this)
    } catch (e: Exception) {
        elog(e, "ImageExtensions")
    }
}

/**
 * The placeholder is added only when a resource id is given, and the cross-fade only when fadeIn
 * is true; fadeIn defaults to true here.
 */
fun ImageView.loadUrl(url: String?, fadeIn: Boolean = true, placeholder: Int? = null, onDone: ((Boolean) -> Unit)? = null) {
    try {
        val request = Glide.with(context.applicationContext)
            .load(url)
        placeholder?.let { request.placeholder(it) }
        if (fadeIn) request.transition(DrawableTransitionOptions.withCrossFade())
        request.addListener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                e?.also { elog(it, "ImageExtensions") }
                onDone?.invoke(false)
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                onDone?.invoke(true)
                return false
            }
        })
        request.into(this)
    } catch (e: Exception) {
        elog(e, "ImageExtensions")
    }
}

/**
 * Same flow as the plain url loader, but the source is a local File, logged by its path.
 */
fun ImageView.loadFile(file: File, onDone: ((Boolean) -> Unit)? = null) {
    try {
        dlog("Loading file $file", "ImageExtensions")
        Glide.with(context.applicationContext)
            .load(file)
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    e?.also { elog(it, "ImageExtensions") }
                    onDone?.invoke(false)
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    dlog("Loaded $file", "ImageExtensions")
                    onDone?.invoke(true)
                    return false
                }
            }).into(this)
    } catch (e: Exception) {
        elog(e, "ImageExtensions")
    }
}

/**
 * The radius is converted from dp to pixels with dpToPx before building RoundedCorners.
 * MultiTransformation applies its list in order, so CenterCrop first fills the view's bounds and
 * the corners are cut on that cropped image. For example, radiusDp 8 becomes whatever pixel count
 * dpToPx returns for this context's density.
 */
fun ImageView.loadFileRoundedCorners(file: File, radiusDp: Int, onDone: ((Boolean) -> Unit)? = null) {
    try {
        Glide.with(context.applicationContext)
            .load(file).centerCrop()
            .transform(MultiTransformation(listOf<BitmapTransformation>(CenterCrop(), RoundedCorners(dpToPx(context, radiusDp)))))
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    e?.also { elog(it, "ImageExtensions") }
                    onDone?.invoke(false)
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    onDone?.invoke(true)
                    return false
                }
            }).into(this)
    } catch (e: Exception) {
        elog(e, "ImageExtensions")
    }
}

/**
 * Rounded-corner variant for urls, with an 8 dp radius and no fade by default; it uses the same
 * crop-then-round order as loadFileRoundedCorners.
 */
fun ImageView.loadUrlRoundedCorners(url: String?, radiusDp: Int = 8, fadeIn: Boolean = false, placeholder: Int? = null, onDone: ((Boolean) -> Unit)? = null) {
    try {
        var request = Glide.with(context.applicationContext)
            .load(url)
            .centerCrop()
            .transform(MultiTransformation(listOf<BitmapTransformation>(CenterCrop(), RoundedCorners(dpToPx(context, radiusDp)))))
        // The builder is reassigned after each optional step, so the placeholder and transition
        // stay on the builder that reaches into().
        placeholder?.let { request = request.placeholder(it) }
        if (fadeIn) request = request.transition(DrawableTransitionOptions.withCrossFade())
        request.addListener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                e?.also { elog(it, "ImageExtensions") }
                onDone?.invoke(false)
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                onDone?.invoke(true)
                return false
            }
        }).into(this)
    } catch (e: Exception) {
        elog(e, "ImageExtensions")
    }
}

/**
 * Overload whose placeholder resource id is required rather than optional.
 */
fun ImageView.loadUrl(url: String?, placeholder: Int, onDone: ((Boolean) -> Unit)? = null) {
    try {
        dlog("Loading url $url", "ImageExtensions")
        Glide.with(context.applicationContext)
            .load(url)
            .placeholder(placeholder)
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    e?.also { elog(it, "ImageExtensions") }
                    onDone?.invoke(false)
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    dlog("Loaded $url", "ImageExtensions")
                    onDone?.invoke(true)
                    return false
                }
            }).into(this)
    } catch (e: Exception) {
        elog(e, "ImageExtensions")
    }
}

/**
 * Returns the ViewTarget produced by into(), or null when building the request threw. The
 * placeholder and cross-fade are set before the circular crop transforms.
 */
fun ImageView.loadUrlCircle(url: String?, fadeIn: Boolean = true, placeholderResource: Int? = null, onDone: ((Boolean) -> Unit)? = null): ViewTarget<ImageView, Drawable>? {
    return try {
        dlog("Loading url $url", "ImageExtensions")
        var request = Glide.with(context.applicationContext)
            .load(url)
        placeholderResource?.let { request = request.placeholder(it) }
        if (fadeIn) request = request.transition(DrawableTransitionOptions.withCrossFade())
        request
            .centerCrop()
            .transform(MultiTransformation(listOf<BitmapTransformation>(CenterCrop(), CircleCrop())))
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    e?.also { elog(it, "ImageExtensions") }
                    onDone?.invoke(false)
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    dlog("Loaded $url", "ImageExtensions")
                    onDone?.invoke(true)
                    return false
                }
            }).into(this)
    } catch (e: Exception) {
        // javaClass here is the receiver view's class, so the log tag is something like the view's
        // simple class name rather than "ImageExtensions".
        elog(e, javaClass.simpleName ?: "Unknown")
        null
    }
}

/**
 * Loads a drawable resource id and crops it to a circle, returning the ViewTarget or null on a
 * thrown exception like loadUrlCircle.
 */
fun ImageView.loadResourceCircle(resource: Int, onDone: ((Boolean) -> Unit)? = null): ViewTarget<ImageView, Drawable>? {
    return try {
        dlog("Loading url $resource", "ImageExtensions")
        Glide.with(context.applicationContext)
            .load(resource)
            .centerCrop()
            .transform(MultiTransformation(listOf<BitmapTransformation>(CenterCrop(), CircleCrop())))
            .addListener(object : RequestListener<Drawable> {

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    e?.also { elog(it, "ImageExtensions") }
                    onDone?.invoke(false)
                    return false
                }

                // Inside this method, resource is the loaded Drawable parameter, which shadows the
                // outer Int, so the log prints the Drawable rather than the id.
                override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    dlog("Loaded $resource", "ImageExtensions")
                    onDone?.invoke(true)
                    return false
                }
            }).into(this)
    } catch (e: Exception) {
        elog(e, javaClass.simpleName ?: "Unknown")
        null
    }
}

/**
 * A null url shows the placeholder directly with setImageResource and starts no Glide request;
 * onDone is not invoked on that path.
 */
fun ImageView.loadUrl(url: String?, placeholder: Int, round: Boolean = false, onDone: ((Boolean) -> Unit)? = null) {
    try {
        if (url == null)
            setImageResource(placeholder)
        else
            Glide.with(context.applicationContext)
                .load(url)
                .placeholder(placeholder)
                .apply { if (round) centerCrop().circleCrop() }
                .addListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        e?.also { elog(it, "ImageExtensions") }
                        onDone?.invoke(false)
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        onDone?.invoke(true)
                        return false
                    }
                }).into(this)
    } catch (e: Exception) {
        elog(e, "ImageExtensions")
    }
}

/**
 * Same as the resource-placeholder overload, but the placeholder is an already built Drawable.
 */
fun ImageView.loadUrl(url: String?, placeholder: Drawable, onDone: ((Boolean) -> Unit)? = null) {
    try {
        Glide.with(context.applicationContext)
            .load(url)
            .placeholder(placeholder)
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    e?.also { elog(it, "ImageExtensions") }
                    onDone?.invoke(false)
                    return false
                }
                override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    onDone?.invoke(true)
                    return false
                }
            })
            .into(this)
    } catch (e: Exception) {
        elog(e, "ImageExtensions")
    }
}


/**
 * filter is false, so scaling uses nearest-neighbour sampling without bilinear smoothing.
 */
fun Bitmap.scale(width: Int, height: Int): Bitmap = Bitmap.createScaledBitmap(this, width, height, false)

/**
 * Fits the longer side to targetSize and keeps the aspect ratio; size is the new width and
 * otherSize the new height. For example, 400x200 with target 100 gives 100x50, and 200x400 gives
 * 50x100. The float result is truncated, so 300x200 with target 100 gives 100x66.
 */
fun Bitmap.resize(targetSize: Int): Bitmap {
    val width = this.width
    val height = this.height
    val size: Int
    val otherSize: Int
    when {
        height > width -> {
            otherSize = targetSize
            size = (targetSize * (width.toFloat() / height.toFloat())).toInt()
        }
        width > height -> {
            size = targetSize
            otherSize = (targetSize * (height.toFloat() / width.toFloat())).toInt()
        }
        height == width -> {
            size = targetSize
            otherSize = targetSize
        }
        else -> {
            size = -1
            otherSize = -1
        }
    }
    return scale(size, otherSize)
}

/**
 * Keeps the aspect ratio with a fixed width. For example, 400x300 to width 200 gives height
 * 200*0.75 = 150. A very wide image can truncate to height 0, for example 1000x1 to 100, and
 * createScaledBitmap rejects sizes of 0 or less.
 */
fun Bitmap.resizeToWidth(targetWidth: Int): Bitmap {
    val width = this.width
    val height = this.height
    val targetHeight: Int = when {
        height == width -> targetWidth
        else -> (targetWidth * (height.toFloat() / width.toFloat())).toInt()
    }
    return scale(targetWidth, targetHeight)
}

/**
 * Mirrors resizeToWidth with height fixed: 300x400 to height 200 gives width 200*0.75 = 150.
 */
fun Bitmap.resizeToHeight(targetHeight: Int): Bitmap {
    val width = this.width
    val height = this.height
    val targetWidth: Int = when {
        height == width -> targetHeight
        else -> (targetHeight * (width.toFloat() / height.toFloat())).toInt()
    }
    return scale(targetWidth, targetHeight)
}

/**
 * Returns a new bitmap sized to the rotated bounds, so a 90-degree rotation swaps width and
 * height; filtering is on to smooth non-right angles. The receiver is left unchanged.
 */
fun Bitmap.rotate(angle: Float): Bitmap {
    val matrix = Matrix()
    matrix.postRotate(angle)
    return Bitmap.createBitmap(this, 0, 0, this.width, this.height, matrix, true)
}

/**
 * The folder must already exist: createNewFile does nothing if the file exists, and
 * FileOutputStream then truncates it before writing. Quality has no effect for lossless formats
 * such as PNG.
 */
fun Bitmap.save(folder: String, name: String, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG, quality: Int = 90): File {
    val outStream = ByteArrayOutputStream()
    // Compressing into a ByteArrayOutputStream first means the file is only opened once the whole
    // encoded image is in memory.
    compress(format, quality, outStream)
    val file = File(folder + File.separator + name)
    file.createNewFile()
    val fo = FileOutputStream(file)
    fo.write(outStream.toByteArray())
    fo.close()
    return file
}

/**
 * Unlike the folder/name overload, this one deletes any existing file and creates missing parent
 * folders before writing, and it returns nothing.
 */
fun Bitmap.save(file: File, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG, quality: Int = 90) {
    if (file.exists()) {
        dlog("${file.absolutePath} ja existeix. Eliminant el fitxer anterior.", tag = "SSIMAGES")
        file.delete()
    }
    file.parentFile?.let {
        if (!it.exists()) {
            dlog("${it.absolutePath} no existeix. Creant carpetes.", tag = "SSIMAGES")
            it.mkdirs()
        }
    }
    dlog("Parent file[${file.parentFile?.absolutePath}] exists[${file.parentFile?.exists()}]", tag = "SSIMAGES")
    val outStream = ByteArrayOutputStream()
    dlog("Comprimint bitmap a JPEG de qualitat $quality", tag = "SSIMAGES")
    compress(format, quality, outStream)
    file.createNewFile()
    val fo = FileOutputStream(file)
    fo.write(outStream.toByteArray())
    fo.close()
}


/**
 * Returns Unit when the drawable was set and null when looking it up or setting it threw, so
 * callers can tell the two cases apart; the log tag comes from the receiver view's class.
 */
fun ImageView.loadDrawableByName(resourceName: String): Unit? {
    return try {
        setImageDrawable(context.getDrawableByName(resourceName))
    } catch (e: Exception) {
        val tag = javaClass.simpleName ?: "Unknown"
        elog(e, tag)
        null
    }
}
