/*
 * Shows a three-column grid of image files found by walking fixed folders under external storage,
 * and passes a chosen set on to an export screen. initView asks for all-files storage access; once
 * granted, getData walks the folders picked by the "file" extra on an IO coroutine and fills
 * imageData. Message 2 on the handler then fills the adapter and runs a timed progress popup. In
 * parallel, start fetches the user's image quota into size. The download button checks that quota
 * against the selection, then upNum reports the count to the server and, on success, opens
 * PhotoCopyActivity with the selection.
 */
package com.caldefen.sjjsh.ui.activity.file

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.OfficialAccount
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.AgentInfo
import com.hyphenate.helpdesk.model.MessageHelper
import com.umeng.analytics.MobclickAgent
import com.white.progressview.HorizontalProgressView
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseActivity
import com.caldefen.sjjsh.bean.FileInfo
import com.caldefen.sjjsh.bean.LoginResponse
import com.caldefen.sjjsh.bean.UploadVideoResponse
import com.caldefen.sjjsh.bean.UserDetailBean
import com.caldefen.sjjsh.chat.MyChatActivity
import com.caldefen.sjjsh.constant.ApiConfig
import com.caldefen.sjjsh.ui.activity.VipActivity
import com.caldefen.sjjsh.ui.activity.login.LoginActivity
import com.caldefen.sjjsh.ui.adapter.ImgAdapter
import com.caldefen.sjjsh.utils.APKVersionCodeUtils
import com.caldefen.sjjsh.utils.FileUtil
import com.caldefen.sjjsh.utils.Logger
import com.caldefen.sjjsh.utils.OkHttpUtils
import com.caldefen.sjjsh.utils.SaveUtil
import com.caldefen.sjjsh.utils.toast
import com.caldefen.sjjsh.utils.isNotNull
import com.caldefen.sjjsh.utils.click
import com.caldefen.sjjsh.view.CircleProgressView

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/*
   图片选择页面
 */
class PhotoActivity : BaseActivity() {
    /**
     * Reused for each launch; every path that reads it assigns it just before startActivity.
     */
    private lateinit var intents: Intent

    /**
     * Request code that onRequestPermissionsResult compares against; the XXPermissions request in
     * initView reports through its own callback instead.
     */
    private var PERMISSION_STATUS // 权限申请管理
            = 0
    /**
     * Read from the "file" extra in initData. The values "allimg", "img", "qqimg" and "wximg" pick
     * the folders, the grid fill and the analytics label; any other value or null scans nothing
     * and leaves the grid empty.
     */
    private var fileType: String? = null
    /**
     * Scan result, appended to by DirAndroid, DirAll, dirOther and getImages; setData reads it on
     * the main thread only after the IO walk has returned.
     */
    private val imageData: MutableList<FileInfo> = ArrayList()
    /**
     * Set in upNum from the adapter's list just before it is serialized into the export intent.
     */
    private var imageTypeData: MutableList<FileInfo> = ArrayList()

    private val FileList: MutableList<FileInfo> = ArrayList()

    /**
     * Built once at construction by appending a fixed relative path to the external storage root.
     */
    var wxOldPath: String = Environment.getExternalStorageDirectory()
        .getPath() + "/tencent/micromsg/download/"
    var wxPath: String = Environment.getExternalStorageDirectory()
        .getPath() + "/Android/data/com.tencent.mm/MicroMsg/Download"
    var qqOldPath: String = Environment.getExternalStorageDirectory()
        .getPath() + "/tencent/QQfile_recv"
    var qqPath: String = Environment.getExternalStorageDirectory()
        .getPath() + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"
    /**
     * Absolute external storage root; the "allimg" case walks the whole tree from here.
     */
    val sdpath: String = Environment.getExternalStorageDirectory().getAbsolutePath()

    /**
     * setList receives the scanned images; getList is what the download button counts against size
     * and what upNum sends on.
     */
    private var imgAdapter: ImgAdapter = ImgAdapter()

    /**
     * Image quota from the user detail reply (upimg_num). It stays -1 until that reply arrives, so
     * until then a non-member always fails the quota test, since -1 minus any count of zero or
     * more is below zero.
     */
    private var size: Int = -1


    /**
     * Created by setPopWindow in initView; onDestroy and the handler both use it, so they rely on
     * initView having run.
     */
    private lateinit var mPopupWindow: PopupWindow
    /**
     * Number of scanned images; DirAndroid and setData set it, and the handler uses it to size and
     * label the progress ticks.
     */
    private var maxSize: Int = 0
    /**
     * Ticks left before the progress reaches 100%; each tick shows 100 - nums * 10 and then
     * decrements it.
     */
    private var nums: Int = 0
    private var state: Int = 0
    private lateinit var popview: View


    private var num: Int = -1
    private var qqNum: Int = -1
    private var wxNum: Int = -1
    private var imgNum: Int = -1

    /**
     * Set true in onRequestPermissionsResult when all results are granted; it already starts as
     * true.
     */
    private var permissionFlag: Boolean = true//权限标识

    private var list: MutableList<String> = mutableListOf(
        "1.工程师1对1远程协助服务",
        "2.数据越早恢复，效率越好",
        "3.若未能成功恢复且通过其他渠道成 功恢复，可凭相关凭证双倍赔付。"
    )

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping queued messages keeps the delayed 3 and 4 ticks from touching views and the
        // popup after the activity is gone; dismiss closes the popup if a tick had left it open.
        handler.removeCallbacksAndMessages(null)
        mPopupWindow.dismiss()
    }

    override fun initData() {
        val intent: Intent? = getIntent()
        if (intent != null) {
            // Stays null when the extra is missing, which makes getData and setData do nothing.
            fileType = intent.getStringExtra("file")
        }
        start()
    }

    override fun initView() {
        setTop("图片选择")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.black_back2
            )
        )
        // Logged-in users log an analytics event and go straight to PhotoCopyActivity with no
        // extras; everyone else is sent to login.
        findViewById<TextView>(R.id.allTV).click {
            if (isNotNull(SaveUtil.token)) {
                val event: MutableMap<String, String> = HashMap()
                event.put("name", "全部文件")
                MobclickAgent.onEvent(this, "img_click", event)
                this.intents = Intent(this@PhotoActivity, PhotoCopyActivity::class.java)
                startActivity(this.intents)
            } else {
                startActivity(Intent(this@PhotoActivity, LoginActivity::class.java))
            }
        }
        findViewById<TextView>(R.id.allTV).visibility = View.VISIBLE
        // Three-column grid over the shared adapter; setMember hands it the stored membership
        // flag.
        findViewById<RecyclerView>(R.id.imgList).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.imgList).adapter = imgAdapter
        imgAdapter.setMember(SaveUtil.member)
        // Short taps are handled by the adapter alone; this listener does nothing.
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data:Boolean) {
            }
        })

        // A long press opens PhotoShowActivity with the item as JSON under "file"; position 0 also
        // gets "type" false, and other positions leave that extra unset.
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                if (isNotNull(SaveUtil.token)) {
                    intents = Intent(this@PhotoActivity, PhotoShowActivity::class.java)

                    if (pos == 0) {
                        intents.putExtra("type", false)
                    }
                    intents.putExtra("file", Gson().toJson(item))
                    startActivity(intents)
                } else {
                    startActivity(Intent(this@PhotoActivity, LoginActivity::class.java))
                }
            }
        })

        findViewById<Button>(R.id.downloadBt).click {
            if (isNotNull(SaveUtil.token)) {
                // Quota test: size minus the selected count below zero blocks non-members. For
                // example, size 5 with 7 selected gives -2, so a non-member is routed by build
                // flavor to the support chat or to VipActivity, and any other flavor does nothing.
                // Members and users within quota go to upNum, or get a toast when nothing is
                // selected.
                if (size - imgAdapter.getList().size < 0 && !SaveUtil.member) {
                    val flavor = APKVersionCodeUtils.getFlavor()
                    if (flavor == "huawei") {
                        if (isNotNull(SaveUtil.token)) {
                            // The chat opens only when the chat client already holds a session;
                            // otherwise the tap has no visible effect.
                            if (ChatClient.getInstance().isLoggedInBefore()) {
                                // 设置头像昵称
                                UIProvider.getInstance()
                                    .setUserProfileProvider { context, message, imageView, textView ->
                                        if (message.direct() == com.hyphenate.chat.Message.Direct.RECEIVE) {
                                            // For incoming messages the name starts as the sender
                                            // id and becomes the agent nickname when one is set.
                                            // The avatar starts as the default image, then the
                                            // account image, then the agent avatar, each loaded by
                                            // Glide into the same view, so the last non-empty one
                                            // is the request that stays.
                                            val officialAccount: OfficialAccount? =
                                                message.getOfficialAccount()
                                            val agentInfo: AgentInfo? =
                                                MessageHelper.getAgentInfo(message)
                                            if (textView != null) {
                                                textView.setText(message.from())
                                                if (agentInfo != null && !TextUtils.isEmpty(
                                                        agentInfo.getNickname()
                                                    )
                                                ) {
                                                    textView.setText(agentInfo.getNickname())
                                                }
                                            }
                                            if (imageView != null) {
                                                imageView.setImageResource(R.drawable.hd_default_avatar)
                                                if (officialAccount != null && !TextUtils.isEmpty(
                                                        officialAccount.getImg()
                                                    )
                                                ) {
                                                    var url: String =
                                                        officialAccount.getImg()
                                                    if (!TextUtils.isEmpty(url)) {
                                                        if (!url.startsWith("http")) {
                                                            url = "http:$url"
                                                        }
                                                        Glide.with(context!!).load(url).apply(
                                                            RequestOptions.placeholderOf(
                                                                R.drawable.hd_default_avatar
                                                            ).diskCacheStrategy(
                                                                DiskCacheStrategy.ALL
                                                            )
                                                        ).into(imageView)
                                                    }
                                                }
                                                if (agentInfo != null && !TextUtils.isEmpty(
                                                        agentInfo.getAvatar()
                                                    )
                                                ) {
                                                    var url: String =
                                                        agentInfo.getAvatar()
                                                    if (!TextUtils.isEmpty(url)) {
                                                        if (!url.startsWith("http")) {
                                                            url = "http:$url"
                                                        }
                                                        Glide.with(context!!).load(url).apply(
                                                            RequestOptions.placeholderOf(
                                                                R.drawable.hd_default_avatar
                                                            ).diskCacheStrategy(
                                                                DiskCacheStrategy.ALL
                                                            ).circleCrop()
                                                        ).into(imageView)
                                                    }
                                                }
                                            }
                                        } else {
                                            // Outgoing messages show the logged-in user's avatar,
                                            // parsed from the stored user JSON; when that JSON is
                                            // empty the view is left untouched.
                                            if (!SaveUtil.userBean.isNullOrEmpty()) {
                                                val bean = Gson().fromJson(
                                                    SaveUtil.userBean,
                                                    LoginResponse.UserBean::class.java
                                                )
                                                Glide.with(context)
                                                    .load(bean.avatar)
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .placeholder(R.drawable.hd_default_avatar)
                                                    .into(imageView!!)
                                            }
                                        }
                                    }
                                // The chat screen is built for a fixed service number, with a
                                // title and with user nicknames shown.
                                val intent = IntentBuilder(this)
                                    .setTargetClass(MyChatActivity::class.java)
                                    .setServiceIMNumber("KEFU_IM_NUMBER_PLACEHOLDER")
                                    .setTitleName("客服").setShowUserNick(true).build()
                                startActivity(intent)
                            }
                        } else {
                            startActivity(
                                Intent(
                                    this@PhotoActivity,
                                    LoginActivity::class.java
                                )
                            )
                        }
                    } else if (flavor == "vivo") {
                        startActivity(Intent(this@PhotoActivity, VipActivity::class.java))
                    }

                } else {
                    if (imgAdapter.getList().size > 0) {
                        upNum(imgAdapter.getList().size)
                    } else {
                        toast(this@PhotoActivity, "请选择图片")
                    }
                }
            } else {
                startActivity(Intent(this@PhotoActivity, LoginActivity::class.java))
            }
        }
        setPopWindow()

        // MANAGE_EXTERNAL_STORAGE is all-files access, which the walks under the storage root
        // need; the scan starts only from onGranted.
        XXPermissions.with(this)
            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) { // 当全选时执行相应的操作
                    this@PhotoActivity.showLoading("正在加载中")
                    // The directory walk runs on IO. Message 2 is sent only after getData returns,
                    // so imageData is complete before setData hands it to the adapter on the main
                    // thread.
                    lifecycleScope.launch {
                        withContext(Dispatchers.IO) {
                            // getData appends to imageData and never clears it. Running the scan
                            // twice would list every file twice.
                            getData()
                        }
                        val message = Message()
                        message.what = 2
                        handler.sendMessage(message)
                    }
                    }
                }

                // After a permanent denial the app's permission settings page opens; otherwise
                // only a toast appears. In both cases no scan runs, so the grid stays empty.
                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    if (never) {
                        toast(this@PhotoActivity, "请打开存储权限")
                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                        XXPermissions.startPermissionActivity(this@PhotoActivity, permissions)
                    } else {
                        toast(this@PhotoActivity, "请打开存储权限")
                    }
                }
            })

    }

    /**
     * Avatar address from the user detail reply; empty when the reply has none.
     */
    private var imgStr = ""
    /**
     * Posts the token to the user detail endpoint and stores the avatar and image quota from the
     * reply. Without a token nothing is sent, a null data object keeps the old values, and errors
     * are only logged. The reply arrives asynchronously, so a download tap before it still sees
     * the old size.
     */
    override fun start() {
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test", "用户详情 json")
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestUserDetail, json.toString(), object :
                    OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                        if (bean.data == null) {
                            return
                        }
                        imgStr = bean.data.avatar ?: ""
                        // The download button compares this value with the selection count.
                        size = bean.data.upimg_num

                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                })
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Refetches the quota when the user comes back, for example from VipActivity, so the next
        // download tap uses the current value.
        start()
    }

    override fun layoutId() = R.layout.activity_photo


    /**
     * Reports the number of images about to be exported under upimg_num. Only a reply with status
     * 1 logs the analytics event, labelled by fileType (with no name for other values), and opens
     * PhotoCopyActivity with the list as JSON under "file" and the folder choice under "map". Any
     * other status, or an error, leaves the user on this screen.
     */
    fun upNum(i: Int) {
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            json.put("upimg_num", i)
            Logger.d("test", "upvideo_num upimg_num:$i")
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.upNum, json.toString(), object :
                    OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "upvideo_num data:$data")
                        val bean =
                            Gson().fromJson(data.toString(), UploadVideoResponse::class.java)

                        if (bean.status == 1) {
                            val event: MutableMap<String, String> = HashMap()
                            when (fileType) {
                                "allimg" -> {
                                    event.put("name", "所有照片—立即导出")
                                }

                                "img" -> {
                                    event.put("name", "相册照片—立即导出")
                                }

                                "qqimg" -> {
                                    event.put("name", "QQ照片—立即导出")
                                }

                                "wximg" -> {
                                    event.put("name", "微信照片—立即导出")
                                }
                            }
                            MobclickAgent.onEvent(this@PhotoActivity, "img_click", event)
                            imageTypeData = imgAdapter.getList()
                            this@PhotoActivity.intents =
                                Intent(this@PhotoActivity, PhotoCopyActivity::class.java)
                            intents.putExtra("file", Gson().toJson(imageTypeData))
                            intents.putExtra("map", fileType)
                            startActivity(intents)
                        }
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                })
        }
    }

    /**
     * Walks the folders for the current fileType, each through DirAndroid, so all hits land in one
     * imageData list in folder order. It has no suspension point of its own; the caller's
     * withContext runs it on the IO dispatcher. Missing folders are skipped by DirAndroid's
     * existence check.
     */
    suspend fun getData() {
        when (fileType) {
            "allimg" -> {
                // The whole tree is walked, Android/data included, since DirAndroid enters every
                // directory; directories that listFiles cannot read return null and are skipped.
                DirAndroid(File(sdpath))
            }

            "img" -> {
                //手机相册
                DirAndroid(File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera"))
                DirAndroid(File(Environment.getExternalStorageDirectory().getPath() + "/Pictures"))
                DirAndroid(File(Environment.getExternalStorageDirectory().getPath() + "/Photo"))
                DirAndroid(File(Environment.getExternalStorageDirectory().getPath() + "/image"))
                DirAndroid(File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.afa.recovery"))
            }

            "qqimg" -> {
                //QQ相册
                DirAndroid(File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/Tencent"))
                DirAndroid(File(Environment.getExternalStorageDirectory().getPath() + "/Pictures/QQ"))
                DirAndroid(File(Environment.getExternalStorageDirectory().getPath() + "/tencent/MobileQQ"))
                DirAndroid(File(Environment.getExternalStorageDirectory().getPath() + "/tencent/QQ_Images"))
            }

            "wximg" -> {
                //微信相册
                DirAndroid(File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mm/MicroMsg"))
                DirAndroid(File(Environment.getExternalStorageDirectory().getPath() + "/Pictures/WeiXin"))
                DirAndroid(File(Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg"))

            }
        }
    }

    /**
     * For the four known fileType values it hands imageData to the adapter and hides the loading
     * view, then records the image count in maxSize for the progress ticks. An unknown fileType
     * leaves the adapter and the loading view untouched, but maxSize still becomes the list size.
     */
    fun setData() {
        when (fileType) {
            "allimg" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
                hideLoadings()
            }

            "img" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
                hideLoadings()
            }

            "qqimg" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
                hideLoadings()
            }

            "wximg" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
                hideLoadings()
            }
        }
        maxSize = imageData.size
    }


    @SuppressLint("WrongConstant")
    private fun setPopWindow() {
        val inflater = LayoutInflater.from(this)
        popview = inflater.inflate(R.layout.layout_photo_dialog, null)

        mPopupWindow = PopupWindow(
            popview,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT

        )
        mPopupWindow.setFocusable(true)
        // Integer math on the display width: a 1080 px wide display gives 1080 * 8 / 10 = 864 px.
        mPopupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() * 8 / 10)
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        mPopupWindow.setTouchable(false);
        mPopupWindow.setOutsideTouchable(false);

        // 设置弹窗的动画
        mPopupWindow.setAnimationStyle(R.style.PopAnimation)
        // Every dismissal, whether from message 3, the empty-scan branch or onDestroy, brings the
        // background back to full brightness.
        mPopupWindow.setOnDismissListener {
            bgAlpha(1f)
        }

        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss()
        }
    }

    @SuppressLint("HandlerLeak")
    val handler: Handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {

                    setData()
                }

                2 -> {
                    // The loading view shown in onGranted is hidden here. setData must run before
                    // nums is computed, because it sets maxSize.
                    hideLoading()
                    setData()
                    // The window is dimmed just before the popup appears; the dismiss listener
                    // undoes it.
                    bgAlpha(0.5f)
                    mPopupWindow.showAtLocation(popview, Gravity.CENTER, 0, 0)


                    // Scan count sets how many 1.5 s progress ticks follow: one per 500 images,
                    // plus one, nine at most. For example, maxSize 1200 gives nums 3, so the first
                    // shown value is 70%. Each later tick adds 10% until it reaches 100.
                    nums = minOf(maxSize / 500 + 1, 9)
                    getTAG()
                    val number = 100 - nums * 10
                    // Integer division comes before scaling: maxSize 1250 at 70% gives 1250 / 100
                    // * 70 = 12 * 70 = 840, not 875, and any maxSize under 100 shows 0 until the
                    // final tick.
                    val mnumber = maxSize / 100 * number
                    // Decremented after use, so the first message 4 tick shows the next step up.
                    nums--
                    popview.findViewById<TextView>(R.id.numTV).setText("$number%")
                    findViewById<TextView>(R.id.tvstart).setText("$number%")
                    findViewById<HorizontalProgressView>(R.id.progressb).setProgress(number)
                    findViewById<CircleProgressView>(R.id.progressc).setProgress(number)
                    popview.findViewById<TextView>(R.id.content).setText("已扫描到" + mnumber + "张图片")
                    findViewById<TextView>(R.id.tvTips).setText("已扫描到" + mnumber + "张图片")
                    findViewById<TextView>(R.id.tvTipsc).setText("" + mnumber)
                    val message = Message()
                    message.what = 4
                    sendMessageDelayed(message, 1500)
                }

                // Arrives 2 s after the final tick; the dismiss listener then restores the
                // background.
                3 -> {
                    mPopupWindow.dismiss()
                }

                4 -> {
                    // Uses the already decremented nums. With maxSize 0, message 2 sets nums to 1,
                    // shows 90% and leaves nums at 0, so this tick shows 100% and takes the empty
                    // branch.
                    val number = 100 - nums * 10
                    val mnumber = maxSize / 100 * number
                    // The popup and the page get the same percentage on every tick, so all labels
                    // and both progress views stay in step.
                    popview.findViewById<TextView>(R.id.numTV).setText("$number%")
                    findViewById<TextView>(R.id.tvstart).setText("$number%")
                    findViewById<HorizontalProgressView>(R.id.progressb).setProgress(number)
                    findViewById<CircleProgressView>(R.id.progressc).setProgress(number)
                    // number climbs by 10 each tick from at least 10 and reaches exactly 100, so
                    // the loop always ends.
                    if(number==100){
                        // A non-empty scan replaces the rounded figure with the exact count and
                        // keeps the popup up for 2 s more. An empty scan closes it at once, hides
                        // the bottom bar and shows the no_more view.
                        if(maxSize!=0) {
                            popview.findViewById<TextView>(R.id.content)
                                .setText("已扫描到" + maxSize + "张图片")
                            findViewById<TextView>(R.id.tvTips).setText("已扫描到" + maxSize + "张图片")
                            findViewById<TextView>(R.id.tvTipsc).setText("" + maxSize)
                            val message = Message()
                            message.what = 3
                            sendMessageDelayed(message, 2000)
                        }else{
                            bgAlpha(1f)
                            mPopupWindow.dismiss()
                            findViewById<LinearLayout>(R.id.bottomLin).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.no_more).visibility = View.VISIBLE
                        }
                    }else {
                        nums--
                        popview.findViewById<TextView>(R.id.content)
                            .setText("已扫描到" + mnumber + "张图片")
                        findViewById<TextView>(R.id.tvTips).setText("已扫描到" + mnumber + "张图片")
                        findViewById<TextView>(R.id.tvTipsc).setText("" + mnumber)
                        val message = Message()
                        message.what = 4
                        sendMessageDelayed(message, 1500)
                    }
                }
            }
        }
    }


    /**
     * Reads image rows from MediaStore, newest modification first, and adds each row's file, via
     * FileUtil, to imageData when its fileSize is over 1024. If a query returns null, the !! that
     * follows throws a NullPointerException.
     */
    fun getImages() {
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val mContentResolver = this.contentResolver
        val cursor = mContentResolver.query(
            mImageUri,
            arrayOf(
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
            ),
            null,
            null,
            MediaStore.Images.Media.DATE_MODIFIED + "  desc"
        )
        val mQuery = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME
            ),
            null,
            null,
            MediaStore.Images.Media.DATE_MODIFIED + "  desc"
        )
        while (cursor!!.moveToNext()) {
            // The DATA column is taken as a file path; rows are filtered only by the fileSize that
            // FileUtil reports.
            val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            val key = FileUtil.getFileInfoFromFile(File(path))
            if (key.fileSize > 1024) {
                imageData.add(key)
            }
        }
        cursor.close()
        while (mQuery!!.moveToNext()) {
            val path = mQuery.getString(mQuery.getColumnIndex(MediaStore.Images.Media.DATA))
            val key = FileUtil.getFileInfoFromFile(File(path))
            if (key.fileSize > 1024) {
                imageData.add(key)
            }
        }

        mQuery.close()
    }

    /**
     * 遍历 SD 卡中的全部目录
     * @param dirFile 找到的目录
     */
    fun DirAll(dirFile: File) {
        // Same walk as DirAndroid, except that no directory whose name ends with "Android" is
        // entered, so the Android folder at the root and everything under it are skipped. It also
        // leaves maxSize unchanged.
        if (!dirFile.exists()) { // 判断所给的路径是否存在
            return
        }
        val files: Array<File>? =
            dirFile.listFiles() // 得到一个目录下的所有文件
        if (files != null) {
            var i = 0
            while (i < files.size) {
                val temp = files[i]
                if (temp.isDirectory()) { // 判断文件是否是目录
                    val name = files[i].name
                    if (!name.endsWith("Android")) {
                        DirAll(temp) // 进行递归调用
                    }
                } else { // 判断是否是图片文件
                    val name = files[i].name
                    if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".bmp") ||
                        name.endsWith(".gif") || name.endsWith(".png") || name.endsWith(".icon") ||
                        name.endsWith(".emf") || name.endsWith(".tif") || name.endsWith(".wmf")
                    ) {
                        if (dirFile.getPath().endsWith(File.separator)) {
                            var key = FileUtil.getFileInfoFromFile(File(dirFile.getPath() + files[i].getName()))
                            if (key.fileSize > 1024) {
                                imageData.add(key)
                            }
                        } else {
                            var key = FileUtil.getFileInfoFromFile(
                                File(dirFile.getPath() + File.separator + files[i].getName())
                            )
                            if (key.fileSize > 1024) {
                                imageData.add(key)
                            }
                        }
                    }
                }
                i++
            }
        }
    }

    /**
     * 遍历 SD 卡中的全部目录
     * @param dirFile 找到的目录
     */
    fun DirAndroid(dirFile: File){
        // Depth-first walk that enters every subdirectory and adds each file with one of the
        // listed extensions and a fileSize over 1024 to imageData. Matching is case-sensitive, so
        // "IMG.JPG" is not taken, and directories that listFiles cannot read are skipped without
        // notice.
        if (!dirFile.exists()) { // 判断所给的路径是否存在
            return
        }
        val files: Array<File>? =
            dirFile.listFiles() // 得到一个目录下的所有文件
        if (files != null) {
            var i = 0
            while (i < files.size) {
                val temp = files[i]
                if (temp.isDirectory()) { // 判断文件是否是目录
                    DirAndroid(temp) // 进行递归调用
                } else { // 判断是否是图片文件
                    val name = files[i].name
                    if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".bmp") ||
                        name.endsWith(".gif") || name.endsWith(".png") || name.endsWith(".icon") ||
                        name.endsWith(".emf") || name.endsWith(".tif") || name.endsWith(".wmf")
                    ) {
                        // Builds the child path with exactly one separator: "/sdcard/DCIM" plus
                        // "a.jpg" gives "/sdcard/DCIM/a.jpg", and a parent that already ends in
                        // "/" gets no second one.
                        if (dirFile.getPath().endsWith(File.separator)) {
                            var key = FileUtil.getFileInfoFromFile(File(dirFile.getPath() + files[i].getName()))
                            if (key.fileSize > 1024) {
                                imageData.add(key)
                            }
                        } else {
                            var key = FileUtil.getFileInfoFromFile(
                                File(dirFile.getPath() + File.separator + files[i].getName())
                            )
                            if (key.fileSize > 1024) {
                                imageData.add(key)
                            }
                        }
                    }
                }
                i++
            }
            // Runs after each directory's own loop, nested calls included, so once the outermost
            // call returns it equals the total collected so far.
            maxSize = imageData.size
        }
    }

    /**
     * 遍历 SD 卡中的全部目录
     * @param dirFile 找到的目录
     */
    fun dirOther(dirFile: File) {
        // Checks the top level the way the other walks do, but hands subdirectories to DirAndroid,
        // so everything below the first level follows DirAndroid's rules, including its maxSize
        // update.
        if (!dirFile.exists()) { // 判断所给的路径是否存在
            return
        }
        val files: Array<File>? =
            dirFile.listFiles() // 得到一个目录下的所有文件
        if (files != null) {
            var i = 0
            while (i < files.size) {
                val temp = files[i]
                if (temp.isDirectory()) { // 判断文件是否是目录
                    val name = files[i].name
                    if (!name.endsWith("/DCIM/Camera") || !name.endsWith("/Pictures")
                        || !name.endsWith("Photo") || !name.endsWith("/image")
                    ) {
                        DirAndroid(temp)
                    }
                } else { // 判断是否是图片文件
                    val name = files[i].name
                    if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".bmp") ||
                        name.endsWith(".gif") || name.endsWith(".png") || name.endsWith(".icon") ||
                        name.endsWith(".emf") || name.endsWith(".tif") || name.endsWith(".wmf")
                    ) {
                        if (dirFile.getPath().endsWith(File.separator)) {
                            var key = FileUtil.getFileInfoFromFile(File(dirFile.getPath() + files[i].getName()))
                            if (key.fileSize > 1024) {
                                imageData.add(key)
                            }
                        } else {
                            var key = FileUtil.getFileInfoFromFile(
                                File(dirFile.getPath() + File.separator + files[i].getName())
                            )
                            if (key.fileSize > 1024) {
                                imageData.add(key)
                            }
                        }
                    }
                }
                i++
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request code 0 is handled here. When the first five results are all granted,
        // permissionFlag becomes true; otherwise getTAG runs. Any other code gets only the
        // superclass handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PERMISSION_STATUS is always 0 here.
        if (requestCode == PERMISSION_STATUS) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED
                && grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {
                permissionFlag = true
            } else {
                getTAG()
            }
            return
        }
    }

    var dirAllStrArr: ArrayList<String> = ArrayList<String>()
}
