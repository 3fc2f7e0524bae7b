package com.caldefen.sjjsh.bean

/** One row of a simple list: a label cell (title = count) or an evaluation (title, date, content). */
class PublicBean(val title: String, val date: String, val content: String) {
    constructor(title: String, content: String) : this(title, "", content)
}
