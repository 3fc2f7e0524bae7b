/*
 * Tests the start-up of HomeActivity. It shows either the four-tab group tabs_rga or the three-tab
 * group tabs_rg, chosen from the server's answer. awaitTabs returns whichever group became
 * visible, and assertTabsSwitch walks its buttons from last to first, checking that the ViewPager
 * follows. Other tests cover the home page's entry views, the membership refresh on start and
 * resume, and how OkHttpUtils reports an HTTP error.
 */
package com.caldefen.sjjsh

import android.view.View
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.caldefen.sjjsh.constant.ApiConfig
import com.caldefen.sjjsh.ui.activity.agreement.WebActivity
import com.caldefen.sjjsh.ui.activity.banner.GuidanceActivity
import com.caldefen.sjjsh.ui.activity.banner.InvitationActivity
import com.caldefen.sjjsh.ui.activity.engineer.EngineerListActivity
import com.caldefen.sjjsh.ui.activity.home.HomeActivity
import com.caldefen.sjjsh.utils.OkHttpUtils
import com.caldefen.sjjsh.utils.SaveUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest : ServerTest() {

    /**
     * This returns the controller rather than the activity, so a test can drive later lifecycle
     * steps.
     */
    private fun launch() = Robolectric.buildActivity(HomeActivity::class.java).setup()

    private fun shown(home: HomeActivity, group: Int) = home.findViewById<RadioGroup>(group).visibility == View.VISIBLE

    private fun awaitTabs(home: HomeActivity): RadioGroup {
        waitUntil { shown(home, R.id.tabs_rg) || shown(home, R.id.tabs_rga) }
        // If both groups were visible, tabs_rga is the one returned.
        return home.findViewById(if (shown(home, R.id.tabs_rga)) R.id.tabs_rga else R.id.tabs_rg)
    }

    /** Clicks every tab button of the shown group and checks page and checked button follow. */
    private fun assertTabsSwitch(home: HomeActivity, group: RadioGroup, pages: Int) {
        val pager = home.findViewById<ViewPager>(R.id.vp2_fragment)
        assertEquals(pages, pager.adapter!!.count)
        assertEquals(pages, group.childCount)
        // Each click must move the pager to that button's index and make that button the group's
        // checked one.
        for (i in (pages - 1) downTo 0) {
            val button = group.getChildAt(i) as RadioButton
            button.performClick()
            waitUntil { pager.currentItem == i }
            assertEquals(button.id, group.checkedRadioButtonId)
        }
    }

    @Test
    fun launchWithTabSwitchedOnShowsFourTabsThatSwitchPages() {
        val home = launch().get()
        val group = awaitTabs(home)
        // With the server data unchanged the four-tab group wins, and its second button reads
        // 预约服务.
        assertEquals(R.id.tabs_rga, group.id)
        assertFalse(shown(home, R.id.tabs_rg))
        assertEquals("预约服务", home.findViewById<RadioButton>(R.id.tab2a).text.toString())
        assertTabsSwitch(home, group, 4)
    }

    @Test
    fun failedCallOrSwitchOffGivesThreeTabs() {
        // A stopped server makes the tab request fail, and the screen must fall back to three
        // tabs.
        server.stop()
        val down = launch().get()
        assertTabsSwitch(down, awaitTabs(down).also { assertEquals(R.id.tabs_rg, it.id) }, 3)
        assertFalse(shown(down, R.id.tabs_rga))

        // Setting switch to false under recover, key "252", gives the same three-tab result as a
        // failed request.
        restartWith { it.getAsJsonObject("recover").getAsJsonObject("252").addProperty("switch", false) }
        val off = launch().get()
        assertTabsSwitch(off, awaitTabs(off).also { assertEquals(R.id.tabs_rg, it.id) }, 3)
        assertFalse(shown(off, R.id.tabs_rga))
    }

    @Test
    fun homePageEntriesOpenTheirScreensAndGuideGoesBack() {
        val home = launch().get()
        awaitTabs(home)
        // Each entry view is paired with the screen its click must start. Only the guide screen is
        // also built, to check that its toolbar back button finishes it.
        val entries = mapOf(
            R.id.home1_guidance to GuidanceActivity::class.java,
            R.id.home1_invitation to InvitationActivity::class.java,
            R.id.home1_engineer to EngineerListActivity::class.java,
            R.id.home1_web to WebActivity::class.java
        )
        for ((id, screen) in entries) {
            home.findViewById<View>(id).performClick()
            val started = shadowOf(home).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            if (screen == GuidanceActivity::class.java) {
                val guide = Robolectric.buildActivity(GuidanceActivity::class.java, started).setup().get()
                assertTrue(guide.findViewById<Toolbar>(R.id.toolbar).isShown)
                val back = guide.findViewById<ImageButton>(R.id.toolbar_left_image_back)
                assertTrue(back.isShown)
                back.performClick()
                assertTrue(guide.isFinishing)
            }
        }
    }

    @Test
    fun launchRefreshesMembershipOnStartAndReturn() {
        // User 2's detail holds member status, a member count of 7 and a remaining count of 3, and
        // the launch saves them.
        loginAs(2)
        val controller = launch()
        waitUntil { SaveUtil.getMemberNum() == 7 }
        assertTrue(SaveUtil.member)
        assertEquals(3, SaveUtil.getRemainNum())
        awaitTabs(controller.get())

        // The remaining count is zeroed locally, then pause and resume must fetch it again, so it
        // returns to 3 from the server.
        SaveUtil.setRemainNum(0)
        controller.pause().resume()
        waitUntil { SaveUtil.getRemainNum() == 3 }
        assertFalse(controller.get().isFinishing)
    }

    @Test
    fun postJsonSendsAnHttpErrorToOnError() {
        var success: JSONObject? = null
        var error: String? = null
        // No route answers api/unknown, so the HTTP status must reach onError with 404 in the
        // message, and onSuccess must never run.
        OkHttpUtils.getInstance().postJson(ApiConfig.BASE_URL + "api/unknown", "{}", object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) { success = data }
            // A null message is stored as an empty string so the wait below still ends.
            override fun onError(meg: String?) { error = meg ?: "" }
        })
        waitUntil { error != null || success != null }
        assertNull(success)
        assertTrue(error!!.contains("404"))
    }
}
