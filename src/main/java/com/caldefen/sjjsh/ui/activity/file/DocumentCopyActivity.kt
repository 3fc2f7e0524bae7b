/*
 * Copies files passed in as a JSON list into an export folder and shows everything in that folder
 * in a two-column grid. initData parses the "file" extra into fileData and the "map" extra into
 * fileType, and may charge one export against the server-side remaining count. initView then runs
 * setCopy, which reads fileData, copies each file not already in the folder and calls setList to
 * rebuild the grid from the folder itself. Tapping an item opens it and a long press shares it,
 * each after an analytics event whose label depends on fileType. path, event and names are open,
 * so a subclass can use another folder and other labels.
 */
package com.caldefen.sjjsh.ui.activity.file

import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseActivity
import com.caldefen.sjjsh.bean.FileInfo
import com.caldefen.sjjsh.bean.UploadVideoResponse
import com.caldefen.sjjsh.constant.ApiConfig
import com.caldefen.sjjsh.ui.adapter.ZipShowAdapter
import com.caldefen.sjjsh.utils.BooleanUtil
import com.caldefen.sjjsh.utils.FileUtil
import com.caldefen.sjjsh.utils.Logger
import com.caldefen.sjjsh.utils.OkHttpUtils
import com.caldefen.sjjsh.utils.SaveUtil
import java.io.File
import org.json.JSONObject

open class DocumentCopyActivity : BaseActivity() {
    private var fileJson: String? = null
    private var fileType: String? = null
    private var state = 0
    /**
     * Files to copy in; stays empty when the intent has no parsable "file" extra, and then setCopy
     * copies nothing.
     */
    private var fileData = arrayListOf<FileInfo>()
    /**
     * Rebuilt from the folder contents on every setList, so it can hold files from earlier exports
     * too.
     */
    private var fileList = arrayListOf<FileInfo>()
    private var mAdapter = ZipShowAdapter()
    /**
     * setCopy writes into this folder and setList reads it back, so both must agree on it.
     */
    protected open val path: String = Environment.getExternalStorageDirectory().path + "/BaiSai/File"
    // Umeng event, and the labels by "map" of the photo and video exports (documents: the whens below).
    protected open val event = "file_click"
    /**
     * Maps a fileType to a label prefix. It is empty here, so only the word, pdf and ppt branches
     * label events.
     */
    protected open val names = mapOf<String, String>()

    override fun layoutId(): Int {
        return R.layout.activity_document_copy
    }

    override fun initData() {
        intent?.let {
            fileJson = it.getStringExtra("file")
            fileType = it.getStringExtra("map")
            // The TypeToken keeps the full ArrayList<FileInfo> type at runtime so Gson builds
            // FileInfo elements.
            val type = object : TypeToken<ArrayList<FileInfo>>() {}.type
            // The "file" extra must be a JSON array of FileInfo. The copy and the list both work
            // from this result. Without it ("全部文件") nothing is copied and the folder is listed.
            fileData = Gson().fromJson(fileJson, type) ?: return
            // Only reached when the list parsed. The new count arrives asynchronously in
            // upRemainNum, after the copy has already run.
            if(SaveUtil.getMemberNum() == 7 && SaveUtil.getRemainNum()>0){
                upRemainNum()
            }
        }

    }

    override fun initView() {
        setTop("导出列表")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        // The copy runs on the thread that calls initView and finishes before any listener is set.
        setCopy()
        mAdapter.setOnLayoutListener(object : ZipShowAdapter.OnLayoutListener {

            override fun onItemClick(pos: Int, view: View, item: FileInfo) {
                val map = HashMap<String, String>()
                // fileType only picks the analytics label. A value other than word, pdf or ppt still
                // sends the event, with an empty map.
                when(fileType){
                    "word"->{
                        map["name"]="word——查看"
                    }
                    "pdf"->{
                        map["name"]="pdf——查看"
                    }
                    "ppt"->{
                        map["name"]="ppt——查看"
                    }
                }
                // Applied after the when, so a subclass entry for the same key replaces the
                // built-in label, e.g. names["word"] = "doc" sends "doc——查看".
                names[fileType]?.let { map["name"] = it + "——查看" }
                MobclickAgent.onEvent(this@DocumentCopyActivity, event, map)
                // The path comes from the folder listing, so it opens the copy in the export
                // folder.
                FileUtil.openFileByPath(this@DocumentCopyActivity, item.filePath)
            }
        })
        mAdapter.setLongItemClickListener(object : ZipShowAdapter.LongItemClickListener {


            override fun onItemLongClick(pos: Int, item: FileInfo) {
                val map = HashMap<String, String>()
                when(fileType){
                    "word"->{
                        map["name"]="word——分享"
                    }
                    "pdf"->{
                        map["name"]="pdf——分享"
                    }
                    "ppt"->{
                        map["name"]="ppt——分享"
                    }
                }
                names[fileType]?.let { map["name"] = it + "——分享" }
                MobclickAgent.onEvent(this@DocumentCopyActivity, event, map)
                FileUtil.shareFile(this@DocumentCopyActivity, item.filePath)
            }
        })
    }

    /**
     * Request code matched in onRequestPermissionsResult; permissionFlag is only changed there.
     */
    private var PERMISSION_STATUS = 0
    private var permissionFlag = true
    private fun setCopy() {
        for (i in fileData.indices) {
            // Joins path, the separator and a further "/", e.g. ".../BaiSai/File" and "a.pdf" give
            // ".../BaiSai/File//a.pdf".
            val newFile = path + File.separator + "/" + fileData[i].fileName
            // A file of the same name already in the folder is kept as it is. Without this check
            // copyTo, which does not overwrite by default, would throw.
            if (!BooleanUtil.isFileExitFile(newFile)){
                // copyTo creates missing parent folders. A source path that does not exist throws
                // and stops the loop before setList.
                File(fileData.get(i).filePath).copyTo(File(newFile))
            }
        }
        setList()
    }

    private fun setList() {
        fileList.clear()
        // A null or empty listing leaves fileList empty, which then clears the grid.
        if (BooleanUtil.getFilesAllName(path) != null && BooleanUtil.getFilesAllName(path).size > 0) {
            val allFilePath = BooleanUtil.getFilesAllName(path)
            if (allFilePath!!.isNotEmpty()) {
                for (i in allFilePath.indices) {
                    // Every file in the folder becomes a FileInfo, so earlier exports show
                    // alongside the ones just copied.
                    val infoFromFile = FileUtil.getFileInfoFromFile(File(allFilePath[i]))
                    fileList.add(infoFromFile)
                }
            }

        }
        mAdapter.setList(fileList)
    }


    /**
     * 遍历文件夹下面的所有文件
     */
    fun DirAndroid(dirFile: File) {
        if (dirFile.exists()) {
            val files: Array<File>? = dirFile.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isDirectory()) {
                        DirAndroid(file)
                    } else {
                        val fileName: String = file.getName()
                        if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") ||
                            fileName.endsWith(".bmp") || fileName.endsWith(".gif") ||
                            fileName.endsWith(".png") || fileName.endsWith(".icon") ||
                            fileName.endsWith(".emf") || fileName.endsWith(".tif")||
                                fileName.endsWith(".wmf")
                        ) {
                            if (dirFile.path.endsWith(File.separator)) {
                                FileUtil.getFileInfoFromFile(File(dirFile.path+ file.name))
                            } else {
                                FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                            }

                        }
                    }
                }
            }
        }
    }


    /**
     * Tells the server that this export used one of the remaining count and keeps the new count.
     */
    private fun upRemainNum() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        Logger.d("test", "upRemainNum json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.upRemainNum, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "upRemainNum data:$data")
                val bean = Gson().fromJson(data.toString(), UploadVideoResponse::class.java)
                // Only status 1 stores the returned remain_num. Other statuses and errors keep the
                // old count, so the next export still sees it.
                if (bean.status == 1) {
                    SaveUtil.setRemainNum(bean.remain_num)
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "upRemainNum meg:$meg")
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only requests with code 0 are handled. permissionFlag is set when the first five results
        // are all granted; any denial calls getTAG instead.
        if (requestCode == PERMISSION_STATUS) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED
                && grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {
                permissionFlag = true
            } else {
                getTAG()
            }
        }
    }
}
