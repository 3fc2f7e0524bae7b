/*
 * Takes the url extra in initData, then initView attaches a MediaController to the VideoView, sets
 * that path and starts playback at once.
 */
package com.caldefen.sjjsh.ui.activity

import android.widget.MediaController
import android.widget.VideoView
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseActivity

/**
 * Plays the local path or the address given in the "url" extra.
 */
class PlayVideoActivity : BaseActivity() {
    private var url: String? = null

    override fun layoutId(): Int = R.layout.activity_play_video

    override fun initData() {
        url = intent?.getStringExtra("url")
    }

    override fun initView() {
        setTop("视频播放")
        val video = findViewById<VideoView>(R.id.play_video)
        // The controller gives the viewer pause and seek controls over the video.
        video.setMediaController(MediaController(this))
        video.setVideoPath(url)
        video.start()
    }
}
