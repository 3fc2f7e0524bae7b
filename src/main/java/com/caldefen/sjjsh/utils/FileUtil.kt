/*
 * Builds FileInfo values from files and hands files to other apps. openFileByPath and shareFile
 * both turn the path into a content URI through the app's FileProvider, take the MIME type from
 * the file extension and grant the receiving app read access to that URI. A null context makes
 * either call do nothing.
 */
package com.caldefen.sjjsh.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.caldefen.sjjsh.bean.FileInfo
import java.io.File

object FileUtil {

    private const val AUTHORITY = "com.caldefen.sjjsh.fileprovider"

    @JvmStatic
    fun getFileInfoFromFile(file: File): FileInfo {
        return FileInfo(file.name, file.absolutePath, file.length())
    }

    /** Opens the file with an app that views its type, through the FileProvider. */
    @JvmStatic
    fun openFileByPath(context: Context?, path: String) {
        if (context == null) return
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uriOf(context, path), mimeType(path))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.toast("没有可以打开该文件的应用")
        }
    }

    @JvmStatic
    fun shareFile(context: Context?, path: String) {
        if (context == null) return
        val intent = Intent(Intent.ACTION_SEND)
            .setType(mimeType(path))
            .putExtra(Intent.EXTRA_STREAM, uriOf(context, path))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "分享"))
    }

    private fun uriOf(context: Context, path: String): Uri {
        // getUriForFile throws IllegalArgumentException for a path outside the folders the
        // provider declares.
        return FileProvider.getUriForFile(context, AUTHORITY, File(path))
    }

    private fun mimeType(path: String): String {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(path).extension.lowercase()) ?: "*/*"
    }
}
