/*
 * Tests LoginActivity through submit, which fills in mobile and password on a fresh screen and
 * clicks login. A right password saves the token and the user JSON and finishes the screen. A
 * wrong one toasts after the server answers, and an empty field is refused before any request is
 * sent.
 */
package com.caldefen.sjjsh

import android.widget.Button
import android.widget.EditText
import com.caldefen.sjjsh.ui.activity.login.LoginActivity
import com.caldefen.sjjsh.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest : ServerTest() {

    private fun submit(mobile: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.login_mobile).setText(mobile)
        login.findViewById<EditText>(R.id.login_password).setText(password)
        login.findViewById<Button>(R.id.login_btn).performClick()
        return login
    }

    @Test
    fun rightPasswordSavesTokenAndUserAndCloses() {
        val login = submit("13800000001", "123456")
        // The token is saved only when the server answers, which happens after the click returns,
        // so it is polled.
        waitUntil { SaveUtil.token != null }
        assertEquals("token-user-1", SaveUtil.token)
        assertTrue(SaveUtil.userBean.contains("13800000001"))
        assertTrue(login.isFinishing)
    }

    @Test
    fun wrongPasswordOrEmptyFieldIsRefused() {
        val wrong = submit("13800000001", "000000")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        assertNull(SaveUtil.token)
        assertFalse(wrong.isFinishing)

        // Resetting toasts and dialogs lets the later checks see only what the second submit
        // produced; a loading dialog would mean a request had been sent.
        ShadowToast.reset()
        ShadowDialog.reset()
        val empty = submit("13800000001", "")
        // There is no wait here, because the empty-field toast appears during the click itself.
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast())
        assertNull("no request (no loading dialog)", ShadowDialog.getLatestDialog())
        assertNull(SaveUtil.token)
        assertFalse(empty.isFinishing)
    }
}
