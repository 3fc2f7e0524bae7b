/*
 * Shows a fixed guide screen, using the BaseActivity hooks only to style the shared toolbar white
 * with a black title and a black back icon, and closes itself when that back button is tapped.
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

class GuidanceActivity : BaseActivity() {
    override fun layoutId(): Int =R.layout.activity_guidance
    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text= "新手指引"
        findViewById<TextView>(R.id.toolbar_title).setTextColor(ContextCompat.getColor(this,R.color.black))
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.black_back))
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this,R.color.white))
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility=View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }
    }

    /**
     * initData and start are left empty because all setup for this screen happens in initView.
     */
    override fun initData() {

    }

    override fun start() {

    }
}
