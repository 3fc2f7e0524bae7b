/*
 * Gson shape of the login reply; data is null when absent, and only status 1 with data counts as
 * success.
 */
package com.caldefen.sjjsh.bean

data class LoginResponse(val status: Int = 0, val msg: String = "", val data: UserBean? = null) {
    data class UserBean(
        val id: Int = 0,
        val mobile: String = "",
        val nickname: String = "",
        val avatar: String = "",
        val token: String = ""
    )
}
