package com.caldefen.sjjsh.bean

/** Tab layout answer: status 1 switches the web page tab on, named recovername, showing url. */
data class ShowAllBean(val status: Int = 0, val recovername: String = "", val url: String = "")
