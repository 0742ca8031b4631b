/*
 * Holds one picked media item and, once a cached copy exists on disk, points url at it; actualUrl
 * then yields that copy's path, while originalUri keeps the constructor's url.
 */
package com.alletia.sbaseobjects.tools.pickerImatges

import android.content.Context
import android.util.Log
import java.io.File

class MediaModel(var url : String, var status : Boolean, var mime : String? = null)  {
    var cachedFile : File? = null
    var originalUri : String = url
    val actualUrl: String
        get() = cachedFile?.absolutePath ?: url

    fun hasCache(context: Context) : Boolean {
        // The lookup runs only while no cache is known, so later calls reuse the first file found.
        if (cachedFile == null) {
            autoFix(context)
        }
        return cachedFile != null && cachedFile!!.exists()
    }

    // Points url at the cached copy of the image, when one is found
    fun autoFix(context: Context) {
        url.imageToolsCacheFile(context)?.takeIf { it.exists() }?.also { f ->
            cachedFile = f
            url = f.absolutePath
        }
        debug()
    }
    fun debug() {
        Log.i("MediaModel:", "Cached file[${cachedFile}] exists[${cachedFile?.exists() == true}] size[${cachedFile?.length() ?: -1L}]")
    }

}
