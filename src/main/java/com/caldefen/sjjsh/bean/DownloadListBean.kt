/*
 * Gson shape of the download list reply: a status and rows of id, title and url.
 */
package com.caldefen.sjjsh.bean

data class DownloadListBean(val status: Int = 0, val data: MutableList<DataBean> = mutableListOf()) {
    data class DataBean(val id: Int = 0, val title: String = "", val url: String = "")
}
