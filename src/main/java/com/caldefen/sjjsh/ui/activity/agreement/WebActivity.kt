/*
 * Shows a fixed web page in a WebView and turns taps on links under one fixed host into a
 * customer-service chat. When such a link is intercepted, the rest of its URL is decoded into a
 * name; goUser uses that name as the chat title and in a first text message sent before the chat
 * screen opens. The visitor avatar in the chat comes from imgStr, which the user-detail request
 * started in start() fills in asynchronously. goUser copies imgStr when it is called, so a chat
 * opened before that reply arrives keeps the earlier value. The back key walks the page history
 * first, and otherwise needs two presses within two seconds to end the app.
 */
package com.caldefen.sjjsh.ui.activity.agreement

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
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
import com.caldefen.sjjsh.base.BaseActivity
import com.caldefen.sjjsh.bean.UserDetailBean
import com.caldefen.sjjsh.chat.MyChatActivity
import com.caldefen.sjjsh.constant.ApiConfig
import com.caldefen.sjjsh.utils.Logger
import com.caldefen.sjjsh.utils.OkHttpUtils
import com.caldefen.sjjsh.utils.SaveUtil
import com.caldefen.sjjsh.utils.URLEncodeing
import com.caldefen.sjjsh.utils.click
import com.caldefen.sjjsh.utils.isNotNull
import kotlinx.android.synthetic.main.activity_web.*
import org.json.JSONObject

class WebActivity : BaseActivity(){

    /**
     * Time in milliseconds of the last back press that armed exit(). Starting at 0 means the first
     * press always arms rather than exits, because the current clock is far more than 2000 past
     * it.
     */
    var exitTime: Long = 0
    /**
     * Loaded once, at the end of initView, after both clients are attached.
     */
    var urls = "https://file.webapp.example/ym/index.html"
    /**
     * Avatar address of the signed-in user. getUserDetail's success callback writes it, and goUser
     * reads a copy of it for the visitor's own messages.
     */
    var imgStr = ""
    override fun layoutId(): Int {
        return R.layout.activity_web
    }

    override fun initData() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        toolbar_title?.setText("")
        toolbar_title?.setTextColor(ContextCompat.getColor(this, R.color.black))
        toolbar_left_image_back?.visibility= View.VISIBLE
        toolbar_left_image_back.click {
            finish()
        }
        val settings: WebSettings = webView.getSettings()
        // DOM storage and JavaScript are enabled for the page's scripts. With
        // LOAD_CACHE_ELSE_NETWORK, a cached copy is used whenever one exists, even if it is stale,
        // so page updates may not show until the cache is gone.
        settings.domStorageEnabled = true
        //设置是否进行预览
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        //设置是否可缩放
        settings.setSupportZoom(false)
        //有无缩放按钮
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        //设置缓存模式
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.allowFileAccess = false
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.loadsImagesAutomatically = true
        settings.defaultTextEncodingName = "utf-8"
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        // 支持js
        settings.javaScriptEnabled = true
        // Lets page media start without a tap.
        settings.mediaPlaybackRequiresUserGesture = false


        webView.webChromeClient = object : WebChromeClient(){

        }
        webView.webViewClient = object : WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url!!.contains("https://file.webapp.example/")) {
                    Logger.d(TAG,"shouldOverrideUrlLoading: +++++++++++$url" )
                    var encodedName = url.replace("https://file.webapp.example/","")
                    Logger.d(TAG,"shouldOverrideUrlLoading: +++++++++++$encodedName" )
                    var name = URLEncodeing.toURLDecoder(encodedName)
                    Logger.d(TAG,"shouldOverrideUrlLoading: +++++++++++$name" )
                    goUser(name)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }
        // Alerts keep the default handling. Returning true from onConsoleMessage marks page
        // console output as handled by the client.
        webView.webChromeClient = object : WebChromeClient(){
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                return super.onJsAlert(view, url, message, result)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                return true
            }
        }
        // The clients are set before this call, so interception applies from the first navigation
        // onward.
        webView.loadUrl(urls)
    }

    private fun addImageClickListner() {
        // 遍历所有的li节点，并添加onclick函数，点击时调用本地接口方法
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"li\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{    objs[i].onclick=function()     " +
                " {          window.imagelistner.openImage(this.src);      }  }" +
                "})()");
    }

    private fun getWebviewLastUrl(webView: WebView): String {
        val mWebBackForwardList = webView.copyBackForwardList()
        if (mWebBackForwardList.size != 0) {
            val mWebHistoryItem =
                mWebBackForwardList.getItemAtIndex(mWebBackForwardList.currentIndex - 1)
            if (mWebHistoryItem != null) {
                return mWebHistoryItem.url
            }
        }
        return ""
    }

    private fun hideBottom() {
        try {
            webView.loadUrl("javascript:function hideBottom() { document.getElementsByClassName('common-privacy')[0].style.display='none'}")
            webView.loadUrl("javascript:hideBottom();")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Does nothing unless the chat client reports an earlier login. The steps run in this order:
     * the profile provider is installed, the intent is built, the greeting is sent, and the chat
     * screen is started.
     */
    fun goUser(str:String){
        if (ChatClient.getInstance().isLoggedInBefore) {
            // The provider is set again on every call, replacing any earlier one. It fills avatar
            // and name views for each message shown in the chat screen, and keeps the avatar
            // address, not this screen.
            val avatar = imgStr
            UIProvider.getInstance().setUserProfileProvider { context, message, avatarView, nickView ->
                if (message.direct() == Message.Direct.RECEIVE) {
                    var defaultAvatarResId:Int = R.drawable.hd_default_avatar
                    var agent = MessageHelper.getAgentInfo(message)
                    var officialAccount = message.officialAccount

                    if (nickView != null) {
                        nickView.text = message.from()
                        if (agent != null && !TextUtils.isEmpty(agent.nickname)) {
                            nickView.text = agent.nickname
                        }
                    }

                    if (avatarView != null) {
                        avatarView.setImageResource(R.drawable.hd_default_avatar)
                        if (officialAccount != null && !TextUtils.isEmpty(officialAccount.img)) {
                            val originUrl = officialAccount.img
                            if (!TextUtils.isEmpty(originUrl)) {
                                val url: String = if (!originUrl.startsWith("http")) {
                                    "http:$originUrl"
                                } else {
                                    originUrl
                                }
                                Glide.with(context).load(url).apply(
                                    RequestOptions.placeholderOf(defaultAvatarResId)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                ).into(avatarView)
                            }
                        }
                        if (agent != null && !TextUtils.isEmpty(agent.avatar)) {
                            val originUrl = agent.avatar
                            if (!TextUtils.isEmpty(originUrl)) {
                                val url: String
                                url = if (!originUrl.startsWith("http")) {
                                    "http:$originUrl"
                                } else {
                                    originUrl
                                }
                                Glide.with(context).load(url).apply(
                                    RequestOptions.placeholderOf(defaultAvatarResId)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).circleCrop()
                                ).into(avatarView)
                            }
                        }
                    }
                } else {
                    // 设置访客头像
                    Glide.with(context).load(avatar).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.hd_default_avatar).into(avatarView)
                }
            }
            // The decoded name from the intercepted link becomes the chat screen title, and sender
            // nicknames are shown.
            val intent = IntentBuilder(this)
                .setTargetClass(MyChatActivity::class.java)
                .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                .setTitleName(str)
                .setShowUserNick(true)
                .build()
            // The greeting is the literal "预约" followed by the name, for example "预约RoomA". It is
            // sent through the chat manager before the screen opens.
            var msg = Message.createTxtSendMessage("预约$str", "YOUR_SERVICE_IM_NUMBER")
            ChatClient.getInstance().chatManager().sendMessage(msg)
            startActivity(intent)
        }
    }
    override fun start() {
        // Called by the base activity. It starts filling imgStr so that a later chat can show the
        // visitor avatar.
        getUserDetail()
    }
    fun getUserDetail(){
        var json = JSONObject()
        // The request is only made when the isNotNull extension accepts the stored token.
        if(arrayOf<String?>(SaveUtil.token).isNotNull()) {
            json.put("token", SaveUtil.token)
            Logger.d("test","用户详情 json")
            OkHttpUtils.getInstance().postJson(
                ApiConfig.requestUserDetail,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test","用户详情 data:${data}")

                        // If the response has no data, imgStr keeps its previous value. A null
                        // avatar is stored as the empty string.
                        var userDetail =  Gson().fromJson(data.toString(), UserDetailBean::class.java)

                        if (userDetail.data == null) {
                            return
                        }
                        imgStr = userDetail.data.avatar ?: ""

                    }
                    // Errors are only logged, and imgStr is left unchanged.
                    override fun onError(meg: String?) {
                        Logger.d("test","用户详情 meg:${meg}")
                    }

                })
        }
    }
    /**
     * The back key goes back in the page history while there is any. Otherwise exit() counts the
     * press. Any default back handling then reaches the empty onBackPressed, so the screen does
     * not close on a single press.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack()
            } else {
                exit()
            }
            return false
        }
        return super.onKeyDown(keyCode, event)

    }

    /**
     * Example: with exitTime at 0, a press at 10000 ms arms exit and stores 10000. A second press
     * at 11500 ms (a 1500 ms gap, not over 2000) finishes the screen and ends the whole process.
     * If the second press comes at 13000 ms instead, it re-arms exit with the new time.
     */
    fun exit() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
        } else {
            finish()
            System.exit(0)
        }
    }

    override fun onBackPressed() {
        // 返回键由onKeyDown中的exit()方法处理
    }
}
