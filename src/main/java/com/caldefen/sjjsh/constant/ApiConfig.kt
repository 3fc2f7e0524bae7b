package com.caldefen.sjjsh.constant

/**
 * The server's addresses. BASE_URL is the one setting that points them at a server: the system
 * property "api.base" when given, else the server stand-in on this machine (stubs/host).
 */
object ApiConfig {
    @JvmStatic
    var BASE_URL: String = System.getProperty("api.base") ?: "http://127.0.0.1:8765/"

    fun getRequestRecoverurl() = BASE_URL + "api/recover"
    val login get() = BASE_URL + "api/login"
    val requestUserDetail get() = BASE_URL + "api/user/detail"
    val upNum get() = BASE_URL + "api/upNum"
    val upRemainNum get() = BASE_URL + "api/upRemainNum"
    val channel get() = BASE_URL + "api/channel"
    val downloadList get() = BASE_URL + "api/download/list"
    val downloadDel get() = BASE_URL + "api/download/del"
    val engineerList get() = BASE_URL + "api/engineer/list"
    val engineerIndex get() = BASE_URL + "api/engineer/index"
}
