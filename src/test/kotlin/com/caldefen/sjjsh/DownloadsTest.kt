/*
 * Tests the downloads tab of HomeActivity for user 1. The server supplies three entries, and the
 * matching files in baihui/down may or may not exist. downloadsTab opens the home screen, waits
 * for the four-tab group, switches to the last tab and waits for the expected row count. tap
 * presses one button inside the row with a given title. Depending on whether the file is present
 * and on its extension, the content button opens the zip viewer, a viewer intent or the video
 * player, or shows a missing-file toast.
 */
package com.caldefen.sjjsh

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.caldefen.sjjsh.DocumentTest.Companion.ask
import com.caldefen.sjjsh.ui.activity.PlayVideoActivity
import com.caldefen.sjjsh.ui.activity.file.ZipShowActivity
import com.caldefen.sjjsh.ui.activity.home.HomeActivity
import com.caldefen.sjjsh.utils.SaveUtil
import com.google.gson.JsonParser
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class DownloadsTest : ServerTest() {
    /**
     * This is a getter, so every use reads the current external storage directory and creates the
     * folder before files are written or looked up.
     */
    private val down get() = File(Environment.getExternalStorageDirectory(), "baihui/down").apply { mkdirs() }

    @Before
    fun user() {
        loginAs(1)
        grantStorage()
    }

    /** HomeActivity as launched, on its last (downloads) tab, once the user's list has arrived. */
    private fun downloadsTab(rows: Int = 3): Pair<Activity, RecyclerView> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Only the four-tab group is awaited, because the tab clicked next is taken from it.
        waitUntil { home.findViewById<RadioGroup>(R.id.tabs_rga).visibility == View.VISIBLE }
        home.findViewById<View>(R.id.tab4a).performClick()
        val list = home.findViewById<RecyclerView>(R.id.recyList)
        // The default of three rows matches user 1's three downloads on the server; a test that
        // adds an entry passes 4.
        waitUntil { list.adapter!!.itemCount == rows }
        return home to list
    }

    /** Runs the main looper with its clock moving (animations, delayed posts) until cond holds. */
    private fun settle(cond: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); cond() }

    /**
     * The row is found by the text in its download_title, and the click goes to the child with the
     * given id inside that row.
     */
    private fun RecyclerView.tap(title: String, id: Int) = row(R.id.download_title, title).findViewById<View>(id).performClick()

    @Test
    fun downloadsTabListsOpensZipSharesAndDeletes() {
        // This writes a real zip with one text entry, so the viewer's unpacking can be checked:
        // the folder in its path extra holds guide.txt containing "read me".
        ZipOutputStream(File(down, "manual.zip").outputStream()).use {
            it.putNextEntry(ZipEntry("guide.txt")); it.write("read me".toByteArray()); it.closeEntry()
        }
        val (home, list) = downloadsTab()
        // The expected list is in the server's order, not sorted.
        assertEquals(listOf("manual.zip", "holiday.mp4", "report.pdf"), list.rowTexts(R.id.download_title))

        list.tap("manual.zip", R.id.download_content)
        val show = shadowOf(home).nextStartedActivity
        assertEquals(ZipShowActivity::class.java.name, show.component!!.className)
        assertEquals("read me", File(show.getStringExtra("path")!!, "guide.txt").readText())
        val zip = Robolectric.buildActivity(ZipShowActivity::class.java, show).setup().get()
        val files = zip.findViewById<RecyclerView>(R.id.zip_recycler)
        assertEquals(listOf("guide.txt"), files.rowTexts(R.id.zip_name))
        files.row(R.id.zip_name, "guide.txt").performClick()
        assertEquals("text/plain", shadowOf(zip).nextStartedActivity.type)

        // This test never wrote holiday.mp4, so the content button only toasts and starts nothing.
        list.tap("holiday.mp4", R.id.download_content)
        assertEquals("本地文件不存在", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(home).nextStartedActivity)

        // Sharing goes through a dialog whose send button starts a chooser; the inner text carries
        // a link ending in /files/report.pdf even though the file is absent here.
        list.tap("report.pdf", R.id.download_share)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_send).performClick()
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("/files/report.pdf"))

        // Deleting removes the row at once, but the server's list reaches two entries only later,
        // so that check polls.
        list.tap("manual.zip", R.id.download_delete)
        assertEquals(listOf("holiday.mp4", "report.pdf"), list.rowTexts(R.id.download_title))
        waitUntil { ask("api/download/list", "{\"token\":\"token-user-1\"}").getJSONArray("data").length() == 2 }
    }

    @Test
    fun presentPdfOpensByTypeAndVideoPlays() {
        // The titles are the same as in the first test, but with the files present the content
        // button opens them instead of toasting.
        File(down, "report.pdf").writeText("%PDF")
        File(down, "holiday.mp4").writeText("mp4")
        val (home, list) = downloadsTab()

        list.tap("report.pdf", R.id.download_content)
        val pdf = shadowOf(home).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "content", "application/pdf"), listOf(pdf.action, pdf.data!!.scheme, pdf.type))
        // The null checks after each tap prove that exactly one activity was started.
        assertNull(shadowOf(home).nextStartedActivity)

        list.tap("holiday.mp4", R.id.download_content)
        val play = shadowOf(home).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, play.component!!.className)
        // The player receives the local file path in its url extra.
        assertEquals(File(down, "holiday.mp4").path, play.getStringExtra("url"))
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun titleWithoutDotIsLookedUpAsItIs() {
        // This adds a fourth download whose title has no extension and whose url is empty; that is
        // why downloadsTab is told to expect 4 rows.
        restartWith {
            it.getAsJsonArray("downloads").add(JsonParser.parseString("{\"id\":7,\"user\":1,\"title\":\"notes\",\"url\":\"\"}"))
        }
        val list = downloadsTab(4).second
        // With no extension to pick a viewer by, the title falls through to the missing-file toast
        // instead of opening anything.
        list.tap("notes", R.id.download_content)
        assertEquals("本地文件不存在", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refreshAndLoadMoreEndWithoutAList() {
        val refresh = downloadsTab().first.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Stopping the server after the list has loaded makes the refresh fail, and the layout
        // must still return to the idle state.
        server.stop()
        refresh.autoRefresh()
        settle { refresh.state == RefreshState.None }
        // With the token cleared, load-more must also end in the idle state without a list.
        SaveUtil.setToken(null)
        refresh.autoLoadMore()
        settle { refresh.state == RefreshState.None }
    }
}
