package com.alletia.skotlinextensions

import kotlinx.coroutines.Job
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

private const val ZIP_BUFFER_SIZE = 2048

/** Compress the files in the list files archive
 *
 * @param to Destination zip file
 * @param keepFolderStructure Keep folder structure in the zip file
 * @param allowedFiles List of allowed files to zip
 * @param compressionLevel Compressions level (BEST_COMPRESSION: 9, DEFAULT_COMPRESSION: -1, NO_COMPRESSION:0) (optional, default is DEFAULT_COMPRESSION)
 * @param ignoreThisFolderNameOnPath Ignore this folder name on relative address of the files inside, Only used if keepFolderStructure is activated
 */
fun List<File>.zip(to: File, keepFolderStructure: Boolean = true, allowedFiles: List<File>? = null,
                   compressionLevel: Int = Deflater.DEFAULT_COMPRESSION,
                   ignoreThisFolderNameOnPath: Boolean = false, onComplete: () -> Unit): Job {
    return background {
        doZip(this@zip, to, keepFolderStructure, allowedFiles, compressionLevel,
                ignoreThisFolderNameOnPath)
        // This runs even when zipping failed, since doZip logs errors instead of throwing.
        main { onComplete() }
    }
}

/** Compress the files in the list files archive synchronously
 *
 * @param to Destination zip file
 * @param keepFolderStructure Keep folder structure in the zip file
 * @param allowedFiles List of allowed files to zip
 * @param compressionLevel Compressions level (BEST_COMPRESSION: 9, DEFAULT_COMPRESSION: -1, NO_COMPRESSION:0) (optional, default is DEFAULT_COMPRESSION)
 * @param ignoreThisFolderNameOnPath Ignore this folder name on relative address of the files inside, Only used if keepFolderStructure is activated
 */
fun List<File>.zipSynchronous(to: File, keepFolderStructure: Boolean = true, allowedFiles: List<File>? = null,
                   compressionLevel: Int = Deflater.DEFAULT_COMPRESSION, ignoreThisFolderNameOnPath: Boolean = false) {
    doZip(this, to, keepFolderStructure, allowedFiles, compressionLevel,
            ignoreThisFolderNameOnPath)
}

/** Compress this file or folder into a zip archive
 *
 * @param to Destination zip file
 * @param keepFolderStructure Keep folder structure in the zip file
 * @param allowedFiles List of allowed files to zip
 * @param compressionLevel Compressions level (BEST_COMPRESSION: 9, DEFAULT_COMPRESSION: -1, NO_COMPRESSION:0) (optional, default is DEFAULT_COMPRESSION)
 * @param ignoreThisFolderNameOnPath Ignore this folder name on relative address of the files inside, Only used if keepFolderStructure is activated
 */
fun File.zip(to: File, keepFolderStructure: Boolean = true, allowedFiles: List<File>? = null,
             compressionLevel: Int = Deflater.DEFAULT_COMPRESSION,
             ignoreThisFolderNameOnPath: Boolean = false, onComplete: () -> Unit): Job {
    return background {
        doZip(this@zip, to, keepFolderStructure, allowedFiles, compressionLevel,
                ignoreThisFolderNameOnPath)
        main { onComplete() }
    }
}

/** Compress this file or folder into a zip archive synchronously
 *
 * @param to Destination zip file
 * @param keepFolderStructure Keep folder structure in the zip file
 * @param allowedFiles List of allowed files to zip
 * @param compressionLevel Compressions level (BEST_COMPRESSION: 9, DEFAULT_COMPRESSION: -1, NO_COMPRESSION:0) (optional, default is DEFAULT_COMPRESSION)
 * @param ignoreThisFolderNameOnPath Ignore this folder name on relative address of the files inside, Only used if keepFolderStructure is activated
 */
fun File.zipSynchronous(to: File, keepFolderStructure: Boolean = true, allowedFiles: List<File>? = null,
             compressionLevel: Int = Deflater.DEFAULT_COMPRESSION, ignoreThisFolderNameOnPath: Boolean = false) {
    doZip(this, to, keepFolderStructure, allowedFiles, compressionLevel,
            ignoreThisFolderNameOnPath)
}

private fun doZip(file: File, to: File, keepFolderStructure: Boolean = true,
                  allowedFiles: List<File>? = null, compressionLevel: Int = Deflater.DEFAULT_COMPRESSION, ignoreThisFolderNameOnPath: Boolean = false){
    doZip(listOf(file), to, keepFolderStructure, allowedFiles, compressionLevel, ignoreThisFolderNameOnPath)
}

private fun doZip(files: List<File>, to: File, keepFolderStructure: Boolean = true,
          allowedFiles: List<File>? = null, compressionLevel: Int = Deflater.DEFAULT_COMPRESSION, ignoreThisFolderNameOnPath: Boolean = false) {
    // This one buffer is reused for every entry in the archive.
    val buffer = ByteArray(ZIP_BUFFER_SIZE)
    var dest: FileOutputStream? = null
    var out: ZipOutputStream? = null
    try {
        // Create the destination folder if it doesn't exist
        if (to.parentFile?.exists() == false) {
            to.parentFile?.mkdirs()
        }
        // Delete zip if exists
        if (to.exists()) {
            to.delete()
        }
        dest = FileOutputStream(to)
        out = ZipOutputStream(BufferedOutputStream(dest))

        // Plain files passed here get no path and sit at the root, even when keepFolderStructure
        // is set.
        files.forEach {
            if (it.isDirectory){
                out.addFolder(it, buffer, keepFolderStructure = keepFolderStructure,
                        allowedFiles = allowedFiles, compressionLevel = compressionLevel,
                        ignoreThisFolderNameOnPath = ignoreThisFolderNameOnPath)
            } else {
                out.addFile(it, buffer, compressionLevel = compressionLevel)
            }
        }
    } catch (E: Exception) {
        elog(E, files.javaClass.simpleName ?: "Unknown")
    }
    // Closing out finishes the archive by flushing buffered data and writing the zip directory.
    out?.close()
    dest?.close()
}

/**
 * The buffer must hold at least ZIP_BUFFER_SIZE bytes, because that many are read into it at once.
 */
fun ZipOutputStream.addFile(file: File, buffer: ByteArray, path: String = "", compressionLevel: Int = Deflater.DEFAULT_COMPRESSION) {
    dlog(this@addFile, "Zipping file ${file.name}")
    try {
        val fi = FileInputStream(file)
        val origin = BufferedInputStream(fi, ZIP_BUFFER_SIZE)
        val entry = ZipEntry(if (path.isEmpty()) file.name else "$path/${file.name}")
        // The level is set on the whole stream, so it also applies to later entries.
        // DEFAULT_COMPRESSION leaves whatever level was set before.
        if (compressionLevel != Deflater.DEFAULT_COMPRESSION){
            setLevel(compressionLevel)
        }
        this@addFile.putNextEntry(entry)
        var count: Int
        // Only count bytes are written, so the last partial read adds no stale bytes from the
        // previous chunk.
        while (origin.read(buffer, 0, ZIP_BUFFER_SIZE).also { count = it } != -1) {
            this@addFile.write(buffer, 0, count)
        }
        origin.close()
        fi.close()
    } catch (ex: Exception){
        elog(ex, this@addFile.javaClass.simpleName ?: "Unknown")
    }
}

fun ZipOutputStream.addFolder(folder: File, buffer: ByteArray, path: String = "",
         keepFolderStructure: Boolean = false, allowedFiles: List<File>? = null, compressionLevel: Int = Deflater.DEFAULT_COMPRESSION,
         ignoreThisFolderNameOnPath: Boolean = false) {
    dlog(this@addFolder, "Zipping folder ${folder.name}")
    // When keepFolderStructure is false, currentPath stays "" at every level, so every file lands
    // at the archive root under its bare name.
    val currentPath = if (keepFolderStructure && !ignoreThisFolderNameOnPath) {
        if (path.isEmpty()) folder.name else "$path/${folder.name}"
    } else ""
    // listFiles gives null for a non-directory or a read error, and then this folder adds nothing.
    // Empty folders never get an entry.
    folder.listFiles()?.forEach {
        if (it.isDirectory) {
            // Passing false here means only the top folder's name is dropped. Nested folders keep
            // theirs, so photos/2/a.jpg is stored as "2/a.jpg".
            this@addFolder.addFolder(it, buffer, currentPath, keepFolderStructure, allowedFiles, compressionLevel, false)
        } else {
            // The filter applies only to files found inside folders, and matching uses File
            // equality, so entries must use the same path form as listFiles returns.
            if (allowedFiles == null || allowedFiles.contains(it)) {
                this@addFolder.addFile(it, buffer, currentPath, compressionLevel)
            }
        }
    }
}
