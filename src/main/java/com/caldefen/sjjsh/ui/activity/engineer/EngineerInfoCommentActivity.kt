/*
 * Displays one engineer's profile, decoded with Gson from the JSON string in the intent's "info"
 * extra, and lets the user send a contact request that leads into a customer-service chat.
 * initView fills the header and detail text views from engineerBean, copies its evaluation labels
 * into a two-column grid and its user evaluations into a vertical list, then wires the submit
 * button. The button posts the token and three trimmed form fields as JSON. On success, if the
 * chat client reports an earlier login, it installs an avatar and nickname provider, sends a
 * booking text and starts MyChatActivity. engineerBean is set in initView and read again inside
 * that callback.
 */
package com.caldefen.sjjsh.ui.activity.engineer

import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import com.makeramen.roundedimageview.RoundedImageView
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseActivity
import com.caldefen.sjjsh.bean.EngineersBean
import com.caldefen.sjjsh.bean.LoginResponse
import com.caldefen.sjjsh.bean.PublicBean
import com.caldefen.sjjsh.chat.MyChatActivity
import com.caldefen.sjjsh.constant.ApiConfig
import com.caldefen.sjjsh.ui.adapter.EngineersEvaluationAdapter
import com.caldefen.sjjsh.ui.adapter.EngineersNoticeAdapter
import com.caldefen.sjjsh.utils.OkHttpUtils
import com.caldefen.sjjsh.utils.SaveUtil
import com.caldefen.sjjsh.utils.click
import org.json.JSONObject

class EngineerInfoCommentActivity : BaseActivity() {

     /**
      * Set only in initView from the "info" extra; the success callback reads it later for the
      * chat title and the booking text, so it must stay set while the activity lives.
      */
     lateinit var engineerBean : EngineersBean.DataBean.SwitchBean.EngineerBean

      private var userBean : LoginResponse.UserBean?=null

     /**
      * Backs the two-column grid of evaluation labels and is given mList once in initView.
      */
     private var mAdapter = EngineersNoticeAdapter()

     /**
      * Backs the vertical list of user evaluations and is given eList once in initView.
      */
     private var eAdapter = EngineersEvaluationAdapter()

     /**
      * Each entry pairs a label's num with its content. initView only appends, so calling it a
      * second time would duplicate every row.
      */
     private val mList = mutableListOf<PublicBean>()

     /**
      * Each entry holds name and mobile joined by one space, then date and content; for example,
      * name A with mobile 123 gives "A 123".
      */
     private val eList = mutableListOf<PublicBean>()

     companion object {
        var num = 0
     }


    override fun layoutId()=R.layout.activity_engineers_info_comment
    override fun start() {
    }

    override fun initView() {
        // With a null intent the toolbar set-up is skipped, but engineerBean is still read further
        // down and throws.
        intent?.let {
            // engineerBean is set only when the "info" extra is present; without it the read below
            // throws because the lateinit property was never set.
            it.getStringExtra("info")?.let{
                engineerBean= Gson().fromJson(it, EngineersBean.DataBean.SwitchBean.EngineerBean::class.java)
            }
            // The toolbar title is the engineer's name. The next three lookups recolour the back
            // icon, the toolbar background and the title, and the first two use ?. so a layout
            // without those views is tolerated.
            setTop(engineerBean.name)
            findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.black_back2))
            findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this,R.color.white))
            findViewById<TextView>(R.id.toolbar_title).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))
        }
        Glide.with(this)
            .load(engineerBean.avatar)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.hd_default_avatar)
            .into(findViewById<RoundedImageView>(R.id.engineers_info_avatar))
        findViewById<TextView>(R.id.engineers_info_name).text=engineerBean.name
        findViewById<TextView>(R.id.engineers_info_level).text=engineerBean.position
        findViewById<TextView>(R.id.engineers_info_content).text="擅长："+engineerBean.major
        findViewById<TextView>(R.id.engineers_info_satisfaction).text="满意度："+engineerBean.score
        findViewById<TextView>(R.id.engineers_info_content2).text=engineerBean.service_description
        // Units are appended to the raw strings: worktime 3 shows "3年", clientnum 2 shows "2万",
        // and responsetime 5 shows "5min".
        findViewById<TextView>(R.id.engineers_info_working_experience).text=engineerBean.worktime+"年"
        findViewById<TextView>(R.id.engineers_info_service_user).text=engineerBean.clientnum+"万"
        findViewById<TextView>(R.id.engineers_info_response_time).text=engineerBean.responsetime+"min"
        findViewById<TextView>(R.id.engineers_info_introduction).text=engineerBean.introduction
        // Each label becomes one grid cell. An empty evaluate_label leaves the grid empty, but the
        // adapter is still attached.
        for (n in engineerBean.evaluate_label){
            mList.add(PublicBean(n.num,n.content))
        }
        findViewById<RecyclerView>(R.id.engineers_info_notice).layoutManager= GridLayoutManager(this, 2)
        mAdapter.setList(mList)
        findViewById<RecyclerView>(R.id.engineers_info_notice).adapter=mAdapter
        for (n in engineerBean.evaluate_user){
            eList.add(PublicBean("${n.name} ${n.mobile}",n.date,n.content))
        }
        findViewById<RecyclerView>(R.id.engineers_info_evaluation).layoutManager= LinearLayoutManager(this)
        eAdapter.setList(eList)
        findViewById<RecyclerView>(R.id.engineers_info_evaluation).adapter=eAdapter
        // Loading is shown first and hidden on every exit path: a missing token, the success
        // callback and the error callback.
        findViewById<TextView>(R.id.engineers_info_btn).click {
            showLoading()
            // Without a token nothing is posted and no message is shown, and the typed values stay
            // in their fields.
            if (SaveUtil.token.isNullOrEmpty()) {
                hideLoading()
                return@click
            }
            // The body has the keys token, mobile, qq and content. Each field is trimmed, and
            // empty fields are sent as empty strings.
            val params = JSONObject()
            params.put("token", SaveUtil.token)
            params.put("mobile", findViewById<EditText>(R.id.engineers_info_phone).text.toString().trim())
            params.put("qq", findViewById<EditText>(R.id.engineers_info_qq).text.toString().trim())
            params.put("content", findViewById<EditText>(R.id.engineers_info_content1).text.toString().trim())
            OkHttpUtils.instance.postJson(ApiConfig.engineerIndex, params.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    // The response data is not inspected, so any success leads to the chat step.
                    // If the chat client has never logged in, the request ends here with no
                    // further feedback.
                    hideLoading()
                    if (ChatClient.getInstance().isLoggedInBefore) {
                        // The provider is set on the UIProvider singleton, so it also governs chat
                        // screens opened later, not only the one started below.
                        UIProvider.getInstance().setUserProfileProvider { context, message, view, textView -> //显示其他用户头像昵称在这里设置
                            //接收的消息
                            if (message.direct() == Message.Direct.RECEIVE) {
                                val agentInfo = MessageHelper.getAgentInfo(message)
                                val officialAccount = message.officialAccount
                                //昵称
                                if (textView != null) {
                                    // The sender id is shown first and is replaced by the agent's
                                    // nickname only when one is present.
                                    textView.text = message.from()
                                    if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                                        textView.text = agentInfo.nickname
                                    }
                                }
                                // 头像
                                if (view == null) return@setUserProfileProvider
                                // The default drawable is set before any load, so a received
                                // message with neither an official image nor an agent avatar shows
                                // it.
                                view.setImageResource(R.drawable.hd_default_avatar)
                                var url = ""
                                //official
                                if (officialAccount != null && !TextUtils.isEmpty(officialAccount.img)) {
                                    url = officialAccount.img
                                    if (!TextUtils.isEmpty(url)) {
                                        // A URL that lacks a scheme, such as one starting with //,
                                        // gets the http: prefix.
                                        if (!url.startsWith("http")) {
                                            url = "http:$url"
                                        }
                                        Glide.with(context).load(url).apply(
                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(
                                                DiskCacheStrategy.ALL)).into(view)
                                    }
                                }
                                //agent
                                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                                    // When both sources have an image, this load targets the same
                                    // view after the official one, so Glide replaces that request
                                    // with this circular-cropped agent avatar.
                                    url = agentInfo.avatar
                                    if (!TextUtils.isEmpty(url)) {
                                        if (!url.startsWith("http")) {
                                            url = "http:$url"
                                        }
                                        Glide.with(context).load(url).apply(
                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(
                                                DiskCacheStrategy.ALL)
                                                .circleCrop()
                                        ).into(view)
                                    }
                                }
                            } else {
                                // Messages sent by this user show only the placeholder drawable,
                                // not a profile image.
                                Glide.with(context).load("")
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.hd_default_avatar).into(view)
                            }
                        }
                        // The chat screen gets the engineer's position as its title and uses the
                        // same IM number that the booking message is sent to.
                        val builder = IntentBuilder(this@EngineerInfoCommentActivity)
                        builder.setTargetClass(MyChatActivity::class.java)
                            .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                            .setTitleName(engineerBean.position)
                            .setShowUserNick(true)
                            .build().run {
                                // The booking text "预约" followed by the position is handed to the
                                // chat manager before the chat activity starts.
                                val msg = Message.createTxtSendMessage("预约"+engineerBean.position,"YOUR_SERVICE_IM_NUMBER")
                                ChatClient.getInstance().chatManager().sendMessage(msg)
                                startActivity(this)
                            }
                    }
                }

                // Errors only clear the loading indicator; the message text is ignored and nothing
                // is shown to the user.
                override fun onError(meg: String?) {
                    hideLoading()
                }
            })

        }
    }

    override fun initData() {

    }
}
