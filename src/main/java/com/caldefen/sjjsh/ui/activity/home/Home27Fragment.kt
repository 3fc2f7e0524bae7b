/*
 * Serves as a home screen of shortcut buttons. Each click opens a file-browsing screen and tells
 * it which category to show through the string extra "file". Video buttons open VideoActivity and
 * document buttons open DocumentActivity. Photo buttons open PhotoActivity, but first send a
 * "home_click" analytics event whose "name" entry labels the button. All wiring happens in
 * initView; no data is loaded and nothing is shared between the handlers.
 */
package com.caldefen.sjjsh.ui.activity.home

import android.content.Intent
import android.widget.LinearLayout

import com.umeng.analytics.MobclickAgent
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseFragment
import com.caldefen.sjjsh.bean.PublicBean
import com.caldefen.sjjsh.ui.activity.file.DocumentActivity
import com.caldefen.sjjsh.ui.activity.file.PhotoActivity
import com.caldefen.sjjsh.ui.activity.file.VideoActivity
import com.caldefen.sjjsh.ui.adapter.Home2Adapter
import com.caldefen.sjjsh.utils.click

/**
 * initView expects every LinearLayout id it looks up to be present in the layout returned by
 * layoutId.
 */
class Home27Fragment : BaseFragment() {

    companion object {
        fun newInstance(): Home27Fragment {
            return Home27Fragment()
        }
    }

    private val recommendList: MutableList<PublicBean> = mutableListOf()
    private var mAdapter: Home2Adapter = Home2Adapter()

    override fun layoutId(): Int {
        return R.layout.layout_home_2_27
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * requireView throws IllegalStateException when the fragment has no view, so this must run
     * only after the layout is inflated. Each handler builds a fresh Intent, and within one kind
     * of button only the "file" value differs. Adding a category therefore takes a new id in the
     * layout and a new "file" value.
     */
    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.home_bt5).click {
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file", "qqVideo")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.home_bt6).click {
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file", "wxVideo")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.home_bt7).click {
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file", "ddVideo")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.home_bt8).click {
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file", "video")
            startActivity(intent)
        }
        // Document buttons share DocumentActivity and differ only in the "file" value: word, ppt
        // or pdf.
        requireView().findViewById<LinearLayout>(R.id.home2_doc).click {
            val intent = Intent(activity, DocumentActivity::class.java)
            intent.putExtra("file", "word")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.home2_ppt).click {
            val intent = Intent(activity, DocumentActivity::class.java)
            intent.putExtra("file", "ppt")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.home2_pdf).click {
            val intent = Intent(activity, DocumentActivity::class.java)
            intent.putExtra("file", "pdf")
            startActivity(intent)
        }
        // Only the four photo buttons report to analytics. Each click sends "home_click" with the
        // button's label under "name" before PhotoActivity is started, so the event is recorded
        // even if starting the screen fails.
        requireView().findViewById<LinearLayout>(R.id.home_bt1).click {
            val map: HashMap<String, String> = HashMap()
            map.put("name", "QQ照片")
            MobclickAgent.onEvent(activity, "home_click", map)
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra("file", "qqimg")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.home_bt2).click {
            val map: HashMap<String, String> = HashMap()
            map.put("name", "微信照片")
            MobclickAgent.onEvent(activity, "home_click", map)
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra("file", "wximg")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.home_bt3).click {
            val map: HashMap<String, String> = HashMap()
            map.put("name", "相册照片")
            MobclickAgent.onEvent(activity, "home_click", map)
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra("file", "img")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.home_bt4).click {
            val map: HashMap<String, String> = HashMap()
            map.put("name", "其他照片")
            MobclickAgent.onEvent(activity, "home_click", map)
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra("file", "allimg")
            startActivity(intent)
        }

    }

    override fun initData() {}

    override fun start() {}

}
