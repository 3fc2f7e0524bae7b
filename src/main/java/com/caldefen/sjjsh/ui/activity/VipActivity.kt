package com.caldefen.sjjsh.ui.activity

import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseActivity

/**
 * Membership page, opened when a non-member's export is over the quota: says what membership
 * gives and that it is arranged through customer service.
 */
class VipActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_vip

    override fun initData() {
    }

    override fun initView() {
        setTop("会员中心")
    }
}
