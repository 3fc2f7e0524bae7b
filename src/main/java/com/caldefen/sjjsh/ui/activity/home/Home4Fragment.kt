/*
 * Shows the signed-in user's download records from the server and lets the user open, share or
 * delete them. getList posts the saved token to the download-list endpoint and replaces the
 * adapter's data with the parsed response; it runs on every onResume, on pull-to-refresh and on
 * load-more. Tapping an item's layout asks for all-files storage access, then opens the matching
 * local file by its extension, unpacking zips first. An item click opens a share dialog. The slide
 * menu's delete removes the row at once and asks the server to delete it, reloading the list when
 * the server reports success; the single mAdapter is the state all of these read and write.
 */
package com.caldefen.sjjsh.ui.activity.home

import android.content.Intent
import android.os.Environment
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.rain.crow.PhotoPick
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseActivity
import com.caldefen.sjjsh.base.BaseFragment
import com.caldefen.sjjsh.bean.DownloadListBean
import com.caldefen.sjjsh.bean.PublicBean
import com.caldefen.sjjsh.bean.UploadVideoResponse
import com.caldefen.sjjsh.constant.ApiConfig
import com.caldefen.sjjsh.ui.activity.PlayVideoActivity
import com.caldefen.sjjsh.ui.activity.file.ZipShowActivity
import com.caldefen.sjjsh.ui.adapter.Home2Adapter
import com.caldefen.sjjsh.ui.view.ShareDialog
import com.caldefen.sjjsh.ui.view.SlideRecyclerView
import com.caldefen.sjjsh.utils.BooleanUtil
import com.caldefen.sjjsh.utils.FileUtil
import com.caldefen.sjjsh.utils.Logger
import com.caldefen.sjjsh.utils.OkHttpUtils
import com.caldefen.sjjsh.utils.SaveUtil
import com.caldefen.sjjsh.utils.ZipUtils
import com.caldefen.sjjsh.utils.toast

import java.io.File
import java.io.IOException

import org.json.JSONObject

class Home4Fragment : BaseFragment() {


    companion object {
        fun newInstance(): Home4Fragment {
            return Home4Fragment()
        }
    }

    private val recommendList: MutableList<PublicBean> = mutableListOf()
    /**
     * One adapter lives as long as the fragment. getList swaps its data in place and the delete
     * handler removes rows from it directly, so positions passed to the listeners refer to its
     * current list.
     */
    private var mAdapter: Home2Adapter = Home2Adapter()

    override fun layoutId(): Int {
        return R.layout.layout_home_2
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Reloading here fetches the list again each time the fragment returns to the foreground, in
     * addition to the refresh gestures below.
     */
    override fun onResume() {
        super.onResume()

        getList()
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyList).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyList).adapter = mAdapter
        // Refresh and load-more both call getList, which always fetches the whole list. getList
        // stops both indicators on success, on error and when there is no token, so neither
        // spinner is left running.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getList()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            getList()
        }

        mAdapter.setOnDeleteClickListener(object : Home2Adapter.OnDeleteClickLister{
            override fun onDeleteClick(view: View?, position: Int, item: DownloadListBean.DataBean) {
                requireView().findViewById<SlideRecyclerView>(R.id.recyList).closeMenu()
                downloadDel(item.id)
                // The row is removed locally before the server answers. If the server deletion
                // fails, the row stays hidden until the next getList brings it back.
                mAdapter.remove(position)
            }

        })

        mAdapter.setOnLayoutListener(object : Home2Adapter.OnLayoutListener{
            override fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean) {
                XXPermissions.with(context)
                    // 接收或删除文件、视频、音频等权限
                    .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                    .request(object : OnPermissionCallback {

                        // When only some of the requested permissions are granted, nothing happens
                        // and no message is shown.
                        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                            if (allGranted) {
                                // A title without a dot is its own pathMark and type. Only the
                                // first dot counts, so "a.b.zip" gives pathMark "a" and type
                                // "b.zip", which matches none of the branches below.
                                var pathMark = item.title.substringBefore(".")
                                // The file is expected at <external storage>/baihui/down/<title>,
                                // and a zip is unpacked into a folder named after the part before
                                // the first dot. For example, title "plans.zip" gives path
                                // ".../baihui/down/plans.zip" and pathZ ".../baihui/down/plans/".
                                var downloadPath: String = Environment.getExternalStorageDirectory().path + "/baihui/down/"
                                var pathZ: String = downloadPath + pathMark + "/"
                                var path: String = downloadPath + item.title

                                var type = item.title.substring(item.title.indexOf(".")+1)
                                Log.d(TAG, "onItemClick: ++++++++++++" + BooleanUtil.isFileExit(item.title))
                                Log.d(TAG, "initView: +++++++++++++++++" + path)
                                Log.d(TAG, "initView: +++++++++++++++++" + pathMark)
                                Log.d(TAG, "initView: +++++++++++++++++" + pathZ)
                                // Existence is checked with the bare title, and the extraction
                                // check with pathMark, not with the full paths built above.
                                if (BooleanUtil.isFileExit(item.title)) {
                                    // Extension checks are case-sensitive, so "plans.ZIP" skips
                                    // unpacking and falls through to the last branch,
                                    // FileUtil.openFileByPath.
                                    if (type.equals("zip")) {
                                       // Extraction runs only when nothing named pathMark exists
                                       // yet, so a folder left by an earlier run is reused as is.
                                       // An unzip failure removes what was unpacked, says so and
                                       // opens nothing.
                                       if(!BooleanUtil.isFileExit(pathMark)) {
                                           try {
                                               ZipUtils.unzipFile(path, pathZ)
                                           } catch (e: IOException) {
                                               e.printStackTrace()
                                               Log.d("test", "+++++++解压出错$e")
                                               File(pathZ).deleteRecursively()
                                               toast(this@Home4Fragment, "解压出错")
                                               return
                                           }
                                       }
                                        // ZipShowActivity receives the extraction folder whether
                                        // it was just unpacked or already existed.
                                        val intent =  Intent(activity, ZipShowActivity::class.java)
                                        intent.putExtra("path",pathZ)
                                        startActivity(intent)
                                    }else if (type.equals("dwg") || type.equals("dxf") || type.equals("dwf") ){
                                        FileUtil.openFileByPath(activity,path)
                                    }else if (type.equals("wmv") ||type.equals("avi") || type.equals("mp4") || type.equals("mov") || type.equals("flv") ||type.equals("mkv") || type.equals("m4v") ){
                                        // Video files play in PlayVideoActivity.
                                        val intent = Intent(activity, PlayVideoActivity::class.java)
                                        intent.putExtra("url",path)
                                        startActivity(intent)
                                    }else{
                                        FileUtil.openFileByPath(activity,path)
                                    }
                                } else {
                                    toast(this@Home4Fragment, "本地文件不存在")
                                }
                            }
                        }

                        // Both denial paths show the same toast, and the tap opens nothing. Only a
                        // permanent denial also sends the user to the app's permission page.
                        override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                            if (doNotAskAgain) {
                                PhotoPick.toast("请打开存储权限")
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.startPermissionActivity(context, permissions)
                            } else {
                                PhotoPick.toast("请打开存储权限")
                            }
                        }
                    })
            }

        })

        mAdapter.setOnItemClickListener(object : Home2Adapter.OnItemClickListener{
            override fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean) {
                // The cast throws if the host activity is not a BaseActivity. The dialog is built
                // from the item's url and title.
                val shareDialog = ShareDialog(activity as BaseActivity)
                shareDialog.builder(item.url,item.title,"",true).show()
            }

        })
    }




    /**
     * Nothing is sent without a token, so a logged-out user sees no request and the refresh
     * spinner stops at once. The same full list is fetched for pull-to-refresh, load-more and
     * every onResume, and no paging parameter is sent.
     */
    fun getList(){
        SaveUtil.token?.let {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test", "下载列表 json:$json")
            OkHttpUtils.getInstance().postJson(ApiConfig.downloadList, json.toString(), object : OkHttpUtils.HttpCallBack{
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "下载列表 data:$data")
                    // Gson parses the whole response again from its string form. status is only
                    // logged, so the list is replaced with model.data whatever the status is. Rows
                    // removed locally whose server deletion failed come back here.
                    val model: DownloadListBean = Gson().fromJson(data.toString(), DownloadListBean::class.java)
                    Log.d(TAG, "onSuccess: +++++++++++"+model.status)
                    mAdapter.setList(model.data)
                    mAdapter.notifyDataSetChanged()


                    // view is nullable here because the response can arrive after the fragment's
                    // view is gone.
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "下载列表 meg:$meg")
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
            })
        } ?: view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.run { finishRefresh(); finishLoadMore() }
    }

    /**
     * Asks the server to delete the record with this id. The loading indicator is hidden in both
     * callbacks. Only status 1 triggers a reload; any other status or an error leaves the adapter
     * as the delete handler left it, with the row already removed.
     */
    fun downloadDel(id: Int){
        // Without a token no request is made and no loading is shown.
        SaveUtil.token?.let {
            showLoading(activity)
            val json = JSONObject()
            json.put("id", id)
            json.put("token", SaveUtil.token)
            Logger.d("test", "删除++++++++++++++++ json:$json")
            OkHttpUtils.getInstance().postJson(ApiConfig.downloadDel, json.toString(), object : OkHttpUtils.HttpCallBack{
                override fun onSuccess(data: JSONObject) {
                    hideLoading()
                    Logger.d("test", "删除+++++++++++++++ data:$data")
                    val model: UploadVideoResponse = Gson().fromJson(data.toString(), UploadVideoResponse::class.java)
                    if(model.status == 1){
                        getList()
                    }
                }

                override fun onError(meg: String?) {
                    hideLoading()
                    Logger.d("test", "删除+++++++++++++++ meg:$meg")
                }
            })
        }
    }

    override fun initData() {}

    override fun start() {}

}
