/*
 * Lists the device's Word, PowerPoint and PDF files from MediaStore in a two-column grid, and lets
 * a signed-in user send the listed files to DocumentCopyActivity. initData asks for storage
 * access; once it is granted, getDocumentData fills the three lists, and the "file" intent extra
 * picks which list the shared adapter shows first. The all, wx and qq click handlers then swap the
 * adapter between those lists. The download button compares the adapter's list size with the size
 * quota that start() reads from the server. Because start() is called from onRestart, size stays 0
 * until the activity has come back to the foreground at least once and that request has succeeded.
 */
package com.caldefen.sjjsh.ui.activity.file

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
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
import com.caldefen.sjjsh.ui.activity.VipActivity
import com.caldefen.sjjsh.ui.activity.login.LoginActivity
import com.caldefen.sjjsh.ui.adapter.HomeAdapter
import com.caldefen.sjjsh.utils.APKVersionCodeUtils
import com.caldefen.sjjsh.utils.FileUtil
import com.caldefen.sjjsh.utils.Logger
import com.caldefen.sjjsh.utils.OkHttpUtils
import com.caldefen.sjjsh.utils.SaveUtil
import com.caldefen.sjjsh.utils.toast
import com.caldefen.sjjsh.utils.isNotNull
import com.caldefen.sjjsh.utils.click
import com.caldefen.sjjsh.utils.d

import java.io.File

import kotlinx.android.synthetic.main.activity_document.*

import org.json.JSONObject

class DocumentActivity : BaseActivity() {

    /**
     * Compared with requestCode in onRequestPermissionsResult; it stays 0 because nothing here
     * assigns it.
     */
    private var PERMISSION_STATUS = 0
    /**
     * Read from the "file" intent extra. It picks the list shown after permission is granted and
     * the analytics name sent in upNum; any value other than word, ppt or pdf (or null) matches
     * neither.
     */
    private var fileType: String? = null
    /**
     * Per-user file allowance taken from upfile_num in start(); it is 0 until that request
     * succeeds and is kept unchanged when the response carries no data.
     */
    private var size = 0
    /**
     * Set to 0, 1 or 2 by the all, wx and qq click handlers respectively.
     */
    private var state = 0

    /**
     * Filled by getDocumentData type 1, while pptData takes type 3 and pdfData type 4. Each call
     * appends, so calling getDocumentData twice for one type lists every file twice.
     */
    private val wordData = arrayListOf<FileInfo>()
    private val pptData = arrayListOf<FileInfo>()
    private val pdfData = arrayListOf<FileInfo>()

    /**
     * One adapter shared by all three lists; setList swaps which list it holds, and the download
     * handler reads its list to count files.
     */
    private var mAdapter = HomeAdapter()

    override fun layoutId(): Int {
        return R.layout.activity_document
    }

    /**
     * The intent extra must be read before the permission request, because onGranted branches on
     * fileType.
     */
    override fun initData() {
        intent?.apply {
            fileType = getStringExtra("file")
        }
        showLoading()
        // Requests MANAGE_EXTERNAL_STORAGE through XXPermissions. The MediaStore queries run only
        // from onGranted, so without this grant every list stays empty.
        XXPermissions.with(this).permission(Permission.MANAGE_EXTERNAL_STORAGE).request(object : OnPermissionCallback {
            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                // When never is true the denial is permanent, so besides the toast the user is
                // sent to the permission settings page; otherwise only the toast is shown.
                if (never) {
                    toast(this@DocumentActivity,"请打开存储权限")
                    XXPermissions.startPermissionActivity(this@DocumentActivity, permissions)
                } else {
                    toast(this@DocumentActivity,"请打开存储权限")
                }
            }

            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // All three queries must finish before setList, since each one runs synchronously
                // on this thread and fills its list in place.
                if (all) {
                    getDocumentData(1)
                    getDocumentData(3)
                    getDocumentData(4)
                    // Each branch shows one list and highlights the matching tab using the same
                    // drawables and colours as the click handlers in initView. For example, "pdf"
                    // shows pdfData, makes qqV visible and gives qqText tab_bg_a.
                    when (fileType) {
                        "word" -> {
                            TAG.d("onGranted: +++++++++++++" + wordData.size)
                            mAdapter.setList(wordData)
                            allV.visibility = View.VISIBLE
                            wxV.visibility = View.INVISIBLE
                            qqV.visibility = View.INVISIBLE

                            allText.setBackgroundResource(R.drawable.tab_bg_a)
                            allText.setTextColor(resources.getColor(R.color.app_tab_a))
                            wxText.setBackgroundResource(R.drawable.tab_bg_b)
                            wxText.setTextColor(resources.getColor(R.color.app_tab_b))
                            qqText.setBackgroundResource(R.drawable.tab_bg_b)
                            qqText.setTextColor(resources.getColor(R.color.app_tab_b))
                        }
                        "ppt" -> {
                            TAG.d("onGranted: +++++++++++++" + pdfData.size)
                            mAdapter.setList(pptData)
                            allV.visibility = View.INVISIBLE
                            wxV.visibility = View.VISIBLE
                            qqV.visibility = View.INVISIBLE

                            wxText.setBackgroundResource(R.drawable.tab_bg_a)
                            wxText.setTextColor(resources.getColor(R.color.app_tab_a))
                            allText.setBackgroundResource(R.drawable.tab_bg_b)
                            allText.setTextColor(resources.getColor(R.color.app_tab_b))
                            qqText.setBackgroundResource(R.drawable.tab_bg_b)
                            qqText.setTextColor(resources.getColor(R.color.app_tab_b))
                        }
                        "pdf" -> {
                            TAG.d("onGranted: +++++++++++++" + pdfData.size)
                            mAdapter.setList(pdfData)
                            allV.visibility = View.INVISIBLE
                            wxV.visibility = View.INVISIBLE
                            qqV.visibility = View.VISIBLE

                            qqText.setBackgroundResource(R.drawable.tab_bg_a)
                            qqText.setTextColor(resources.getColor(R.color.app_tab_a))
                            wxText.setBackgroundResource(R.drawable.tab_bg_b)
                            wxText.setTextColor(resources.getColor(R.color.app_tab_b))
                            allText.setBackgroundResource(R.drawable.tab_bg_b)
                            allText.setTextColor(resources.getColor(R.color.app_tab_b))
                        }
                    }
                }
            }
        })

        // Runs as soon as request() returns rather than inside either callback.
        hideLoading()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // permissionFlag is set only when requestCode equals PERMISSION_STATUS, the array is
        // non-empty and its first five entries are all PERMISSION_GRANTED.
        if (requestCode == PERMISSION_STATUS) {
            if (grantResults.size > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                && (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                && (grantResults[2] == PackageManager.PERMISSION_GRANTED)
                && (grantResults[3] == PackageManager.PERMISSION_GRANTED)
                && (grantResults[4] == PackageManager.PERMISSION_GRANTED)
            ) {
                permissionFlag = true
            } else {
                TAG.d("onRequestPermissionsResult:  拒绝权限")
            }
        }
    }

    private var permissionFlag = true

    override fun initView() {
        setTop("文件选择")
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        // The subtitle is hidden, but its click handler still sends a user without a token to
        // LoginActivity.
        toolbar_subtitle.visibility = View.GONE
        toolbar_subtitle.text = "全部文件"
        toolbar_subtitle.setTextColor(ContextCompat.getColor(this, R.color.app_daochu))
        toolbar_subtitle.click {
            if (!SaveUtil.token.isNotNull()) {
                startActivity(Intent(this@DocumentActivity, LoginActivity::class.java))
            }
        }

        // Two columns per row.
        recycler.layoutManager = GridLayoutManager(this,2)
        recycler.adapter = mAdapter

        // Hidden at start; when clicked it opens DocumentCopyActivity with no extras, unlike the
        // path in upNum.
        allTV.visibility = View.GONE
        allTV.click {
            val intent = Intent(this@DocumentActivity, DocumentCopyActivity::class.java)
            startActivity(intent)
        }


        // Each of the three handlers swaps the adapter's list, records its index in state, shows
        // only its own indicator view and gives only its own text tab_bg_a and app_tab_a.
        all.click {
            mAdapter.setList(wordData)
            state = 0
            allV.visibility = View.VISIBLE
            wxV.visibility = View.INVISIBLE
            qqV.visibility = View.INVISIBLE

            allText.setBackgroundResource(R.drawable.tab_bg_a)
            allText.setTextColor(resources.getColor(R.color.app_tab_a))
            wxText.setBackgroundResource(R.drawable.tab_bg_b)
            wxText.setTextColor(resources.getColor(R.color.app_tab_b))
            qqText.setBackgroundResource(R.drawable.tab_bg_b)
            qqText.setTextColor(resources.getColor(R.color.app_tab_b))
        }
        wx.click {
            mAdapter.setList(pptData)
            state = 1
            allV.visibility = View.INVISIBLE
            wxV.visibility = View.VISIBLE
            qqV.visibility = View.INVISIBLE

            wxText.setBackgroundResource(R.drawable.tab_bg_a)
            wxText.setTextColor(resources.getColor(R.color.app_tab_a))
            allText.setBackgroundResource(R.drawable.tab_bg_b)
            allText.setTextColor(resources.getColor(R.color.app_tab_b))
            qqText.setBackgroundResource(R.drawable.tab_bg_b)
            qqText.setTextColor(resources.getColor(R.color.app_tab_b))
        }
        qq.click {
            mAdapter.setList(pdfData)
            state = 2
            allV.visibility = View.INVISIBLE
            wxV.visibility = View.INVISIBLE
            qqV.visibility = View.VISIBLE

            qqText.setBackgroundResource(R.drawable.tab_bg_a)
            qqText.setTextColor(resources.getColor(R.color.app_tab_a))
            wxText.setBackgroundResource(R.drawable.tab_bg_b)
            wxText.setTextColor(resources.getColor(R.color.app_tab_b))
            allText.setBackgroundResource(R.drawable.tab_bg_b)
            allText.setTextColor(resources.getColor(R.color.app_tab_b))
        }

        download.click {
            // Without a token the user is sent to LoginActivity; nothing below runs.
            if (isNotNull(SaveUtil.token)) {

                // This local shadows the field and holds how many files remain in the allowance.
                // For example, with size 5 and 7 listed files it is -2, which sends a non-member
                // into the flavor branch; with 5 and 3 it is 2, so upNum(3) runs. With size still
                // 0, any non-empty list gives a negative result.
                val size = size - mAdapter.list.size

                // Members skip the allowance check. Only the huawei and vivo flavors are handled,
                // so on any other flavor an over-limit tap does nothing.
                if (size < 0 && !SaveUtil.member){
                    val flavor = APKVersionCodeUtils.getFlavor()
                    if (flavor == "huawei") {
                        if (SaveUtil.token.isNotNull()) {
                            // When the chat client has never logged in, this branch does nothing
                            // and no chat opens.
                            if (ChatClient.getInstance().isLoggedInBefore) {
                                // The provider fills in the name and avatar for each chat message.
                                // Received messages use agent and official-account data, while the
                                // user's own messages use the stored user bean.
                                UIProvider.getInstance().setUserProfileProvider { context, message, userAvatarView, usernickView ->
                                    if (message.direct() == Message.Direct.RECEIVE) {
                                        val agentInfo = MessageHelper.getAgentInfo(message)
                                        val officialAccount = message.officialAccount
                                        if (usernickView != null) {
                                            // The sender id is the fallback name; an agent
                                            // nickname, when present, replaces it.
                                            usernickView.text = message.from()
                                            if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                                                usernickView.text = agentInfo.nickname
                                            }
                                        }
                                        if (userAvatarView != null) {
                                            // The default avatar is set first, so it stays in
                                            // place when neither image source is present.
                                            userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                                            if (officialAccount != null && !TextUtils.isEmpty(officialAccount.img)) {
                                                var avatar = officialAccount.img
                                                if (!TextUtils.isEmpty(avatar)) {
                                                    // Any value not starting with http gets the prefix
                                                    // "http:", so a scheme-relative address such as one
                                                    // beginning with two slashes becomes loadable.
                                                    if (!avatar.startsWith("http")) {
                                                        avatar = "http:" + avatar
                                                    }
                                                    Glide.with(context).load(avatar).apply(
                                                        RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    ).into(userAvatarView)
                                                }
                                            }
                                            // This request targets the same view after the
                                            // official-account image, so when both exist Glide
                                            // cancels the earlier request and the circle-cropped
                                            // agent avatar wins.
                                            if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                                                var avatar = agentInfo.avatar
                                                if (!TextUtils.isEmpty(avatar)) {
                                                    if (!avatar.startsWith("http")) {
                                                        avatar = "http:" + avatar
                                                    }
                                                    Glide.with(context).load(avatar).apply(
                                                        RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                            .circleCrop()
                                                    ).into(userAvatarView)
                                                }
                                            }
                                        }
                                    } else {
                                        // The stored user bean is a JSON string; it is parsed into
                                        // LoginResponse.UserBean only to get the avatar.
                                        if (SaveUtil.userBean != null && SaveUtil.userBean.isNotEmpty()) {
                                            val userBean = Gson().fromJson(
                                                SaveUtil.userBean,
                                                LoginResponse.UserBean::class.java
                                            )
                                            Glide.with(context).load(userBean.avatar)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .placeholder(R.drawable.hd_default_avatar)
                                                .into(userAvatarView)
                                        }
                                    }
                                }

                                // IntentBuilder produces the intent that opens MyChatActivity with
                                // the title and service number set here.
                                val intent: Intent = IntentBuilder(this@DocumentActivity)
                                    .setTargetClass(MyChatActivity::class.java)
                                    .setServiceIMNumber("YOUR_KEFU_IM_NUMBER")
                                    .setTitleName("客服")
                                    .setShowUserNick(true)
                                    .build()
                                startActivity(intent)
                            }
                        } else {
                            startActivity(Intent(this@DocumentActivity, LoginActivity::class.java))
                        }
                    } else if (flavor == "vivo") {
                        startActivity(Intent(this@DocumentActivity, VipActivity::class.java))
                    }
                }else {
                    // Inside the allowance, an empty list only shows a "please select a file"
                    // toast; otherwise the count is reported to the server before any navigation.
                    if (mAdapter.list.size > 0) {
                        upNum(mAdapter.list.size)
                    } else {
                        toast(this@DocumentActivity, "请选择文件")
                    }
                }
            } else {
                startActivity(Intent(this@DocumentActivity, LoginActivity::class.java))
            }
        }

        mAdapter.setOnItemClickListener(object : HomeAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {

            }
        })
        // Long-press only shows a toast saying preview is not yet implemented.
        mAdapter.setLongItemClickListener(object : HomeAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                toast(this@DocumentActivity, "暂无实现预览效果")
            }

        })
    }

    /**
     * Refreshes the allowance each time the activity comes back to the foreground, for example
     * after returning from login or the VIP screen.
     */
    override fun onRestart() {
        super.onRestart()
        start()
    }

    /**
     * Posts the token and file count to ApiConfig.upNum and does nothing when there is no token.
     * Only status 1 leads anywhere: it logs a file_click analytics event whose name depends on
     * fileType (left empty for other types) and opens DocumentCopyActivity. The adapter's list is
     * passed there as a JSON string under "file" and fileType under "map". Any other status and
     * onError leave the screen unchanged.
     */
    fun upNum(num: Int) {
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject().apply {
                put("token", SaveUtil.token)
                put("upfile_num", num)
            }
            Logger.d("test", "upvideo_num json:" + json)
            OkHttpUtils.getInstance().postJson(
                ApiConfig.upNum,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "upvideo_num data:" + data)
                        val uploadVideoResponse =
                            Gson().fromJson(data.toString(), UploadVideoResponse::class.java)
                        when (uploadVideoResponse.status) {
                            1 -> {
                                val map = hashMapOf<String, String>()
                                when (fileType) {
                                    "word" ->{
                                        map.put("name","word—立即导出")
                                    }
                                    "ppt" -> map.put("name","ppt—立即导出")
                                    "pdf" -> map.put("name","pdf—立即导出")
                                }
                                MobclickAgent.onEvent(this@DocumentActivity,"file_click",map)
                                val intent = Intent(this@DocumentActivity,DocumentCopyActivity::class.java)
                                // The adapter's list is serialised with Gson at this moment, so
                                // the receiving activity gets the list as it stood when the server
                                // replied.
                                intent.putExtra("file",Gson().toJson(mAdapter.list))
                                intent.putExtra("map",fileType)
                                startActivity(intent)
                            }
                            else -> {
                            }
                        }
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:" + meg)
                    }
                })
        }
    }


    /**
     * Fetches the user detail with the stored token and copies upfile_num into size. Without a
     * token no request is made and size keeps its old value.
     */
    override fun start() {
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject().apply {
                put("token", SaveUtil.token)
            }
            Logger.d("test", "用户详情 json:" + json)
            OkHttpUtils.getInstance().postJson(
                ApiConfig.requestUserDetail,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:" + data)
                        val userDetail = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                        // A response without data leaves size as it was, which is 0 if no earlier
                        // request succeeded.
                        if (userDetail.data == null) return
                        size = userDetail.data.upfile_num
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:" + meg)
                    }
                })
        }
    }

    /**
     * 遍历安卓设备所有目录及文件
     *
     * @param dirFile 要遍历的目录
     */
    fun DirAndroid(dirFile: File) {
        //如果dir对应的文件不存在，则退出
        if (!dirFile.exists()) {
            return
        }
        //获取目录下的所有文件和目录
        val files: Array<File> = dirFile.listFiles() ?: return
        for (file in files) { // 遍历目录下所有的文件
            //如果是个文件夹，就递归遍历
            if (file.isDirectory) {
                // Each subdirectory is walked depth-first before the rest of the current
                // directory's entries.
                DirAndroid(file)
            } else {
                // 获取文件后缀名判断是否为图片文件
                val name = file.name
                // 判断图片格式
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".bmp")
                    || name.endsWith(".gif") || name.endsWith(".png") || name.endsWith(".icon")
                    || name.endsWith(".emf") || name.endsWith(".tif") || name.endsWith(".wmf")
                ) {
                    // The path is joined so that there is exactly one separator between directory
                    // and name, whether or not dirFile.path already ends with one.
                    if (dirFile.path.endsWith(File.separator)) {
                        FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                    } else {
                        FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                    }
                }
            }
        }
    }


    /**
     * 1 word文件
     * 3 ppt文件
     * 4 pdf文件
     */
    fun getDocumentData(selectType: Int) {
        // Five columns are requested, but only DATA, the file path, is read below.
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DATA
        )
        //文档格式筛选
        val selection = when (selectType) {
            1 -> "(" + MediaStore.Files.FileColumns.DATA +
                    " LIKE '%.doc' or " + MediaStore.Files.FileColumns.DATA +
                    " LIKE '%.docx')"
            3 -> "(" + MediaStore.Files.FileColumns.DATA +
                    " LIKE '%.ppt' or " + MediaStore.Files.FileColumns.DATA +
                    " LIKE '%.pptx')"
            4 -> "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf')"
            else -> ""
        }
        // No sort order is given, so rows arrive in the provider's default order and are appended
        // in that order.
        val cursor = contentResolver.query(
            MediaStore.Files.getContentUri("external"), projection,
            selection, null, null
        )
        // A null cursor throws here, and getColumnIndexOrThrow throws if the DATA column is
        // absent.
        val columnPathIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
        while (cursor.moveToNext()) {
            val path = cursor.getString(columnPathIndex)
            // Each path is turned into a FileInfo by FileUtil, and selectType decides which of the
            // three lists receives it.
            val fileInfo: FileInfo = FileUtil.getFileInfoFromFile(File(path))
            when (selectType) {
                1 -> wordData.add(fileInfo)
                3 -> pptData.add(fileInfo)
                4 -> pdfData.add(fileInfo)
            }

        }

        // The cursor is closed only after the loop finishes; an exception thrown inside the loop
        // skips this close.
        cursor.close()
        TAG.d("getDocumentData: +++++++++++++++++" + wordData.size)
        TAG.d("getDocumentData: +++++++++++++++++" + pptData.size)
        TAG.d("getDocumentData: +++++++++++++++++" + pdfData.size)

    }
}
