package com.caldefen.sjjsh.ui.activity.file

import android.os.Environment

/**
 * The photo export: as DocumentCopyActivity, into <external>/BaiSai/Photo. Opened without extras
 * ("全部文件") it only lists that folder.
 */
class PhotoCopyActivity : DocumentCopyActivity() {
    override val path: String = Environment.getExternalStorageDirectory().path + "/BaiSai/Photo"
    override val event = "img_click"
    override val names = mapOf("allimg" to "所有照片", "img" to "相册照片", "qqimg" to "QQ照片", "wximg" to "微信照片")
}
