/*
 * Tests PhotoActivity and VideoActivity. Each scans the source named by the file extra and fills
 * an ImgAdapter grid. On download it checks login, selection and remaining quota before starting
 * its copy screen. open waits until the grid has the expected rows and, when a quota is given,
 * until the private size field holds it. exportList builds the started copy screen and counts its
 * rows, and building it is what leaves the files in BaiSai.
 */
package com.caldefen.sjjsh

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldefen.sjjsh.chat.MyChatActivity
import com.caldefen.sjjsh.ui.activity.PlayVideoActivity
import com.caldefen.sjjsh.ui.activity.VipActivity
import com.caldefen.sjjsh.ui.activity.file.PhotoActivity
import com.caldefen.sjjsh.ui.activity.file.PhotoCopyActivity
import com.caldefen.sjjsh.ui.activity.file.PhotoShowActivity
import com.caldefen.sjjsh.ui.activity.file.VideoActivity
import com.caldefen.sjjsh.ui.activity.file.VideoCopyActivity
import com.caldefen.sjjsh.ui.activity.login.LoginActivity
import com.caldefen.sjjsh.ui.adapter.ImgAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import kotlin.random.Random

/** Jobs 4 and 5: scan a source, check files, export them into <external>/BaiSai/Photo|Video. */
@RunWith(RobolectricTestRunner::class)
class PhotoVideoTest : ServerTest() {
    /**
     * These are getters, so each test reads the current application and storage directory.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val ext get() = Environment.getExternalStorageDirectory()

    @Before
    fun storage() = grantStorage()

    /**
     * This creates the folder under external storage, writes 2048 random bytes and returns the
     * file, so a test can compare paths.
     */
    private fun put(dir: String, name: String) =
        File(ext, dir).apply { mkdirs() }.resolve(name).apply { writeBytes(Random.nextBytes(2048)) }

    /** Opens the screen with its "file" extra and waits for the scan to fill the grid and the quota to load. */
    private fun <T : Activity> open(cls: Class<T>, source: String, rows: Int, quota: Int = -1): T {
        // A negative quota, which is the default, skips the quota part of the wait.
        val act = Robolectric.buildActivity(cls, Intent(app, cls).putExtra("file", source)).setup().get()
        waitUntil { grid(act).itemCount == rows && (quota < 0 || quotaOf(act) == quota) }
        return act
    }

    private fun grid(act: Activity) = act.findViewById<RecyclerView>(R.id.imgList).adapter as ImgAdapter

    // The remaining quota from the user-detail answer; the export check reads it.
    private fun quotaOf(act: Activity) = act.javaClass.getDeclaredField("size").apply { isAccessible = true }.getInt(act)

    private fun row(act: Activity, pos: Int) = act.findViewById<RecyclerView>(R.id.imgList).row(pos)

    private fun next(act: Activity) = shadowOf(act).nextStartedActivity

    /**
     * The activity class is resolved from the intent's component and built from the same intent,
     * so whichever copy screen was started is the one run. The result is that screen's row count.
     */
    private fun exportList(intent: Intent) = Robolectric.buildActivity(Class.forName(intent.component!!.className)
        .asSubclass(Activity::class.java), intent).setup().get()
        .findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount

    @Test
    fun photoScanAndExport() {
        // Three files go in the QQ folder and one in WeiXin, and the qqimg source must list only
        // the three.
        listOf("a.jpg", "b.png", "c.jpg").forEach { put("Pictures/QQ", it) }
        put("Pictures/WeiXin", "w.jpg")
        loginAs(1)
        val act = open(PhotoActivity::class.java, "qqimg", 3, quota = 2)
        assertEquals(setOf("a.jpg", "b.png", "c.jpg"), (0..2).map { row(act, it).findViewById<TextView>(R.id.img_name).text.toString() }.toSet())
        // The scan shows a progress popup. After 1.5 s of clock it reads 100% and a count of 3,
        // and after 2 s more it has closed.
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals("100%", popup.contentView.findViewById<TextView>(R.id.numTV).text)
        assertEquals("已扫描到3张图片", popup.contentView.findViewById<TextView>(R.id.content).text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(popup.isShowing)

        // Taps on rows 0 and 2 check them, giving a selection of two, and a long press on row 1
        // opens PhotoShowActivity.
        row(act, 0).performClick()
        row(act, 2).performClick()
        assertEquals(2, grid(act).list.size)
        row(act, 1).performLongClick()
        assertEquals(PhotoShowActivity::class.java.name, next(act).component!!.className)

        act.findViewById<View>(R.id.downloadBt).performClick()
        waitUntil { shadowOf(act).peekNextStartedActivity() != null }
        val copy = next(act)
        assertEquals(PhotoCopyActivity::class.java.name, copy.component!!.className)
        assertEquals(2, exportList(copy))
        // Two files picked within a quota of two pass the check, and the export folder must hold
        // exactly the picked names.
        val picked = grid(act).list.map { it.fileName }.toSet()
        assertEquals(picked, File(ext, "BaiSai/Photo").list()!!.toSet())
    }

    @Test
    fun largeScanShowsProgressFromTenPercent() {
        val qq = File(ext, "Pictures/QQ").apply { mkdirs() }
        // This makes 5000 files of 2048 bytes each; setLength sizes them without writing any
        // content.
        repeat(5000) { RandomAccessFile(File(qq, "$it.jpg"), "rw").use { f -> f.setLength(2048) } }
        open(PhotoActivity::class.java, "qqimg", 5000)
        val popup = shadowOf(app).latestPopupWindow.contentView
        // Right after the grid holds 5000 rows the popup reads 10% with 500 counted, since 500 of
        // 5000 is a tenth.
        assertEquals("10%", popup.findViewById<TextView>(R.id.numTV).text)
        assertEquals("已扫描到500张图片", popup.findViewById<TextView>(R.id.content).text)
        // Fifteen seconds of clock lets the popup reach 100%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertEquals("100%", popup.findViewById<TextView>(R.id.numTV).text)
    }

    @Test
    fun userWithoutAvatarGetsTheQuota() {
        // With avatar removed from the first user, the user detail must still set the quota to 2,
        // even though the grid is empty.
        restartWith { it.getAsJsonArray("users")[0].asJsonObject.remove("avatar") }
        loginAs(1)
        open(PhotoActivity::class.java, "qqimg", 0, quota = 2)
    }

    @Test
    fun videoScanAndExport() {
        val mp4 = put("DingTalk", "v.mp4")
        loginAs(1)
        val act = open(VideoActivity::class.java, "ddVideo", 1, quota = 2)
        // A long press plays the video from its absolute path, and a tap selects it for export.
        row(act, 0).performLongClick()
        val play = next(act)
        assertEquals(PlayVideoActivity::class.java.name, play.component!!.className)
        assertEquals(mp4.absolutePath, play.getStringExtra("url"))

        row(act, 0).performClick()
        act.findViewById<View>(R.id.downloadBt).performClick()
        waitUntil { shadowOf(act).peekNextStartedActivity() != null }
        val copy = next(act)
        assertEquals(VideoCopyActivity::class.java.name, copy.component!!.className)
        assertEquals(1, exportList(copy))
        assertEquals(listOf("v.mp4"), File(ext, "BaiSai/Video").list()!!.toList())
    }

    @Test
    fun exportRefusedOrRedirected() {
        listOf("a.jpg", "b.jpg", "c.jpg").forEach { put("Pictures/QQ", it) }
        // No token: export goes to login.
        var act = open(PhotoActivity::class.java, "qqimg", 3)
        row(act, 0).performClick()
        act.findViewById<View>(R.id.downloadBt).performClick()
        assertEquals(LoginActivity::class.java.name, next(act).component!!.className)

        loginAs(1)
        act = open(PhotoActivity::class.java, "qqimg", 3, quota = 2)
        // The user is logged in but nothing is checked, so the click only toasts and starts
        // nothing.
        act.findViewById<View>(R.id.downloadBt).performClick()
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
        assertNull(next(act))

        // Three checked with a quota of two, non-member: support chat (huawei), VipActivity (vivo).
        (0..2).forEach { row(act, it).performClick() }
        act.findViewById<View>(R.id.downloadBt).performClick()
        // With the channel unchanged the click opens chat; after CHANNEL is set to vivo, the same
        // click opens VipActivity.
        assertEquals(MyChatActivity::class.java.name, next(act).component!!.className)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("CHANNEL", "vivo")
        act.findViewById<View>(R.id.downloadBt).performClick()
        assertEquals(VipActivity::class.java.name, next(act).component!!.className)
    }

    @Test
    fun emptySourceAndAllFiles() {
        // old.jpg already sits in the export folder and a.jpg in the QQ folder. The wximg scan
        // finds nothing, yet the all-files button still lists the exported file.
        put("BaiSai/Photo", "old.jpg")
        put("Pictures/QQ", "a.jpg")
        loginAs(1)
        val act = open(PhotoActivity::class.java, "wximg", 0)
        // The popup may appear after setup returns, so the test waits for it to show before
        // advancing the clock 1.5 s and checking that it has closed.
        waitUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)
        // With no results the no_more notice is visible and the bottom bar is gone.
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.no_more).visibility)
        assertEquals(View.GONE, act.findViewById<View>(R.id.bottomLin).visibility)

        // allTV starts PhotoCopyActivity listing one row, and BaiSai/Photo still holds only
        // old.jpg, so nothing new was copied.
        act.findViewById<View>(R.id.allTV).performClick()
        val all = next(act)
        assertEquals(PhotoCopyActivity::class.java.name, all.component!!.className)
        assertEquals(1, exportList(all))
        assertEquals(listOf("old.jpg"), File(ext, "BaiSai/Photo").list()!!.toList())
    }
}
