package com.caldefen.sjjsh.utils

import android.content.pm.PackageManager
import com.caldefen.sjjsh.MyApplication

object APKVersionCodeUtils {
    /** The build flavour: the manifest's "CHANNEL" meta-data ("huawei" or "vivo"). */
    fun getFlavor(): String {
        val app = MyApplication.instance
        val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("CHANNEL") ?: ""
    }
}
