/*
 * Lists, in a two-column grid, every regular file found at any depth under the folder given in the
 * path extra. A tap hands the row's path to FileUtil to open it, and a long press hands it to
 * FileUtil to share it.
 */
package com.caldefen.sjjsh.ui.activity.file

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseActivity
import com.caldefen.sjjsh.bean.FileInfo
import com.caldefen.sjjsh.ui.adapter.ZipShowAdapter
import com.caldefen.sjjsh.utils.FileUtil
import java.io.File

/**
 * Shows every file of an unpacked archive (the "path" extra, a folder); a tap opens a file,
 * a long press shares it.
 */
class ZipShowActivity : BaseActivity() {

    private var path: String? = null
    private val mAdapter = ZipShowAdapter()

    override fun layoutId(): Int {
        return R.layout.activity_zip_show
    }

    override fun initData() {
        // Home4Fragment passes the folder an archive was unpacked into.
        path = intent?.getStringExtra("path")
    }

    override fun initView() {
        setTop("解压文件")
        val recycler = findViewById<RecyclerView>(R.id.zip_recycler)
        recycler.layoutManager = GridLayoutManager(this, 2)
        recycler.adapter = mAdapter
        mAdapter.setOnLayoutListener(object : ZipShowAdapter.OnLayoutListener {
            override fun onItemClick(pos: Int, view: View, item: FileInfo) {
                FileUtil.openFileByPath(this@ZipShowActivity, item.filePath)
            }
        })
        mAdapter.setLongItemClickListener(object : ZipShowAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                FileUtil.shareFile(this@ZipShowActivity, item.filePath)
            }
        })
        // With no path extra the grid stays empty. walk goes through all subfolders, and folders
        // are filtered out, so x/img/1.png under folder x shows as a row for 1.png.
        path?.let { dir ->
            mAdapter.setList(File(dir).walk().filter { it.isFile }.map { FileUtil.getFileInfoFromFile(it) }.toList())
        }
    }
}
