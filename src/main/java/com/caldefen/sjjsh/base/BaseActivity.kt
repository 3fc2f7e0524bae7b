/*
 * Gives every screen a shared lifecycle template and one reusable progress dialog, which
 * showLoading raises and hideLoading or onDestroy dismisses. It also provides a toolbar title with
 * a back button that finishes the screen, and dimming of the window.
 */
package com.caldefen.sjjsh.base

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.caldefen.sjjsh.R

/**
 * Base of every screen: sets layoutId(), then runs initData(), initView() and start() in that order.
 */
abstract class BaseActivity : FragmentActivity() {
    @JvmField
    val TAG: String = javaClass.simpleName

    private var loading: ProgressDialog? = null

    abstract fun layoutId(): Int
    abstract fun initView()
    abstract fun initData()
    open fun start() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initData()
        initView()
        start()
    }

    fun getTAG(): String = TAG

    fun showLoading() = showLoading("加载中")

    fun showLoading(text: String) {
        // The dialog is created on first use and reused afterwards, so repeated calls only change
        // its message.
        if (loading == null) loading = ProgressDialog(this)
        loading!!.setMessage(text)
        // The message is still set, but no dialog is shown on an activity that is finishing.
        if (!isFinishing) loading!!.show()
    }

    fun hideLoading() {
        loading?.dismiss()
    }

    fun hideLoadings() = hideLoading()

    fun setTop(title: String) {
        // The layout must include toolbar_title and toolbar_left_image_back, or this lookup finds
        // nothing and the call throws.
        findViewById<TextView>(R.id.toolbar_title).text = title
        val back = findViewById<ImageButton>(R.id.toolbar_left_image_back)
        back.visibility = View.VISIBLE
        back.setOnClickListener { finish() }
    }

    /** Dims the window behind a popup (1f = no dim). */
    fun bgAlpha(f: Float) {
        val lp = window.attributes
        lp.alpha = f
        window.attributes = lp
    }

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy, so it does not outlive the screen's
        // window.
        hideLoading()
        super.onDestroy()
    }
}
