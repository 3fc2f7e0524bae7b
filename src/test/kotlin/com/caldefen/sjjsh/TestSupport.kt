package com.caldefen.sjjsh

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.caldefen.sjjsh.constant.ApiConfig
import com.caldefen.sjjsh.utils.SaveUtil
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import stubhost.AppServer
import java.nio.file.Files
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

    /** Restarts the stand-in on a copy of the data file that edit has changed. */
    fun restartWith(edit: (JsonObject) -> Unit) {
        server.stop()
        val data = JsonParser.parseString(String(Files.readAllBytes(Paths.get("stubs/host/data.json")))).asJsonObject.also(edit)
        val file = Files.createTempFile("data", ".json").also { it.toFile().deleteOnExit() }
        Files.write(file, data.toString().toByteArray())
        server = AppServer.start(0, file)
        ApiConfig.BASE_URL = "http://127.0.0.1:${server.port}/"
    }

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

/**
 * MANAGE_EXTERNAL_STORAGE as XXPermissions checks it (Environment needs an external volume listed).
 * External storage is a new temp folder per test, so FileProvider's static cache of roots is dropped.
 */
fun grantStorage() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    ShadowEnvironment.addExternalDir("volume")
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
}

/** Lays the list out (1080 x 5000 px). */
private fun RecyclerView.lay() = apply {
    measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(5000, MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 5000)
}

/** The row at adapter position pos. */
fun RecyclerView.row(pos: Int): View = lay().findViewHolderForAdapterPosition(pos)!!.itemView

private fun RecyclerView.rows() =
    (0 until lay().childCount).map { getChildAt(it) }.filter { getChildAdapterPosition(it) != RecyclerView.NO_POSITION }

/** The text of view id in each row (not rows animating out). */
fun RecyclerView.rowTexts(id: Int): List<String> = rows().map { it.findViewById<TextView>(id).text.toString() }

/** The row whose view id shows text. */
fun RecyclerView.row(id: Int, text: String): View = rows().first { it.findViewById<TextView>(id).text == text }
