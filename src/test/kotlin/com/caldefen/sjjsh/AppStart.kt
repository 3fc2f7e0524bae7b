/*
 * Runs the whole app once inside a single Robolectric test method and reports what its home screen
 * shows, both as a PNG and as a list of on-screen texts. The local server is started only when no
 * api.base property is set, and ApiConfig.BASE_URL is pointed at its port before the activity is
 * built, so the first requests of HomeActivity go there. Capture waits on the two tab groups,
 * because one of them turns visible only once the tab request has answered; printTexts then walks
 * the decor view tree depth first.
 */
package com.caldefen.sjjsh

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import com.caldefen.sjjsh.constant.ApiConfig
import com.caldefen.sjjsh.ui.activity.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubhost.AppServer
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Paths

/**
 * The program's start here (tools/start.sh): the server stand-in (unless -Dapi.base names another
 * server), then HomeActivity under Robolectric; once the tab request has answered, the screen is
 * written to target/home.png and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val server = if (System.getProperty("api.base") == null) {
            AppServer.start(Integer.getInteger("stub.port", 8765), Paths.get("stubs/host/data.json"))
        } else null
        // This must come before buildActivity, since the activity's setup already sends requests
        // built from BASE_URL; when api.base is given, server is null and BASE_URL keeps whatever
        // value it already holds.
        server?.let { ApiConfig.BASE_URL = "http://127.0.0.1:${it.port}/" }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Either group counts, so the capture proceeds whether the answer chose the four-tab or
        // the three-tab layout.
        waitUntil(10000) {
            home.findViewById<RadioGroup>(R.id.tabs_rg).visibility == View.VISIBLE ||
                home.findViewById<RadioGroup>(R.id.tabs_rga).visibility == View.VISIBLE
        }
        val root = home.window.decorView
        // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode on the
        // class makes draw produce real pixels rather than a blank image.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/home.png")
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Server: ${ApiConfig.BASE_URL}")
        println("Screen: ${out.absolutePath}")
        printTexts(root)
        // The server is stopped only after capture and printing, and only when this method started
        // it.
        server?.stop()
    }

    private fun printTexts(view: View) {
        // A view that is not shown or has no visible area on screen is skipped along with its
        // whole subtree, so hidden tab groups and clipped rows print nothing.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotEmpty()) println("  [${view.javaClass.simpleName}] ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
