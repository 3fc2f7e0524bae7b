/*
 * Decodes the FileInfo JSON in initData. initView then titles the page with the file's name and
 * loads its path into the image with Glide.
 */
package com.caldefen.sjjsh.ui.activity.file

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseActivity
import com.caldefen.sjjsh.bean.FileInfo

/**
 * Shows one image, handed over in the "file" extra as a FileInfo in JSON.
 */
class PhotoShowActivity : BaseActivity() {
    /**
     * Stays an empty FileInfo when the extra is missing, which gives an empty title.
     */
    private var file = FileInfo()

    override fun layoutId(): Int = R.layout.activity_photo_show

    override fun initData() {
        intent?.getStringExtra("file")?.let {
            file = Gson().fromJson(it, FileInfo::class.java)
        }
    }

    override fun initView() {
        setTop(file.fileName)
        // Glide loads by path, so a local file path or an address both work as the source.
        Glide.with(this).load(file.filePath).into(findViewById<ImageView>(R.id.photo_show_img))
    }
}
