package com.alletia.tools

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Log
import android.widget.TextView
import com.bumptech.glide.RequestManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Html.ImageGetter that loads the images of an HTML text with Glide. It hands back an empty
 * placeholder at once, fills it when the bitmap arrives (scaled to the TextView's width) and
 * then re-sets the text so the TextView measures it again.
 */
class HtmlImageGetter(
    private val scope: CoroutineScope,
    private val res: Resources,
    private val glide: RequestManager,
    private val htmlTextView: TextView
) : Html.ImageGetter {

    override fun getDrawable(url: String): Drawable {
        val holder = BitmapDrawablePlaceHolder(res, null)

        scope.launch(Dispatchers.IO) {
            try {
                val bitmap = glide.asBitmap().load(url).submit().get()
                val drawable = BitmapDrawable(res, bitmap)

                // Images wider than the text are scaled down to its width, keeping their ratio.
                val maxWidth = htmlTextView.width - htmlTextView.paddingLeft - htmlTextView.paddingRight
                val width = if (maxWidth > 0 && bitmap.width > maxWidth) maxWidth else bitmap.width
                val height = if (bitmap.width > 0) bitmap.height * width / bitmap.width else bitmap.height

                drawable.setBounds(0, 0, width, height)
                holder.setDrawable(drawable)
                holder.setBounds(0, 0, width, height)

                withContext(Dispatchers.Main) {
                    htmlTextView.text = htmlTextView.text
                }
            } catch (e: Exception) {
                Log.e("HtmlImageGetter", "Error: ${e.localizedMessage}", e)
            }
        }

        return holder
    }

    internal class BitmapDrawablePlaceHolder(res: Resources, bitmap: Bitmap?) : BitmapDrawable(res, bitmap) {
        private var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }

        fun setDrawable(drawable: Drawable) {
            this.drawable = drawable
        }
    }
}
