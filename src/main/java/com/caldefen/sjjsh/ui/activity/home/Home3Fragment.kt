/*
 * Shows a web page in a WebView and turns taps on links under one fixed host into a
 * customer-service chat. initView configures the WebView and loads urls, and
 * shouldOverrideUrlLoading catches matching links. It strips the host prefix and URL-decodes the
 * rest into a name, then calls goUser if a token is saved, or opens LoginActivity if not. getUser
 * runs from initData and start and stores the user's avatar in imgStr. goUser's profile provider
 * reads imgStr to draw the avatar on the user's own chat messages.
 */
package com.caldefen.sjjsh.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseFragment
import com.caldefen.sjjsh.bean.UserDetailBean
import com.caldefen.sjjsh.chat.MyChatActivity
import com.caldefen.sjjsh.constant.ApiConfig
import com.caldefen.sjjsh.ui.activity.login.LoginActivity
import com.caldefen.sjjsh.utils.Logger
import com.caldefen.sjjsh.utils.OkHttpUtils
import com.caldefen.sjjsh.utils.SaveUtil
import com.caldefen.sjjsh.utils.URLEncodeing
import com.caldefen.sjjsh.utils.isNotNull
import org.json.JSONObject

class Home3Fragment:BaseFragment() {
    /**
     * Avatar URL of the signed-in user, filled by getUser. It stays empty until that request
     * succeeds, and the profile provider reads it each time it draws an outgoing message, so later
     * renders pick up the fetched value.
     */
    var imgStr=""
    companion object{
        fun newInstance():Home3Fragment{


            return Home3Fragment()
        }
    }

    /**
     * Read only by initView's loadUrl, so setUrls must be called before the view is initialised to
     * change the loaded page.
     */
    private var urls="https://file.appointments.example/ym/index.html"

    fun setUrls(url: String) {
        urls = url
    }

    /**
     * getUser is also called from start, so the user-detail request can run more than once per
     * fragment.
     */
    override fun initData() {
        getUser()
    }

    override fun initView() {
        val settings = view!!.findViewById<WebView>(R.id.webView).settings
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        // 优先使用缓存
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        //禁止webview访问文件
        settings.allowFileAccess = false
        settings.javaScriptCanOpenWindowsAutomatically = true
        //支持自动加载图片
        settings.loadsImagesAutomatically = true
        settings.defaultTextEncodingName = "utf-8"
        //允许js弹出窗口
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.javaScriptEnabled = true//设置是否支持js
        // Lets the page start audio or video without a user tap.
        settings.mediaPlaybackRequiresUserGesture = false
        view!!.findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {}
            view!!.findViewById<WebView>(R.id.webView).webViewClient =  object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                if(url!!.contains("https://file.appointments.example/")){
                    Logger.d(TAG,"shouldOverrideUrlLoading: +++++++++++$url")
                    val encodedName = url.replace("https://file.appointments.example/", "")
                    Logger.d(TAG,"shouldOverrideUrlLoading: +++++++++++$encodedName")
                    val name = URLEncodeing.toURLDecoder(encodedName)
                    Logger.d(TAG,"shouldOverrideUrlLoading: +++++++++++$name")
                    // Without a token the user is sent to LoginActivity, and the tapped link is
                    // not replayed after login.
                    if (isNotNull(SaveUtil.token)){
                        goUser(name)
                    }else{
                        startActivity(Intent(activity, LoginActivity::class.java))
                    }

                    // Returning true stops the WebView from navigating to the intercepted link;
                    // other URLs take the default handling.
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)


            }
        }
        // This client is the one that stays on the WebView. Returning true from onConsoleMessage
        // marks each console message as handled, so the WebView does not log it by default.
        view!!.findViewById<WebView>(R.id.webView).webChromeClient = object :WebChromeClient(){
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                return super.onJsAlert(view, url, message, result)
            }

            // 拦截网页控制台消息
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                return true
            }
        }
        view!!.findViewById<WebView>(R.id.webView).loadUrl(urls)

    }

    /**
     * Does nothing unless the IM SDK reports an earlier login; otherwise it installs the avatar
     * and nickname provider, sends the opening message and opens the chat screen.
     */
    fun goUser(str: String) {
        // 判断IM SDK是否已经登录，已经登录的用户才能连接到客服
        if (ChatClient.getInstance().isLoggedInBefore) {
            // 获取UI设置的实例, 设置用户头像和昵称
            UIProvider.getInstance()
                .setUserProfileProvider { context, msg, avatarView, nickView ->
                    if (msg.direct() == Message.Direct.RECEIVE) {
                        // 客服的昵称和头像
                        val agentInfo = MessageHelper.getAgentInfo(msg)
                        // The provider runs per displayed message. RECEIVE messages come from the
                        // agent and get agent details; all other messages get the user's own
                        // avatar.
                        val account = msg.officialAccount
                        if (nickView != null) {
                            // The nickname defaults to the sender id and is replaced by the agent
                            // nickname only when that nickname is non-empty.
                            nickView.text = msg.from()
                            if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                                nickView.text = agentInfo.nickname
                            }
                        }
                        if (avatarView != null) {
                            // The default avatar is set first. If both the official-account image
                            // and the agent avatar exist, both loads target the same view, and
                            // Glide replaces the first request with the second, circle-cropped
                            // one.
                            avatarView.setImageResource(R.drawable.hd_default_avatar)
                            if (account != null && !TextUtils.isEmpty(account.img)) {
                                var img = account.img
                                if (!TextUtils.isEmpty(img)) {
                                    if (!img.startsWith("http")) {
                                        img = "http:$img"
                                    }
                                }
                                Glide.with(context).load(img)
                                    .apply(
                                        RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    ).into(
                                        avatarView
                                    )
                            }
                            if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                                var img = agentInfo.avatar
                                if (!TextUtils.isEmpty(img)) {
                                    if (!img.startsWith("http")) {
                                        img = "http:$img"
                                    }
                                }
                                Glide.with(context).load(img)
                                    .apply(
                                        RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .circleCrop()
                                    ).into(
                                        avatarView
                                    )
                            }
                        }
                    } else {
                        // Uses whatever imgStr holds at render time, with the default avatar as
                        // placeholder.
                        Glide.with(context).load(imgStr)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.hd_default_avatar)
                            .into(avatarView)
                    }
                }
            // The decoded link name becomes the chat screen title.
            val intent = IntentBuilder(activity)
                .setTargetClass(MyChatActivity::class.java)
                .setServiceIMNumber("kefuchannelimid_YOUR_ID")
                .setTitleName(str)
                .setShowUserNick(true)
                .build()


            // The text is "预约" followed by the name, e.g. "预约Clinic A". It is sent before the chat
            // activity starts.
            val message = Message.createTxtSendMessage("预约$str", "kefuchannelimid_YOUR_ID")
            ChatClient.getInstance().chatManager().sendMessage(message)
            startActivity(intent)
        }
    }



    override fun layoutId(): Int {

        return R.layout.layout_home_3
    }

    override fun start() {
        getUser()
    }
    fun getUser() {
        // With no saved token no request is made and imgStr keeps its current value.
        if (isNotNull(SaveUtil.token)) {
            val json = org.json.JSONObject()
            json.put("token",SaveUtil.token)
            Logger.d("test", "用户详情 json")
            OkHttpUtils.instance.postJson(ApiConfig.requestUserDetail,json.toString(),object :OkHttpUtils.HttpCallBack{
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: org.json.JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    // The whole response object is mapped onto UserDetailBean.
                    val fromJson = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    // A user without an avatar gets the placeholder.
                    if (fromJson.data!=null){
                       // A null avatar becomes an empty string; a null data block leaves imgStr
                       // unchanged.
                       imgStr= fromJson.data?.avatar ?: ""
                    }
                }

                // Only logs the message, so imgStr keeps its previous value.
                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }

            })

        }

    }

}
