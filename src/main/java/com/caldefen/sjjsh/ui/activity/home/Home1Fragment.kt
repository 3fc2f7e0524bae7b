/*
 * Connects four home entries to the screens they start: the guide, the invitation guide, the
 * engineer list and the web page. The page loads nothing and does no work on resume, so initData
 * and start are empty.
 */
package com.caldefen.sjjsh.ui.activity.home

import android.content.Intent
import android.widget.LinearLayout
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseFragment
import com.caldefen.sjjsh.ui.activity.agreement.WebActivity
import com.caldefen.sjjsh.ui.activity.banner.GuidanceActivity
import com.caldefen.sjjsh.ui.activity.banner.InvitationActivity
import com.caldefen.sjjsh.ui.activity.engineer.EngineerListActivity
import com.caldefen.sjjsh.utils.click

/**
 * The home page: one entry each for the guide, the invitation guide, the engineer list and the
 * web booking page.
 */
class Home1Fragment : BaseFragment() {

    companion object {
        /**
         * A plain factory, since the fragment takes no arguments.
         */
        fun newInstance(): Home1Fragment {
            return Home1Fragment()
        }
    }

    override fun layoutId(): Int {
        return R.layout.layout_home_1
    }

    override fun initView() {
        // requireView is valid here because BaseFragment calls initView from onViewCreated, after
        // the view exists.
        requireView().findViewById<LinearLayout>(R.id.home1_guidance).click {
            startActivity(Intent(activity, GuidanceActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.home1_invitation).click {
            startActivity(Intent(activity, InvitationActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.home1_engineer).click {
            startActivity(Intent(activity, EngineerListActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.home1_web).click {
            startActivity(Intent(activity, WebActivity::class.java))
        }
    }

    override fun initData() {}

    override fun start() {}

}
