/*
 * Decodes URL-encoded UTF-8 text; "a+b%20c" becomes "a b c".
 */
package com.caldefen.sjjsh.utils

import java.net.URLDecoder

object URLEncodeing {
    fun toURLDecoder(s: String): String = URLDecoder.decode(s, "UTF-8")
}
