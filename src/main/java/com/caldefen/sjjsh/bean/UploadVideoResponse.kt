package com.caldefen.sjjsh.bean

/** A plain status answer (remain_num is set by the remaining count call). */
data class UploadVideoResponse(val status: Int = 0, val msg: String = "", val remain_num: Int = 0)
