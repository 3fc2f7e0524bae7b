package com.caldefen.sjjsh

import android.os.Looper
import com.caldefen.sjjsh.constant.ApiConfig
import com.caldefen.sjjsh.utils.SaveUtil
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stubhost.AppServer
import java.nio.file.Paths

/** Starts the server stand-in (stubs/host) for each test and points ApiConfig at it. */
abstract class ServerTest {
    lateinit var server: AppServer

    @Before
    fun startServer() {
        server = AppServer.start(0, Paths.get("stubs/host/data.json"))
        ApiConfig.BASE_URL = "http://127.0.0.1:${server.port}/"
    }

    @After
    fun stopServer() = server.stop()

    /** Logs in as the data file's user 1 (non-member, small quotas) or 2 (member number 7). */
    fun loginAs(user: Int) = SaveUtil.setToken("token-user-$user")
}

/** Runs the main looper until cond holds (answers from the server arrive on other threads). */
fun waitUntil(timeoutMs: Long = 5000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in ${timeoutMs}ms")
        Thread.sleep(20)
    }
}
