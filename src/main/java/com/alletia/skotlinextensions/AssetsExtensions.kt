/*
 * Reads and copies files bundled in the app's assets. Text is read whole into a string, and
 * getJsonFromAssets parses that string with Gson into the requested class. Read and parse failures
 * give an empty string or null instead of throwing. Every copy helper ends in the File-parent
 * overload, which recreates the target file and streams the asset into it in 1024-byte chunks.
 * That overload returns the target path even when copying failed.
 */
package com.alletia.skotlinextensions

import android.content.Context
import android.os.Environment
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

fun Context.listJsons(): List<String> {
    val wrappedList: MutableList<String> = mutableListOf()
    // Only the top level of the assets folder is listed. The test is a substring match, so a name
    // such as data.json.bak also passes, and a null list yields an empty result.
    assets?.list("")?.forEach {
        if (it.contains(".json")) wrappedList.add(it)
    }
    return wrappedList
}

fun <T> Context.getJsonFromAssets(filename: String, c: Class<T>): T? {
    val jsonAsString = getStringFromAssets(filename)
    return try {
        // An empty string stands for both a missing asset and an empty file, so both give null
        // without calling Gson.
        if (jsonAsString.isEmpty()) {
            null
        } else {
            Gson().fromJson(jsonAsString, c)
        }
    } catch (e: Exception) {
        elog(e, "AssetsExtensions")
        null
    }
}

fun Context.getStringFromAssets(fileName: String): String {
    val jsonString: String = try {
        assets.open(fileName).bufferedReader().use { it.readText() }
    } catch (ioException: IOException) {
        elog(ioException, tag = "AssetsException")
        ""
    }
    return jsonString
}

@Deprecated(message = "No vàlid per versions modernes de Android", replaceWith = ReplaceWith("copyFileFromAssetsInternal(fileName, assetsPath, externalRootFolder)"))
fun Context.copyFileFromAssets(
    fileName: String,
    assetsPath: String = "",
    externalRootFolder: String = "Downloads"): File =
    copyFileFromAssets(
        fileName,
        assetsPath,
        Environment.getExternalStoragePublicDirectory(externalRootFolder)
    )

/**
 * Copies under the app's private filesDir, so with the defaults a.txt ends up at
 * filesDir/Downloads/a.txt.
 */
fun Context.copyFileFromAssetsInternal(
    fileName: String,
    assetsPath: String = "",
    rootFolder: String = "Downloads"): File =
    copyFileFromAssets(
        fileName,
        assetsPath,
        File(filesDir, rootFolder)
    )

fun Context.copyFileFromAssets(
    fileName: String,
    assetsPath: String = "",
    parent: File = File(filesDir, "Downloads")): File {

    val assetManager = this.assets
    val targetFile = File(parent, fileName)

    try {

        if (targetFile.parentFile?.exists() != true) {
            dlog("Creating missing parent for file: $targetFile", "AssetsExtensions")
            targetFile.parentFile?.mkdirs()
        }
        else
            dlog("Target file: $targetFile", "AssetsExtensions")

        if (targetFile.exists())
            targetFile.delete()

        targetFile.createNewFile()

        // With assetsPath "fonts" and fileName "a.ttf", the asset read is fonts/a.ttf, while the
        // target stays parent/a.ttf.
        val inputStream = if (assetsPath.isNotEmpty())
                            assetManager.open("$assetsPath/$fileName")
                          else
                            assetManager.open(fileName)

        dlog("Opened inputStream for file [$fileName]: $inputStream", "AssetsExtensions")

        val outputStream: OutputStream = FileOutputStream(targetFile)

        copyFile(inputStream, outputStream)

        inputStream.close()
        outputStream.flush()
        outputStream.close()

    } catch (e: Exception) {
        elog(e, "AssetsExtensions")
    }

    return targetFile
}

@Throws(IOException::class)
private fun copyFile(input: InputStream, out: OutputStream) {
    val buffer = ByteArray(1024)
    var read = input.read(buffer)
    while (read != -1) {
        out.write(buffer, 0, read)
        read = input.read(buffer)
    }
}

/**
 * True when at least one id is nonzero; with no ids it is false.
 */
fun anyValidResource(vararg ids: Int): Boolean = ids.any { it != 0 }
