/*
 * Tests the engineer list, the two detail screens and the chat screen against server data holding
 * three engineers. openList waits for the three rows. A tap on a row opens
 * EngineerInfoCommentActivity when logged in and LoginActivity when not. Booking from the detail
 * screen does two things: it posts the typed fields, which the test reads back from AppServer's
 * private bookings array by reflection, and it starts MyChatActivity after sending a message
 * through the chat client, which lastMessage reads.
 */
package com.caldefen.sjjsh

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldefen.sjjsh.chat.MyChatActivity
import com.caldefen.sjjsh.ui.activity.engineer.EngineerInfoActivity
import com.caldefen.sjjsh.ui.activity.engineer.EngineerInfoCommentActivity
import com.caldefen.sjjsh.ui.activity.engineer.EngineerListActivity
import com.caldefen.sjjsh.ui.activity.login.LoginActivity
import com.caldefen.sjjsh.utils.SaveUtil
import com.google.gson.JsonArray
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubhost.AppServer

/**
 * This reads a TextView's text by id under any view, so it serves list rows and decor views alike.
 */
private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The last message of the chat stand-in's conversation with imNumber. */
private fun lastMessage(imNumber: String) = ChatClient.getInstance().chatManager().getMessages(imNumber).last().text

@RunWith(RobolectricTestRunner::class)
class EngineerTest : ServerTest() {

    /**
     * The rows arrive after setup returns, so the helper polls for the engineer count of the
     * server data.
     */
    private fun openList(): Pair<EngineerListActivity, RecyclerView> {
        val list = Robolectric.buildActivity(EngineerListActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.engineers_recyclerView)
        waitUntil { rv.adapter!!.itemCount == 3 }
        return list to rv
    }

    @Test
    fun listDetailAndBookingOpenTheChat() {
        loginAs(1)
        val (list, rv) = openList()
        // Row order follows the server data; the first and third names are checked.
        assertEquals("张工", rv.row(0).text(R.id.engineer_name))
        assertEquals("陈工", rv.row(2).text(R.id.engineer_name))
        rv.row(0).performClick()
        val info = shadowOf(list).nextStartedActivity
        assertEquals(EngineerInfoCommentActivity::class.java.name, info.component!!.className)

        // The detail screen is built from the intent the list started, so it shows the tapped
        // engineer.
        val detail = Robolectric.buildActivity(EngineerInfoCommentActivity::class.java, info).setup().get()
        val root = detail.window.decorView
        assertEquals("张工", root.text(R.id.engineers_info_name))
        assertEquals("高级数据恢复工程师", root.text(R.id.engineers_info_level))
        assertEquals("8年", root.text(R.id.engineers_info_working_experience))
        // Each label pairs a text with a count; for example the first one reads 专业 with 120.
        val labels = detail.findViewById<RecyclerView>(R.id.engineers_info_notice)
        assertEquals(3, labels.adapter!!.itemCount)
        assertEquals("专业", labels.row(0).text(R.id.notice_content))
        assertEquals("120", labels.row(0).text(R.id.notice_num))
        val evaluations = detail.findViewById<RecyclerView>(R.id.engineers_info_evaluation)
        assertEquals(2, evaluations.adapter!!.itemCount)
        assertEquals("王先生 138****1234", evaluations.row(0).text(R.id.evaluation_name))
        assertEquals("照片都找回来了，很满意。", evaluations.row(0).text(R.id.evaluation_content))

        detail.findViewById<EditText>(R.id.engineers_info_phone).setText("13900000000")
        detail.findViewById<EditText>(R.id.engineers_info_qq).setText("12345")
        detail.findViewById<EditText>(R.id.engineers_info_content1).setText("照片误删")
        detail.findViewById<View>(R.id.engineers_info_btn).performClick()
        // The chat is started only after the booking call answers, so the test polls for it.
        waitUntil { shadowOf(detail).peekNextStartedActivity() != null }
        val chat = shadowOf(detail).nextStartedActivity
        assertEquals(MyChatActivity::class.java.name, chat.component!!.className)
        assertEquals("高级数据恢复工程师", chat.getStringExtra(IntentBuilder.EXTRA_TITLE_NAME))
        // The chat title is the engineer's level, and the message sent on booking is that level
        // prefixed with 预约, giving 预约高级数据恢复工程师 here.
        assertEquals("预约高级数据恢复工程师", lastMessage(chat.getStringExtra(IntentBuilder.EXTRA_SERVICE_IM_NUMBER)!!))
        // bookings is private in AppServer, so reflection reads it. Its last entry is this
        // booking, which keeps the three typed fields under mobile, qq and content.
        val bookings = AppServer::class.java.getDeclaredField("bookings").apply { isAccessible = true }.get(server) as JsonArray
        val booked = bookings.last().asJsonObject
        assertEquals(listOf("13900000000", "12345", "照片误删"), listOf("mobile", "qq", "content").map { booked[it].asString })

        // The first written detail screen still builds from the same intent.
        val old = Robolectric.buildActivity(EngineerInfoActivity::class.java, info).setup().get()
        assertEquals("张工", old.window.decorView.text(R.id.engineers_info_name))
        // Logged out, its booking button posts nothing and leaves no loading on screen.
        SaveUtil.setToken(null)
        old.findViewById<View>(R.id.engineers_info_btn).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun tapWithoutTokenOpensLogin() {
        // There is no loginAs in this test, so the tap on row 1 goes to LoginActivity.
        val (list, rv) = openList()
        rv.row(1).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun chatShowsConversationAndSendsTypedText() {
        // The same IM number seeds the conversation and opens the screen, so the seeded message
        // shows up as the last row.
        val im = "YOUR_SERVICE_IM_NUMBER"
        ChatClient.getInstance().chatManager().sendMessage(Message.createTxtSendMessage("预约资深工程师", im))
        // The provider sets each nick to 我 followed by the sender in brackets, so "我(visitor)"
        // below is built from the sender of a sent message.
        UIProvider.getInstance().setUserProfileProvider { _, m, _, nick -> nick.text = "我(${m.from()})" }
        val intent = IntentBuilder(RuntimeEnvironment.getApplication())
            .setTargetClass(MyChatActivity::class.java).setServiceIMNumber(im)
            .setTitleName("资深工程师").setShowUserNick(true).build()
        val chat = Robolectric.buildActivity(MyChatActivity::class.java, intent).setup().get()
        assertEquals("资深工程师", chat.window.decorView.text(R.id.toolbar_title))
        val rv = chat.findViewById<RecyclerView>(R.id.chat_list)
        var last = rv.row(rv.adapter!!.itemCount - 1)
        assertEquals("预约资深工程师", last.text(R.id.chat_text))
        assertEquals("我(visitor)", last.text(R.id.chat_name))

        chat.findViewById<EditText>(R.id.chat_input).setText("照片能恢复吗")
        // Sending appends the typed text as the last row, passes it to the chat manager and
        // empties the input field.
        chat.findViewById<Button>(R.id.chat_send).performClick()
        last = rv.row(rv.adapter!!.itemCount - 1)
        assertEquals("照片能恢复吗", last.text(R.id.chat_text))
        assertEquals("照片能恢复吗", lastMessage(im))
        assertEquals("", chat.findViewById<EditText>(R.id.chat_input).text.toString())
    }
}
