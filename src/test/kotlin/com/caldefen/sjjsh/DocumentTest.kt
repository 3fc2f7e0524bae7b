/*
 * Drives the document screens against the test server. Files are written under the Documents
 * folder of external storage, and DocumentActivity lists them by type. Its download button leads
 * to DocumentCopyActivity, which copies into BaiSai/File, or to the chat or VIP screen when the
 * quota is too small. Before each test a provider is registered for the "media" authority and
 * storage access is granted. ask reads the server's state back over HTTP, so a test can check what
 * an export charged.
 */
package com.caldefen.sjjsh

import android.app.AppOpsManager
import android.content.Intent
import android.os.Environment
import android.os.Process
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.caldefen.sjjsh.chat.MyChatActivity
import com.caldefen.sjjsh.constant.ApiConfig
import com.caldefen.sjjsh.ui.activity.VipActivity
import com.caldefen.sjjsh.ui.activity.file.DocumentActivity
import com.caldefen.sjjsh.ui.activity.file.DocumentCopyActivity
import com.caldefen.sjjsh.utils.SaveUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubhost.MediaStoreProvider
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DocumentTest : ServerTest() {
    /**
     * ask lives in the companion so DownloadsTest can import it. It posts the JSON body to
     * BASE_URL plus path and parses the whole reply; a null body or non-JSON reply throws instead
     * of returning.
     */
    companion object {
        /** What the server holds now. */
        fun ask(path: String, body: String): JSONObject = OkHttpClient().newCall(Request.Builder()
            .url(ApiConfig.BASE_URL + path).post(body.toRequestBody("application/json".toMediaType())).build())
            .execute().use { JSONObject(it.body!!.string()) }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun storage() {
        // This is registered before any screen opens, so queries to the "media" authority reach
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        grantStorage()
    }

    /**
     * Each name becomes a file whose text is the name itself; for example put("a.doc") creates
     * Documents if needed and writes "a.doc" into Documents/a.doc.
     */
    private fun put(vararg names: String) = names.forEach {
        File(Environment.getExternalStorageDirectory(), "Documents/$it").apply { parentFile!!.mkdirs() }.writeText(it)
    }

    private fun open(type: String) = Robolectric.buildActivity(DocumentActivity::class.java,
        Intent(app, DocumentActivity::class.java).putExtra("file", type)).setup().get()

    @Test
    fun wordExportCopiesListsOpensSharesAndUsesOneRemaining() {
        // The four extensions let each tab below show a different subset, while the word list
        // starts with only the two Word files.
        put("a.doc", "b.docx", "c.pptx", "d.pdf")
        loginAs(2)
        // what HomeActivity.requestMember saved for user 2
        SaveUtil.setMember(true); SaveUtil.setMemberNum(7); SaveUtil.setRemainNum(3)
        val docs = open("word")
        val list = docs.findViewById<RecyclerView>(R.id.recycler)
        assertEquals(listOf("a.doc", "b.docx"), list.rowTexts(R.id.zip_name).sorted())
        // Each pair is a tab and the sorted row names it must show. The last pair returns to the
        // two Word files, so the export below starts from that list.
        for ((tab, shown) in listOf(R.id.wx to "[c.pptx]", R.id.qq to "[d.pdf]", R.id.all to "[a.doc, b.docx]")) {
            docs.findViewById<View>(tab).performClick()
            assertEquals(shown, list.rowTexts(R.id.zip_name).sorted().toString())
        }

        docs.findViewById<View>(R.id.download).performClick()
        // The copy screen is started some time after the click, so the test polls for it before
        // taking it.
        waitUntil { shadowOf(docs).peekNextStartedActivity() != null }
        val export = shadowOf(docs).nextStartedActivity
        assertEquals(DocumentCopyActivity::class.java.name, export.component!!.className)
        assertEquals("word", export.getStringExtra("map"))
        // The file extra is only checked to contain b.docx, which leaves its exact format open.
        assertTrue(export.getStringExtra("file")!!.contains("b.docx"))

        // Building the copy screen from the started intent performs the copy, so both Word files
        // are in BaiSai/File as soon as setup returns.
        val copy = Robolectric.buildActivity(DocumentCopyActivity::class.java, export).setup().get()
        val folder = File(Environment.getExternalStorageDirectory(), "BaiSai/File")
        assertEquals(listOf("a.doc", "b.docx"), folder.list()!!.sorted())
        val grid = copy.findViewById<RecyclerView>(R.id.recycler)
        assertEquals(listOf("a.doc", "b.docx"), grid.rowTexts(R.id.zip_name).sorted())
        // The whole export of two files lowers the remaining count by one, from 3 to 2, and the
        // server's user detail must agree.
        waitUntil { SaveUtil.getRemainNum() == 2 }
        assertEquals(2, ask("api/user/detail", "{\"token\":\"token-user-2\"}").getJSONObject("data").getInt("remain_num"))

        // A tap views the copied file through a content URI with the Word MIME type, while a long
        // press shares it through a chooser wrapping ACTION_SEND.
        grid.row(R.id.zip_name, "a.doc").performClick()
        val view = shadowOf(copy).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "content", "application/msword"), listOf(view.action, view.data!!.scheme, view.type))
        grid.row(R.id.zip_name, "b.docx").performLongClick()
        val chooser = shadowOf(copy).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals(Intent.ACTION_SEND, (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
    }

    @Test
    fun overQuotaNonMemberGoesToChatOnHuaweiAndVipOnVivo() {
        put("x1.pdf", "x2.pdf", "x3.pdf")
        loginAs(1) // upfile_num 2 < three listed
        val docs = open("pdf")
        assertEquals(3, docs.findViewById<RecyclerView>(R.id.recycler).rowTexts(R.id.zip_name).size)
        // User 1 is not a member and three files exceed the quota, so with the channel unchanged
        // the click opens MyChatActivity.
        docs.findViewById<View>(R.id.download).performClick()
        assertEquals(MyChatActivity::class.java.name, shadowOf(docs).nextStartedActivity.component!!.className)

        // Changing the CHANNEL meta-data at run time makes the same over-quota click open
        // VipActivity instead.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("CHANNEL", "vivo")
        docs.findViewById<View>(R.id.download).performClick()
        assertEquals(VipActivity::class.java.name, shadowOf(docs).nextStartedActivity.component!!.className)
        // nothing was exported: the server still holds the quota
        assertEquals(2, ask("api/user/detail", "{\"token\":\"token-user-1\"}").getJSONObject("data").getInt("upfile_num"))
    }

    @Test
    fun refusedStoragePermissionIsTold() {
        // MODE_ERRORED for the all-files access op overrides the grant made in storage(). Opening
        // the screen then toasts the permission text and leaves the list empty, even though a.doc
        // exists.
        app.getSystemService(AppOpsManager::class.java).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        put("a.doc")
        val docs = open("word")
        assertEquals("请打开存储权限", ShadowToast.getTextOfLatestToast())
        assertEquals(0, docs.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount)
    }
}
