/*
 * Shows the invitation-code guide screen. It inflates the same activity_guidance layout as the
 * guide screen and changes only the toolbar title text. The toolbar is styled white with a black
 * title and a back icon that closes the screen.
 */
package com.caldefen.sjjsh.ui.activity.banner

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseActivity
import com.caldefen.sjjsh.utils.click

class InvitationActivity : BaseActivity() {

    override fun layoutId(): Int =R.layout.activity_guidance
    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text= "邀请码引导"
        findViewById<TextView>(R.id.toolbar_title).setTextColor(ContextCompat.getColor(this,R.color.black))
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.black_back))
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this,R.color.white))
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility=View.VISIBLE
        // The click extension's block calls finish, which returns to whichever screen opened this
        // one.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }
    }


    override fun initData() {

    }

    override fun start() {

    }
}
