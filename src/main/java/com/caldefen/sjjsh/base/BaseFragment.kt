/*
 * Inflates layoutId() without attaching it to the container, then hands view and data setup to
 * subclasses. start() is called on every resume. showLoading builds one progress dialog on the
 * activity given to its first call, and hideLoading dismisses it.
 */
package com.caldefen.sjjsh.base

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of the tab pages: initView() and initData() run once the view exists, start() each time the
 * page comes back to the user.
 */
abstract class BaseFragment : Fragment() {
    @JvmField
    val TAG: String = javaClass.simpleName

    private var loading: ProgressDialog? = null

    abstract fun layoutId(): Int
    abstract fun initView()
    abstract fun initData()
    abstract fun start()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Here initView runs before initData, which is the reverse of BaseActivity's order.
        initView()
        initData()
    }

    override fun onResume() {
        super.onResume()
        start()
    }

    fun showLoading(activity: Activity?) {
        // A missing or finishing activity gets no dialog at all.
        if (activity == null || activity.isFinishing) return
        // The dialog stays bound to the activity from its first call, and later calls reuse it
        // even if they pass a different activity.
        if (loading == null) loading = ProgressDialog(activity).apply { setMessage("加载中") }
        loading!!.show()
    }

    fun hideLoading() {
        loading?.dismiss()
    }
}
