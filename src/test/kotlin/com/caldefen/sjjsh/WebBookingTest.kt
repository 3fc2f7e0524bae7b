package com.caldefen.sjjsh

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.RadioGroup
import androidx.viewpager.widget.ViewPager
import com.caldefen.sjjsh.chat.MyChatActivity
import com.caldefen.sjjsh.ui.activity.agreement.WebActivity
import com.caldefen.sjjsh.ui.activity.home.Home3Fragment
import com.caldefen.sjjsh.ui.activity.home.HomeActivity
import com.caldefen.sjjsh.ui.activity.login.LoginActivity
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class WebBookingTest : ServerTest() {

    /**
     * Percent-encoded UTF-8 form of the engineer's name, used as the last path segment of a
     * booking link; assertChat expects the decoded name back as the chat title.
     */
    private val name = URLEncoder.encode("张工", "UTF-8")

    /**
     * Calls the client's shouldOverrideUrlLoading as if the page had navigated; true means the
     * client handled the URL itself instead of letting the WebView load it.
     */
    private fun tap(web: WebView, url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)

    /**
     * Besides checking the started chat intent, it requires the booking text to be the newest
     * message in that IM number's conversation, so the tap must also have sent the message, not
     * just opened the chat.
     */
    private fun assertChat(started: Intent, im: String) {
        assertEquals(MyChatActivity::class.java.name, started.component!!.className)
        assertEquals("张工", started.getStringExtra(IntentBuilder.EXTRA_TITLE_NAME))
        assertEquals(im, started.getStringExtra(IntentBuilder.EXTRA_SERVICE_IM_NUMBER))
        assertEquals("预约张工", ChatClient.getInstance().chatManager().getMessages(im).last().text)
    }

    @Test
    fun webActivityLinkOpensChatWithBooking() {
        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        val view = web.findViewById<WebView>(R.id.webView)
        assertEquals("https://file.webapp.example/ym/index.html", shadowOf(view).lastLoadedUrl)

        // A link to another host is left to the WebView (false) and starts nothing, so the later
        // nextStartedActivity reads only the booking tap's intent.
        assertFalse(tap(view, "https://other.example/page.html"))
        assertNull(shadowOf(web).nextStartedActivity)
        assertTrue(tap(view, "https://file.webapp.example/$name"))
        assertChat(shadowOf(web).nextStartedActivity, "YOUR_SERVICE_IM_NUMBER")

        // Back walks the page history (one press only: two within 2 s end the process).
        listOf("index", "list").forEach { shadowOf(view).pushEntryToHistory("https://file.webapp.example/ym/$it.html") }
        assertEquals("https://file.webapp.example/ym/list.html", view.url)
        web.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("https://file.webapp.example/ym/index.html", view.url)
        assertFalse(web.isFinishing)
    }

    @Test
    fun home3TabSendsGuestToLoginAndUserToChat() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The tab bar only turns visible once asynchronous work has finished, so clicking before
        // this wait would act on a hidden bar.
        waitUntil { home.findViewById<RadioGroup>(R.id.tabs_rga).visibility == View.VISIBLE }
        home.findViewById<View>(R.id.tab2a).performClick()
        val page = home.supportFragmentManager.fragments.filterIsInstance<Home3Fragment>().single()
        assertEquals(1, home.findViewById<ViewPager>(R.id.vp2_fragment).currentItem)
        val view = page.requireView().findViewById<WebView>(R.id.webView)
        assertEquals("http://127.0.0.1:8765/recover/index.html", shadowOf(view).lastLoadedUrl)

        // No token is saved yet, so the same booking tap must lead to LoginActivity; after
        // loginAs(1) it opens the chat, on a different IM number than WebActivity uses.
        assertTrue(tap(view, "https://file.appointments.example/$name"))
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        loginAs(1)
        assertTrue(tap(view, "https://file.appointments.example/$name"))
        assertChat(shadowOf(home).nextStartedActivity, "kefuchannelimid_YOUR_ID")
    }

    @Test
    fun home3TabKeepsTheServersPageWhenRecreated() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        waitUntil { controller.get().findViewById<RadioGroup>(R.id.tabs_rga).visibility == View.VISIBLE }
        val home = controller.recreate().get()
        waitUntil { home.findViewById<RadioGroup>(R.id.tabs_rga).visibility == View.VISIBLE }
        // single() also fails if recreation leaves two Home3Fragment instances in the manager.
        val page = home.supportFragmentManager.fragments.filterIsInstance<Home3Fragment>().single()
        val view = page.requireView().findViewById<WebView>(R.id.webView)
        assertEquals("http://127.0.0.1:8765/recover/index.html", shadowOf(view).lastLoadedUrl)
    }

    @Test
    fun home3TabAndWebActivityTakeAUserWithoutAvatar() {
        // Drops the avatar from the first user record, the one loginAs(1) selects, before any
        // screen asks for user detail.
        restartWith { it.getAsJsonArray("users")[0].asJsonObject.remove("avatar") }
        loginAs(1)
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        waitUntil { controller.get().findViewById<RadioGroup>(R.id.tabs_rga).visibility == View.VISIBLE }
        val page = controller.get().supportFragmentManager.fragments.filterIsInstance<Home3Fragment>().single()
        // Seeding "old" lets the wait prove that a new user-detail answer overwrote the field with
        // an empty string.
        page.imgStr = "old"
        // Pausing and resuming is what makes the tab ask for user detail again; WebActivity has no
        // such trigger here, so its fetch is called directly below.
        controller.pause().resume()
        waitUntil { page.imgStr == "" }

        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        web.imgStr = "old"
        web.getUserDetail()
        waitUntil { web.imgStr == "" }
    }
}
