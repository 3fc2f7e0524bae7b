/*
 * Shows one engineer's profile and books that engineer through a customer-service chat. initView
 * decodes the engineer from the intent's JSON extra, fills the avatar and text fields, and wires
 * up the button. When the button is tapped, it posts the token and the typed phone, QQ and message
 * to the engineer endpoint. On success, if the chat client has logged in before, it registers an
 * avatar provider, sends a booking text to the service account and opens MyChatActivity.
 */
package com.caldefen.sjjsh.ui.activity.engineer

import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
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
import com.makeramen.roundedimageview.RoundedImageView
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseActivity
import com.caldefen.sjjsh.bean.EngineersBean
import com.caldefen.sjjsh.bean.LoginResponse
import com.caldefen.sjjsh.chat.MyChatActivity
import com.caldefen.sjjsh.constant.ApiConfig
import com.caldefen.sjjsh.utils.OkHttpUtils
import com.caldefen.sjjsh.utils.SaveUtil
import com.caldefen.sjjsh.utils.click
import org.json.JSONObject

class EngineerInfoActivity : BaseActivity() {

    companion object {
        var num: Int = 0
    }

    /**
     * This is set only from the "info" extra in initView, and every later read in this class
     * assumes that extra was present and decoded.
     */
    lateinit var engineerBean: EngineersBean.DataBean.SwitchBean.EngineerBean

    private var userBean: LoginResponse.UserBean? = null

    override fun layoutId() = R.layout.activity_engineers_info

    override fun initView() {
        intent?.let {
            // The extra holds the engineer serialized as JSON, and Gson maps its fields onto
            // EngineerBean by name.
            it.getStringExtra("info")?.let {
               engineerBean= Gson().fromJson(it, EngineersBean.DataBean.SwitchBean.EngineerBean::class.java)
            }
            setTop(engineerBean.name)
            findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.black_back2))
            findViewById<TextView>(R.id.toolbar_title).setTextColor(ContextCompat.getColor(this,R.color.colorBlack))
        }
        // DiskCacheStrategy.ALL keeps both the downloaded image and the resized image on disk, and
        // the placeholder shows while the image loads or when avatar is null.
        Glide.with(this)
            .load(engineerBean.avatar)
            .diskCacheStrategy(DiskCacheStrategy.ALL)  //设置缓存
            .placeholder(R.drawable.hd_default_avatar)
            .into(findViewById<RoundedImageView>(R.id.engineers_info_avatar))
        findViewById<TextView>(R.id.engineers_info_name).text = engineerBean.name
        findViewById<TextView>(R.id.engineers_info_level).text = engineerBean.position
        // Major and score are inserted with string templates, so a null value appears on screen as
        // the text null.
        findViewById<TextView>(R.id.engineers_info_content).text = "擅长：${engineerBean.major}"
        findViewById<TextView>(R.id.engineers_info_satisfaction).text = "满意度：${engineerBean.score}"
        findViewById<TextView>(R.id.engineers_info_content2).text = engineerBean.service_description
        findViewById<TextView>(R.id.engineers_info_btn).click {
            // A null or empty token sends nothing, so the button does nothing visible.
            if(SaveUtil.getToken()?.isNotEmpty() == true){
                showLoading()
                // Fields are trimmed, but empty ones are still sent as empty strings, and the
                // token is read again here instead of being reused from the check above.
                var json = JSONObject().apply {
                    put("token",SaveUtil.getToken())
                    put("mobile",findViewById<EditText>(R.id.engineers_info_phone).text.toString().trim())
                    put("qq", findViewById<EditText>(R.id.engineers_info_qq).text.toString().trim())
                    put("content",findViewById<EditText>(R.id.engineers_info_content1).text.toString().trim())
                }
                // The JSON is serialized to a string for postJson, and onSuccess never reads the
                // response body, so any successful reply is treated as a booking.
                OkHttpUtils.instance.postJson(
                    ApiConfig.engineerIndex,
                    json.toString(),
                    object : OkHttpUtils.HttpCallBack {
                        override fun onSuccess(data: JSONObject) {
                            hideLoading()
                            // If the chat client has never logged in, a successful request only
                            // hides the loading indicator and the user stays on this screen.
                            if (ChatClient.getInstance().isLoggedInBefore()){
                                //设置头像
                                val userProfileProvider =
                                    UIProvider.UserProfileProvider { context, message, avatarView, nameTextView ->
                                        if (message.direct() === Message.Direct.RECEIVE) {
                                            // For received messages, the name starts as the sender
                                            // id and is replaced by the agent's nickname when one
                                            // is set.
                                            val agentInfo = MessageHelper.getAgentInfo(message)
                                            val officialAccount = message.officialAccount
                                            nameTextView?.text = message.from()
                                            if (agentInfo != null && !TextUtils.isEmpty(
                                                    agentInfo.getNickname()
                                                )
                                            ) {
                                                nameTextView?.text = agentInfo.nickname
                                            }
                                            // The avatar falls back in layers: first the default
                                            // drawable, then the official account image, then the
                                            // agent avatar. When both URLs exist, the agent's
                                            // circle-cropped image is the last load into the view.
                                            if (avatarView != null) {
                                                avatarView.setImageResource(R.drawable.hd_default_avatar)
                                                if (officialAccount != null && !TextUtils.isEmpty(
                                                        officialAccount.getImg()
                                                    )
                                                ) {
                                                    val imgUrl = officialAccount.getImg()
                                                    if (!TextUtils.isEmpty(imgUrl)) {
                                                        val finalImgUrl =
                                                            if (imgUrl.startsWith("http")) imgUrl else "http:$imgUrl"
                                                        Glide.with(context)
                                                            .load(finalImgUrl)
                                                            .apply(
                                                                RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                            ).into(avatarView)
                                                    }
                                                }
                                                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                                                    val imgUrl = agentInfo.avatar
                                                    if (!TextUtils.isEmpty(imgUrl)) {
                                                        val finalImgUrl =
                                                            if (imgUrl.startsWith("http")) imgUrl else "http:$imgUrl"
                                                        Glide.with(context)
                                                            .load(finalImgUrl)
                                                            .apply(
                                                                RequestOptions
                                                                    .placeholderOf(R.drawable.hd_default_avatar)
                                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                    .circleCrop()
                                                            )
                                                            .into(avatarView)
                                                    }
                                                }
                                            }
                                        } else {
                                            // Sent messages load an empty model, so Glide shows
                                            // only the default avatar, and unlike the received
                                            // branch this path requires avatarView to be non-null.
                                            Glide.with(context)
                                                .load("")
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .placeholder(R.drawable.hd_default_avatar)
                                                .into(avatarView!!)
                                        }
                                    }

                                //设置头像提供者
                                UIProvider.getInstance().setUserProfileProvider(userProfileProvider)

                                // The intent targets MyChatActivity with the engineer's position
                                // as its title and user nicknames shown, and it is built before
                                // the message is sent but started afterwards.
                                val intent = IntentBuilder(this@EngineerInfoActivity)
                                    .setTargetClass(MyChatActivity::class.java)
                                    .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                                    .setTitleName(engineerBean.position)
                                    .setShowUserNick(true)
                                    .build()
                                // The booking text is the prefix 预约 followed by the position, and
                                // it is addressed to the same service account as the chat intent.
                                val msg = Message.createTxtSendMessage(
                                    "预约"+engineerBean.position,
                                    "YOUR_SERVICE_IM_NUMBER"
                                )
                                // sendMessage is called before startActivity, so the booking text
                                // is handed to the chat manager before the chat screen opens.
                                ChatClient.getInstance().chatManager().sendMessage(msg)
                                startActivity(intent)
                            }
                        }

                        // An error only hides the loading indicator; the error message is ignored
                        // and nothing is shown to the user.
                        override fun onError(meg:String?) {
                            hideLoading()
                        }
                    })

            }
        }
    }

    /**
     * initData and start are empty because all setup for this screen happens in initView.
     */
    override fun initData() {

    }

    override fun start() {

    }
}
