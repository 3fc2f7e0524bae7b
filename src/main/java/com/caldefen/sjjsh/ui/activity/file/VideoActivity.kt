/*
 * Lets the user pick video files found on shared storage and hands the chosen ones to
 * VideoCopyActivity for export. After initView gets storage access, getData walks folder trees
 * chosen by the file extra on the IO dispatcher and fills imageData through DirAndroid or
 * dirOther. A message with what 2 then reaches handler, which calls setData to fill the
 * three-column grid and runs a timed scan-progress popup through messages 4 and 3. The download
 * button compares the server quota in size, which start fills, with the selection count. It then
 * either routes the user by flavor to support chat or a VIP page, or reports the count through
 * upNum before launching the copy screen.
 */
package com.caldefen.sjjsh.ui.activity.file

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager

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
import com.hyphenate.helpdesk.model.MessageHelper
import com.umeng.analytics.MobclickAgent
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseActivity
import com.caldefen.sjjsh.bean.FileInfo
import com.caldefen.sjjsh.bean.LoginResponse
import com.caldefen.sjjsh.bean.UploadVideoResponse
import com.caldefen.sjjsh.bean.UserDetailBean
import com.caldefen.sjjsh.chat.MyChatActivity
import com.caldefen.sjjsh.constant.ApiConfig
import com.caldefen.sjjsh.ui.activity.PlayVideoActivity
import com.caldefen.sjjsh.ui.activity.VipActivity
import com.caldefen.sjjsh.ui.activity.login.LoginActivity
import com.caldefen.sjjsh.ui.adapter.ImgAdapter
import com.caldefen.sjjsh.utils.APKVersionCodeUtils
import com.caldefen.sjjsh.utils.FileUtil
import com.caldefen.sjjsh.utils.Logger
import com.caldefen.sjjsh.utils.OkHttpUtils
import com.caldefen.sjjsh.utils.SaveUtil
import com.caldefen.sjjsh.utils.click
import com.caldefen.sjjsh.utils.isNotNull
import com.caldefen.sjjsh.utils.toast

import java.io.File

import kotlinx.android.synthetic.main.activity_photo.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class VideoActivity: BaseActivity() {
    /**
     * fileType, read once in initData, selects both the folders scanned in getData and the
     * analytics label in upNum; values other than video, qqVideo, ddVideo and wxVideo scan
     * nothing.
     */
    private var fileType: String? = null
    /**
     * Collects every matching video found by the walk methods and getImages; setData hands this
     * same list to the adapter, and its size becomes maxSize. The shown code only appends to it.
     */
    private val imageData = ArrayList<FileInfo>()
    private val imageTypeData = ArrayList<FileInfo>()
    private val FileList = ArrayList<FileInfo>()
    var wxOldPath = Environment.getExternalStorageDirectory().path + "/tencent/micromsg/download/"
    var wxPath = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mm/MicroMsg/Download" //微信下载目录
    var qqOldPath = Environment.getExternalStorageDirectory().path + "/tencent/QQfile_recv"
    var qqPath = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"
    val sdpath: String = Environment.getExternalStorageDirectory().absolutePath
    var dirAllStrArr=ArrayList<String >()
    private var PERMISSION_STATUS = 0
    private val imgAdapter = ImgAdapter()
    /**
     * Holds the server's upvideo_num from start's callback and stays 0 until that arrives;
     * downloadBt compares it with the number of selected items.
     */
    private var size = 0
    /**
     * The count the progress popup climbs to, set from imageData.size by setData and at the end of
     * each DirAndroid call.
     */
    private var maxSize = 0
    /**
     * Remaining fake-progress steps; message 2 sets it and each message 4 below 100% lowers it by
     * one.
     */
    private var nums = 0
    private lateinit var intents: Intent
    /**
     * popview and mPopupWindow are created by setPopWindow during initView; onDestroy and handler
     * messages 2 to 4 rely on that having run.
     */
    private lateinit var popview: View
    private lateinit var mPopupWindow: PopupWindow
    private var permissionFlag = true
    override fun layoutId(): Int =  R.layout.activity_photo

    override fun onDestroy() {
        super.onDestroy()
        // Queued what 4 and what 3 messages would otherwise fire after destruction and touch the
        // popup and views; a null token drops every pending message and callback of this handler.
        handler.removeCallbacksAndMessages(null)
        mPopupWindow.dismiss()
    }

    override fun initData() {
        intent?.let {
            // A missing extra leaves fileType null, which matches no branch in getData, setData or
            // upNum.
            fileType = it.getStringExtra("file")
        }
    }

    override fun initView() {
        setTop("视频选择")
        // The all-files entry opens VideoCopyActivity with no extras, unlike upNum, which passes
        // the selection and fileType.
        allTV.click {
            if(SaveUtil.token.isNotNull()){
                val map: MutableMap<String, String> = HashMap()
                map["name"] = "全部文件"
                MobclickAgent.onEvent(this@VideoActivity, "img_click", map);
                intents =
                    Intent(this@VideoActivity, VideoCopyActivity::class.java)
                startActivity(intents)
            }else{
                startActivity(Intent(this@VideoActivity, LoginActivity::class.java))
            }
        }
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.black_back2))
        allTV.visibility = View.VISIBLE
        imgList.layoutManager = GridLayoutManager(this,3)
        imgList.adapter = imgAdapter
        // The membership flag is passed to the adapter once here; this code does not pass it again
        // if SaveUtil.member changes later.
        imgAdapter.setMember(SaveUtil.member)
        // Must run before any handler message or onDestroy, since those use the lateinit popup.
        setPopWindow()
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            // Taps are left empty here; the download button reads imgAdapter.list as the chosen
            // videos.
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
            }
        })
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            // A long press previews the video by passing its filePath to PlayVideoActivity as the
            // url extra.
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                        if(SaveUtil.token.isNotNull()){
                            val intent =  Intent(this@VideoActivity, PlayVideoActivity::class.java)
                            intent.putExtra("url", item.filePath)
                            startActivity(intent)
                        }else{
                            startActivity(Intent(this@VideoActivity, LoginActivity::class.java))
                        }
            }
        })

        downloadBt.click {
            if(arrayOf(SaveUtil.token).isNotNull()){
                // When the quota from start is below the number chosen and the user is not a
                // member, the flavor decides the route. Example: size 3 with 5 selected gives 3 -
                // 5 = -2, so a non-member goes to chat on huawei, to VipActivity on vivo, and
                // nowhere on other flavors. Otherwise a non-empty selection is reported by upNum,
                // and an empty one shows a toast.
                if (size-imgAdapter.list.size<0 && !SaveUtil.member){
                when (APKVersionCodeUtils.getFlavor()) {
                    "huawei" -> {
                        // Chat opens only if the ChatClient session already exists; otherwise the
                        // tap does nothing visible.
                        if (SaveUtil.token.isNotNull()) {
                            // 开启聊天, 必须在登录之后
                            if (ChatClient.getInstance().isLoggedInBefore) {
                                // 设置当前用户头像和昵称.需要开发者提供,否则就设置为空字符串
                                UIProvider.getInstance().setUserProfileProvider { context, message, view, textView ->
                                    setUserProfile(context, message, view, textView)
                                }
                                // 获取IntentBuilder
                                val intent = IntentBuilder(this@VideoActivity) //需要传入的Activity context
                                    .setTargetClass(MyChatActivity::class.java) //设置目标Activity
                                    .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER") //设置关联的客服服务号码
                                    .setTitleName("客服") //设置聊天界面的title
                                    .setShowUserNick(true) //设置是否显示访客昵称
                                    .build()
                                startActivity(intent)
                            }
                        } else {
                            startActivity(Intent(this@VideoActivity, LoginActivity::class.java))
                        }
                    }
                    "vivo" -> {
                        val intent = Intent(this@VideoActivity, VipActivity::class.java)
                        startActivity(intent)
                    }
                }
            }else if(imgAdapter.list.size>0){
                upNum(imgAdapter.list.size)
            }else{
                this@VideoActivity.toast("请选择视频")
            }
            }else{
                startActivity(Intent(this@VideoActivity, LoginActivity::class.java))
            }

        }

        // Requests all-files access through XXPermissions; the scan starts only from onGranted, so
        // on denial the grid stays empty.
        XXPermissions.with(this).permission("android.permission.MANAGE_EXTERNAL_STORAGE").request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // A partial grant does nothing, so no loading view is shown and imageData stays
                // empty.
                if (all) {
                    showLoading("正在加载中")
                    // The file walk runs on the IO dispatcher. The handler message is posted after
                    // withContext returns, so setData sees the full imageData.
                    lifecycleScope.launch {
                        withContext(Dispatchers.IO) {
                            getData()
                        }
                        // Handler case 2 hides the loading view shown above, so this send must
                        // follow the walk.
                        val m = Message()
                        m.what = 2
                        handler.sendMessage(m)
                    }
                }
            }
            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                // never is true when the denial is permanent, the only case that opens the system
                // permission page.
                if (never) {
                    this@VideoActivity.toast("请打开存储权限")
                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                    XXPermissions.startPermissionActivity(this@VideoActivity, permissions)
                } else {
                    this@VideoActivity.toast("请打开存储权限")
                }
            }
        })

    }

    /**
     * Supplies chat row labels and avatars. Received messages show the agent's nickname, falling
     * back to the sender id, and an avatar taken from the account image, then the agent avatar.
     * Sent messages show the logged-in user's avatar from the stored user JSON.
     */
    private fun setUserProfile(
        context: Context,
        message: com.hyphenate.chat.Message,
        view: ImageView?,
        textView: TextView?
    ) {
        if (message.direct() === com.hyphenate.chat.Message.Direct.RECEIVE) {
            val agentInfo = MessageHelper.getAgentInfo(message)
            val account: OfficialAccount? = message.getOfficialAccount()
            if (textView != null) {
                textView.setText(message.from())
                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.getNickname())) {
                    textView.setText(agentInfo.getNickname())
                }
            }
            //ImageView头像。
            if (view != null) {
                // The default avatar is set first so it stays shown when neither URL is present.
                view.setImageResource(R.drawable.hd_default_avatar)
                if (account != null && !TextUtils.isEmpty(account.getImg())) {
                    val avatarUrl: String = account.getImg()
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        var path = avatarUrl
                        if (!avatarUrl.startsWith("http")) {
                            path = "http:$avatarUrl"
                        }
                        Glide.with(context).load(path)
                            .apply(RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                .diskCacheStrategy(
                                    DiskCacheStrategy.ALL
                                ))
                            .into(view)
                    }
                }
                // Issued after the account image request on the same view, so when both URLs exist
                // Glide replaces the first load and the circle-cropped agent avatar is shown.
                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.getAvatar())) {
                    val avatarUrl: String = agentInfo.getAvatar()
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        var path = avatarUrl
                        if (!avatarUrl.startsWith("http")) {
                            path = "http:$avatarUrl"
                        }
                        Glide.with(context).load(path)
                            .apply(RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                .diskCacheStrategy(
                                    DiskCacheStrategy.ALL
                                )
                                .circleCrop())
                            .into(view)
                    }
                }
            }
        } else {
            // 设置用户自己的头像
            //ImageView头像。
            if (!SaveUtil.userBean.isNullOrEmpty()) {
                // userBean is stored JSON; Gson throws if it is malformed.
                val mUser = Gson().fromJson(
                    SaveUtil.userBean,
                    LoginResponse.UserBean::class.java
                )
                // view is forced non-null here, so a null ImageView on an outgoing message throws.
                Glide.with(context).load(mUser.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.hd_default_avatar)
                    .into(view!!)
            }
        }
    }


    /**
     * Main-thread state machine for the scan popup: 1 refreshes the grid, 2 ends loading and
     * starts the fake progress, 4 advances it every 1.5 s, and 3 closes the popup 2 s after it
     * reaches 100%. The no-argument Handler binds to the Looper of the thread that creates the
     * activity.
     */
    var handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    setData()
                }
                2 -> {
                    hideLoading()
                    setData()
                    bgAlpha(0.5f)
                    // Besides the popup's numTV and content, the same numbers are mirrored into
                    // the activity's tvstart, progressb, progressc, tvTips and tvTipsc.
                    mPopupWindow.showAtLocation(popview, Gravity.CENTER, 0, 0)
                    // One step of the fake progress is ten percent per 500 files, so nums =
                    // maxSize/500 + 1, nine at most. Example: maxSize 1200 gives nums 3, so the
                    // first shown value is 100 - 30 = 70%.
                    nums=minOf(maxSize/500+1, 9)
                    // n is the percentage shown and starts below 100 by ten points per remaining
                    // step, at 10% at the lowest.
                    val n = 100-(nums*10)
                    // s is the count shown for this step, using integer division: maxSize 1200 at
                    // 70% gives 12 * 70 = 840, while any maxSize under 100 shows 0 until the final
                    // step.
                    val s = (maxSize/100)*n
                    // Lowered after n is computed, so the next message 4 shows ten points more.
                    // With nums 3 the sequence is 70%, 80%, 90%, then 100%.
                    nums--
                    popview.findViewById<TextView>(R.id.numTV).text = n.toString()+"%"
                    tvstart.text = n.toString()+"%"
                    progressb.setProgress(n)
                    progressc.setProgress(n)
                    popview.findViewById<TextView>(R.id.content).text = "已扫描到${s}个视频"
                    tvTips.text = "已扫描到${s}个视频"
                    tvTipsc.text = "$s"
                    val m = Message()
                    m.what = 4
                    sendMessageDelayed(m, 1500)
                }
                3 -> {
                    // The dismiss listener set in setPopWindow also calls bgAlpha(1.0f), so both
                    // paths leave the same alpha.
                    bgAlpha(1.0f)
                    mPopupWindow.dismiss()
                }
                4 -> {
                    Log.e(TAG, "handleMessage: ++++++++++++++${nums}")
                    // nums reaches 0 on the last step, so n becomes exactly 100 and the branch
                    // below ends the chain.
                    val n = 100-(nums*10)
                    val s = (maxSize/100)*n
                    popview.findViewById<TextView>(R.id.numTV).text = n.toString()+"%"
                    tvstart.text = n.toString()+"%"
                    progressb.setProgress(n)
                    progressc.setProgress(n)
                    // Example with maxSize 1200: the steps show 840, 960 and 1080, and here the
                    // exact 1200 is written before message 3 closes the popup 2 s later.
                    if (n==100){
                        if(maxSize != 0){
                            popview.findViewById<TextView>(R.id.content).text = "已扫描到${maxSize}个视频"
                            tvTips.text = "已扫描到${maxSize}个视频"
                            tvTipsc.text = "$maxSize"
                            val m = Message()
                            m.what = 3
                            sendMessageDelayed(m, 2000)
                        }else{
                            // With nothing found the popup closes at once and the bottom bar is
                            // swapped for the empty-state view. Example: maxSize 0 gives nums 1,
                            // one step at 90% showing 0, then this branch.
                            bgAlpha(1.0f)
                            mPopupWindow.dismiss()
                            bottomLin.visibility = View.GONE
                            no_more.visibility = View.VISIBLE
                        }
                    }else{
                        // A further step is scheduled only below 100%, so the chain ends after as
                        // many message 4 steps as nums held when message 2 set it.
                        nums--
                        popview.findViewById<TextView>(R.id.content).text = "已扫描到${s}个视频"
                        tvTips.text = "已扫描到${s}个视频"
                        tvTipsc.text = "$s"
                        val m = Message()
                        m.what = 4
                        sendMessageDelayed(m, 1500)
                    }
                }
            }
        }
    }

    /**
     * Has no suspension point and blocks while it walks; initView calls it inside
     * withContext(Dispatchers.IO) so the walk stays off the main thread. Each branch appends to
     * imageData, and any other fileType leaves it empty.
     */
    suspend fun getData() {
        when(fileType){
            "video"->{
                val sd = Environment.getExternalStorageDirectory().absolutePath
                // The whole external storage root goes through dirOther, which descends into each
                // subfolder with DirAndroid.
                dirOther(File(sd))
            }
            "qqVideo"->{
                val qqDataPath = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mobileqq/Tencent"
                val qqPicPath = Environment.getExternalStorageDirectory().path + "/Pictures/QQ"
                val qqOldPath = Environment.getExternalStorageDirectory().path + "/tencent/MobileQQ"
                val qqOldPath2 = Environment.getExternalStorageDirectory().path + "/tencent/QQ_Images"
                // Each root is walked in turn and results accumulate in imageData; a missing root
                // returns at once from DirAndroid.
                DirAndroid(File(qqDataPath))
                DirAndroid(File(qqPicPath))
                DirAndroid(File(qqOldPath))
                DirAndroid(File(qqOldPath2))
            }
            "ddVideo"->{
                val sd = Environment.getExternalStorageDirectory().path + "/DingTalk"
                DirAndroid(File(sd))
            }
            "wxVideo"->{
                val wxDataPath = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mm/MicroMsg"
                val wxPicPath = Environment.getExternalStorageDirectory().path + "/Pictures/WeiXin"
                val wxOldPath = Environment.getExternalStorageDirectory().path + "/tencent/MicroMsg"
                val wxOldPath2 = Environment.getExternalStorageDirectory().path + "/Tencent/MicroMsg"
                DirAndroid(File(wxDataPath))
                DirAndroid(File(wxPicPath))
                DirAndroid(File(wxOldPath))
                DirAndroid(File(wxOldPath2))
            }
        }
    }

    /**
     * Every known fileType does the same thing; other values skip the adapter update but still
     * record maxSize. This must run after the walk so the progress popup counts the final total.
     */
    fun setData(){
        when(fileType){
            "video"->{
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
            }
            "qqVideo"->{
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
            }
            "ddVideo"->{
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
            }
            "wxVideo"->{
                imgAdapter.setList(imageData)
                imgAdapter.setBoolean(true)
            }
        }
        maxSize = imageData.size
        Log.e(TAG, "onGranted: +++++++++++++++${imageData.size}")
    }


    /**
     * Refreshes the quota in size whenever the activity comes back from another screen, such as
     * VideoCopyActivity or LoginActivity.
     */
    override fun onRestart() {
        super.onRestart()
        start()
    }

    /**
     * Reports s, the number of chosen videos, to ApiConfig.upNum with the token; only a response
     * with status 1 goes on to log the export event and open VideoCopyActivity. Any other status,
     * and any network error, end with nothing shown to the user.
     */
    fun upNum(s:Int){
        if(arrayOf(SaveUtil.token).isNotNull()){
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            json.put("upvideo_num", s)
            Logger.d("test", "upvideo_num:" + s)
            OkHttpUtils.getInstance().postJson(ApiConfig.upNum, json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "upvideo_num data:" + data)
                        val bean = Gson().fromJson<UploadVideoResponse>(
                            data.toString(),
                            UploadVideoResponse::class.java
                        )
                        if (bean.status != 1) {
                            return
                        }
                        val map: MutableMap<String, String> = HashMap()
                        when (fileType) {
                            "video" -> {
                                map["name"] = "所有视频—立即导出"
                            }
                            "qqVideo" -> {
                                map["name"] = "QQ视频—立即导出"
                            }
                            "ddVideo" -> {
                                map["name"] = "钉钉视频—立即导出"
                            }
                            "wxVideo" -> {
                                map["name"] = "微信视频—立即导出"
                            }
                        }
                        MobclickAgent.onEvent(this@VideoActivity, "video_click", map)
                        intents =
                            Intent(
                                this@VideoActivity,
                                VideoCopyActivity::class.java
                            )
                        // The chosen FileInfo list reaches VideoCopyActivity as a JSON string
                        // under file, and fileType travels under map.
                        intents.putExtra("file", Gson().toJson(imgAdapter.list))
                        intents.putExtra("map", fileType)
                        startActivity(intents)
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:" + meg)
                    }
                })
        }
    }


    /**
     * Fetches user details and stores upvideo_num in size for the quota check on downloadBt. A
     * response with null data leaves size at its previous value.
     */
    override fun start() {
        if(arrayOf(SaveUtil.token).isNotNull()){
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test", "用户详情 request")
            OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:" + data)
                        val bean = Gson().fromJson<UserDetailBean>(
                            data.toString(),
                            UserDetailBean::class.java
                        )
                        if (bean.data == null) return
                        size = bean.data.upvideo_num
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:" + meg)
                    }
                })
        }
    }



    /**
     * Reads file paths of images in MediaStore, newest first by DATE_MODIFIED, and appends a
     * FileInfo for each row to imageData. It runs the same query through two cursors and appends
     * from each in turn.
     */
    fun getImages() {
        val projImage = arrayOf(
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED,  //时间
            MediaStore.Images.Media._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DISPLAY_NAME
        )

        val mCursor = getContentResolver()
            .query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projImage,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " " + " desc"
            )

        val mCursor2 = getContentResolver()
            .query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projImage,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " " + " desc"
            )

        // query may return null, which the !! turns into an exception.
        while (mCursor!!.moveToNext()) {
            // 获取图片的路径
            val path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA))
            val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(path))
            imageData.add(fileInfoFromFile)
        }
        mCursor.close()

        while (mCursor2!!.moveToNext()) {
            // 获取图片的路径
            val path2 = mCursor2.getString(mCursor2.getColumnIndex(MediaStore.Images.Media.DATA))
            val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(path2))
            imageData.add(fileInfoFromFile)
        }
        mCursor2.close()
    }

    /**
     * Recursively adds files with the seven listed video extensions from dirFile down, skipping
     * any folder whose name ends with Android. Matching is by exact suffix, so upper-case
     * extensions are not collected.
     */
    fun DirAll(dirFile: File) {
        if (!dirFile.exists()) {
            return
        } //如果文件夹不存在，则返回
        val files = dirFile.listFiles()
        // listFiles returns null when the folder cannot be read, for example without storage
        // access, and the walk of that branch stops quietly.
        if (files == null) {
            return
        } //无法列出文件时返回
        for (file in files) {
            //是文件夹就再次遍历，不是文件夹就判断是否是指定后缀的文件
            if (file.isDirectory) {
                if (file.name.endsWith("Android")) continue
                DirAll(file)
            } else {
                if (file.name.endsWith(".mp4") || file.name.endsWith(".wmv")
                    || file.name.endsWith(".avi") || file.name.endsWith(".mov") || file.name.endsWith(".flv") || file.name.endsWith(
                        ".mkv"
                    ) || file.name.endsWith(".m4v")
                ) {
                    // Avoids a doubled separator: for the root File("/") the path already ends in
                    // one, giving /clip.mp4 rather than //clip.mp4.
                    if (dirFile.path.endsWith(File.separator)) {
                        val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                        imageData.add(fileInfoFromFile)
                    } else {
                        val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                        imageData.add(fileInfoFromFile)
                    }
                }
            }
        }
    }

    /**
     * Same walk as DirAll without the Android-name skip, so it also descends into app data
     * folders; it rewrites maxSize at the end of every call, nested ones included.
     */
    fun DirAndroid(dirFile: File) {
        if (!dirFile.exists()) return //如果文件夹不存在，则返回
        val files = dirFile.listFiles()
        if (files == null) {
            return
        } //无法列出文件时返回
        for (file in files) {
            //是文件夹就再次遍历，不是文件夹就判断是否是指定后缀的文件
            if (file.isDirectory) {
                DirAndroid(file)
            } else {
                if (file.name.endsWith(".mp4") || file.name.endsWith(".wmv")
                    || file.name.endsWith(".avi") || file.name.endsWith(".mov") || file.name.endsWith(".flv") || file.name.endsWith(
                        ".mkv"
                    ) || file.name.endsWith(".m4v")
                ) {
                    if (dirFile.path.endsWith(File.separator)) {
                        val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                        imageData.add(fileInfoFromFile)
                    } else {
                        val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                        imageData.add(fileInfoFromFile)
                    }
                }
            }
        }
        // setData later overwrites this with the same final count on the main thread.
        maxSize = imageData.size
    }

    /**
     * Entry point for the video type: it matches files directly in dirFile and hands each
     * subfolder that passes the name test to DirAndroid, so only this top level applies that test.
     */
    fun dirOther(dirFile: File) {
        if (!dirFile.exists()) return  //如果文件夹不存在，则返回
        val files = dirFile.listFiles()
        if (files == null) {
            return
        } //无法列出文件时返回
        for (file in files) {
            //是文件夹就再次遍历，不是文件夹就判断是否是指定后缀的文件
            if (file.isDirectory) {
                if (file.name.endsWith("/DingTalk") || file.name.endsWith("/Pictures/QQ")  || file.name.endsWith("/Pictures/WeiXin") ) continue
                DirAndroid(file)
            } else {
                if (file.name.endsWith(".mp4") || file.name.endsWith(".wmv")
                    || file.name.endsWith(".avi") || file.name.endsWith(".mov") || file.name.endsWith(".flv") || file.name.endsWith(
                        ".mkv"
                    ) || file.name.endsWith(".m4v")
                ) {
                    if (dirFile.path.endsWith(File.separator)) {
                        val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                        imageData.add(fileInfoFromFile)
                    } else {
                        val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                        imageData.add(fileInfoFromFile)
                    }
                }
            }
        }
    }

    /**
     * 初始化扫描进度弹窗
     */
    @SuppressLint("WrongConstant")
    private fun setPopWindow() {
        val inflater = LayoutInflater.from(this)
        // 引入弹窗布局
        popview = inflater.inflate(R.layout.layout_photo_dialog,null)
        // 初始化布局
        mPopupWindow =  PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The popup takes focus, while touch is disabled below so taps do nothing; the handler
        // closes it. The width is then set to 60% of the display width by integer math, for
        // example 648 px on a 1080 px screen.
        mPopupWindow.isFocusable = true
        // 定义弹窗的宽度
        mPopupWindow.width = windowManager.defaultDisplay.width * 6 / 10
        // 提高窗口与软键盘兼容
        mPopupWindow.softInputMode = PopupWindow.INPUT_METHOD_NEEDED
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        mPopupWindow.isTouchable = false
        mPopupWindow.isOutsideTouchable = false
        mPopupWindow.animationStyle = R.style.PopAnimation
        // Any dismissal, including one not sent by the handler, restores alpha through
        // bgAlpha(1.0f).
        mPopupWindow.setOnDismissListener { bgAlpha(1.0f) }
        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss()
        }
    }

    /**
     * Sets permissionFlag when a request made with code PERMISSION_STATUS, which is 0, returns its
     * first five results granted; otherwise it only logs. The XXPermissions request in initView
     * reports through its own callback instead.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_STATUS) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                permissionFlag = true
            } else {
                Log.e(TAG, "onRequestPermissionsResult")
            }
        }
    }
}
