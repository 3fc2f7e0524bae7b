/*
 * Extracts each archive entry under outDir, creating folders as needed and overwriting any file
 * with the same name. The ZipFile closes when use ends, even on error.
 */
package com.caldefen.sjjsh.utils

import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

object ZipUtils {

    /** Unpacks zipPath into outDir; a damaged archive throws. */
    @JvmStatic
    @Throws(IOException::class)
    fun unzipFile(zipPath: String, outDir: String) {
        val dir = File(outDir)
        ZipFile(zipPath).use { zip ->
            for (entry in zip.entries()) {
                val out = File(dir, entry.name)
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    // Both streams close once each entry's bytes are copied.
                    zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
                }
            }
        }
    }
}
