package com.caldefen.sjjsh.ui.activity.file

import android.os.Environment

/**
 * The video export: as DocumentCopyActivity, into <external>/BaiSai/Video. Opened without extras
 * ("全部文件") it only lists that folder.
 */
class VideoCopyActivity : DocumentCopyActivity() {
    override val path: String = Environment.getExternalStorageDirectory().path + "/BaiSai/Video"
    override val event = "video_click"
    override val names = mapOf("video" to "所有视频", "qqVideo" to "QQ视频", "ddVideo" to "钉钉视频", "wxVideo" to "微信视频")
}
