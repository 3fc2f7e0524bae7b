/*
 * Holds a file's name, path and size; PhotoShowActivity receives it as JSON, and ZipShowActivity
 * lists it.
 */
package com.caldefen.sjjsh.bean

data class FileInfo(var fileName: String = "", var filePath: String = "", var fileSize: Long = 0)
