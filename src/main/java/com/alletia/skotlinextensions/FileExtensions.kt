/*
 * Helpers for files on Android: writing and copying bytes, building view and share intents over
 * FileProvider content URIs, turning files into OkHttp multipart parts, downloading a URL into a
 * file, reading a content URI's display name, and zipping a list of files. Most entry points catch
 * their exceptions and pass them to elog instead of rethrowing. The intent builders all resolve
 * URIs through getUriForFile or FileProvider with an authority that defaults to
 * "$packageName.provider", so that authority must match the FileProvider declared for the app.
 */
package com.alletia.skotlinextensions

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Replaces the file's contents with the string; an IOException is logged, not thrown, so callers
 * get no signal of failure.
 */
fun File.write(data: String) {
    try {
        val output = OutputStreamWriter(FileOutputStream(this))
        output.write(data)
        output.close()
    } catch (e: IOException) {
        e.elog()
    }
}

fun File.write(data: ByteArray) {
    try {
        val output = FileOutputStream(this)
        output.write(data)
        output.close()
    } catch (e: IOException) {
        e.elog()
    }
}

/**
 * Reads the whole source into memory and writes it out in one call, creating the destination first
 * if it is missing. Write errors are already logged inside write, so only read or create failures
 * reach this catch.
 */
fun File.copy(destinationFile: File): Unit = try {
    if (!destinationFile.exists()) {
        destinationFile.createNewFile()
    }
    destinationFile.write(readBytes())
} catch (e: Exception) {
    e.elog(this@copy.javaClass.simpleName ?: "Unknown")
}

/**
 * Returns null when starting the activity throws, and Unit otherwise.
 */
fun Context.openFile(file: File, type: String) = try {
    startActivity(getOpenFileIntent(file, type))
} catch (e: Exception) {
    e.elog(this@openFile.javaClass.simpleName ?: "Unknown")
    null
}

fun Context.openFile(file: File) = try {
    startActivity(getOpenFileIntent(file))
} catch (e: Exception) {
    e.elog(this@openFile.javaClass.simpleName ?: "Unknown")
    null
}

/**
 * openFile already catches its own exceptions, so this outer catch rarely fires.
 */
fun Context.openPdf(file: File) = try {
    openFile(file, "application/pdf")
} catch (e: Exception) {
    e.elog(this@openPdf.javaClass.simpleName ?: "Unknown")
    null
}

/**
 * FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside the
 * provider's configured paths; the read-grant flag lets the receiving app open the content URI.
 */
fun Context.getOpenFileIntent(file: File, type: String, provider: String = "$packageName.provider"): Intent {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.setDataAndType(FileProvider.getUriForFile(this, provider, file), type)
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    return intent
}

fun Context.getShareFileIntent(file: File, type: String, provider: String = "$packageName.provider"): Intent {
    val intent = Intent(Intent.ACTION_SEND)
    intent.putExtra(Intent.EXTRA_STREAM, getUriForFile(file, provider))
    intent.type = type
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    return intent
}

fun Context.shareFile(file: File, type: String, dialogTitle: String, provider: String = "$packageName.provider") = try {
    startActivity(Intent.createChooser(getShareFileIntent(file, type, provider), dialogTitle))
} catch (e: Exception) {
    e.elog(this@shareFile.javaClass.simpleName ?: "Unknown")
}

fun Context.openFile(file: File, type: String, dialogTitle: String, provider: String = "$packageName.provider") = try {
    startActivity(Intent.createChooser(getOpenFileIntent(file, type, provider), dialogTitle))
} catch (e: Exception) {
    e.elog(this@openFile.javaClass.simpleName ?: "Unknown")
}

fun Context.shareFile(file: File, type: String, dialogTitle: Int, provider: String = "$packageName.provider") = try {
    startActivity(Intent.createChooser(getShareFileIntent(file, type, provider), getString(dialogTitle)))
} catch (e: Exception) {
    e.elog(this@shareFile.javaClass.simpleName ?: "Unknown")
}

fun Context.openFile(file: File, type: String, dialogTitle: Int, provider: String = "$packageName.provider") = try {
    startActivity(Intent.createChooser(getOpenFileIntent(file, type, provider), getString(dialogTitle)))
} catch (e: Exception) {
    e.elog(this@openFile.javaClass.simpleName ?: "Unknown")
}

/**
 * No MIME type is set here, so the receiving app must work it out from the URI.
 */
fun Context.getOpenFileIntent(file: File): Intent {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = getUriForFile(file)
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    return intent
}

fun Context.getOpenFileIntent(file: File, mime: String): Intent {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.setDataAndType(getUriForFile(file), mime)
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    return intent
}

fun Context.getUriForFile(file: File, provider: String = "$packageName.provider"): Uri = FileProvider.getUriForFile(this, provider, file)

fun Context.hasWriteExternalPermission() = ContextCompat.checkSelfPermission(
        this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

/**
 * A forced media type wins; otherwise the resolver is asked about a URI built from the absolute
 * path, then the extension lookup is tried, lowercased so "photo.JPG" queries "jpg". If all yield
 * null, the part has no content type. The form field name defaults to the file name.
 */
fun File.toPart(context: Context, paramName: String? = null, forcedMediaType: String? = null): MultipartBody.Part {
    val mediaType = if (forcedMediaType != null) {
        forcedMediaType.toMediaTypeOrNull()
    } else {
        (context.contentResolver.getType(Uri.parse(absolutePath))
                ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase()))?.toMediaTypeOrNull()
    }

    val requestFile = asRequestBody(mediaType)
    return MultipartBody.Part.createFormData(paramName ?: this.name, this.name, requestFile)
}

/**
 * Fields are indexed by list position, giving "arrayImg[0]", "arrayImg[1]" and so on with the
 * default name.
 */
fun List<File>.toParts(context: Context, paramName: String = "arrayImg"): List<MultipartBody.Part> {
    val list: MutableList<MultipartBody.Part> = mutableListOf()
    forEachIndexed { index, file ->
        val uploadedImg = file.toPart(context, "$paramName[$index]")
        list.add(uploadedImg)
    }
    return list
}

val File.extension: String
    get() = name.extension

/**
 * With no dot the whole string comes back, so "README" yields "README" rather than an empty
 * string.
 */
val String.extension: String
    get() = substringAfterLast('.')

fun String.downloadTo(file: File, onComplete: () -> Unit) = background {
    val request = Request.Builder().url(this@downloadTo).build()
    // With a body, onComplete runs through main only after the stream has been copied; a null body
    // calls onComplete directly, outside main.
    OkHttpClient.Builder().build().newCall(request).execute().body?.byteStream()?.also { stream ->
        file.outputStream().use { os ->
            stream.copyTo(os, 8192)
            main { onComplete() }
        }
    } ?: onComplete()
}

fun Context.getFileNameFromContentUri(uri: String): String? =
        getFileNameFromContentUri(Uri.parse(uri))

/**
 * getColumnIndex may return -1 when DISPLAY_NAME is absent, which the Range lint check would flag.
 */
@SuppressLint("Range")
fun Context.getFileNameFromContentUri(uri: Uri): String? {
    var name: String? = null
    // A null cursor leaves name null; any exception thrown while reading is handled by tryCatch,
    // and the method then returns whatever name holds.
    tryCatch {
        contentResolver
                .query(uri, null, null, null, null)
        ?.also {
            val columnIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            it.moveToFirst()
            name = it.getString(columnIndex)
            it.close()
        }
    }
    return name
}

/**
 * Any existing zip is deleted first, so an empty list leaves no zip file at all. Entries use only
 * the file name, so two files sharing a name in different folders make putNextEntry throw; that is
 * logged, and onDone still runs afterwards.
 */
fun List<File>.compressTo(zipFile: File, onDone: () -> Unit) = background {
    try {
        if (zipFile.exists()) zipFile.delete()
        if (this@compressTo.isNotEmpty()) {
            // A single 2048-byte buffer is reused for every file, since each file is fully copied
            // before the next entry starts.
            val buffer = ByteArray(2048)
            ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).apply {
                this@compressTo.forEach {
                    val origin = BufferedInputStream(FileInputStream(it), buffer.size)
                    putNextEntry(ZipEntry(it.name))
                    var count: Int
                    while (origin.read(buffer, 0, buffer.size).also { count = it } != -1) {
                        write(buffer, 0, count)
                    }
                    origin.close()
                }
                close()
            }
        }
    } catch (e: Exception) {
        e.elog("FileExtensions")
    }
    main { onDone() }
}
