/*
 * Hosts the main screen, a non-swiping pager of fragments driven by a group of tab buttons. On
 * create it posts the token and app id to the recover endpoint. A status of 1 builds a four-page
 * layout on tabs_rga and passes the returned urls to webFragment; any other status, or an error,
 * builds the three-page layout on tabs_rg through setinitData. Tab clicks move the pager and page
 * changes check the matching button, so button order, page order and titleList must agree.
 */
package com.caldefen.sjjsh.ui.activity.home

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toolbar
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseActivity
import com.caldefen.sjjsh.bean.ShowAllBean
import com.caldefen.sjjsh.bean.UserDetailBean
import com.caldefen.sjjsh.constant.ApiConfig
import com.caldefen.sjjsh.ui.view.NoScrollViewPager
import com.caldefen.sjjsh.utils.APKVersionCodeUtils
import com.caldefen.sjjsh.utils.Logger
import com.caldefen.sjjsh.utils.OkHttpUtils
import com.caldefen.sjjsh.utils.SaveUtil
import com.caldefen.sjjsh.utils.isNotNull
import org.json.JSONObject

class HomeActivity : BaseActivity() {
    /**
     * The page fragments are created once with the activity and shared by both adapters, so
     * whichever layout is chosen reuses these same instances.
     */
    private val homeFragment =  Home1Fragment.newInstance()

    private val fileFragment =  Home27Fragment.newInstance()


    private val webFragment =  Home3Fragment.newInstance()

    private val downloadFragment =  Home4Fragment.newInstance()

    /**
     * Holds one title per page, indexed by pager position, and is rebuilt by whichever layout is
     * set up; every entry is empty, so the toolbar title stays blank.
     */
    lateinit var titleList: MutableList<String>
    private lateinit var fragments: ArrayList<Fragment>
    /**
     * Points at tabs_rga or tabs_rg depending on the layout; child i must stand for page i,
     * because the page listeners cast child i to RadioButton.
     */
    lateinit var mTabRadioGroup: RadioGroup
    /**
     * Index of the last selected page, written only by the page listeners; stays 0 until a page is
     * selected.
     */
    var pos =0
    private lateinit var viewPager: ViewPager


    /**
     * Gives the same page-to-tab sync as the listeners added during layout setup; onDestroy
     * removes this instance from the pager.
     */
    private val mPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            pos = position
            findViewById<TextView>(R.id.toolbar_title).text = titleList[position]
            (mTabRadioGroup.getChildAt(position) as RadioButton).isChecked = true
        }

        override fun onPageScrolled(position: Int, page: Float, offset: Int) {}
        override fun onPageScrollStateChanged(position: Int) {

        }
    }
    /**
     * Scans the group's children for the checked id and shows the page at that index, so checking
     * the third child of tabs_rga shows fileFragment. If no child matches, for example after a
     * clear, nothing changes.
     */
    private val mOnCheckedChangeListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        for (i in 0 until group.childCount) {
            if (group.getChildAt(i).id == checkedId) {
                // Changing the page fires onPageSelected, which checks this same button again; it
                // is already checked, so no second check event follows.
                viewPager.currentItem = i
                // Every branch hides the toolbar, so it stays hidden on all tabs.
                when(i){
                    0-> findViewById<Toolbar>(R.id.toolbar).visibility= View.GONE
                    1->{
                        findViewById<Toolbar>(R.id.toolbar).visibility= View.GONE
                    }
                    2->{
                        findViewById<Toolbar>(R.id.toolbar).visibility= View.GONE
                    }
                    3->{
                        findViewById<Toolbar>(R.id.toolbar).visibility= View.GONE
                    }
                }
                break
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        // No saved pages are restored: the pager always shows the fragments held here, which
        // receive the urls and the activity results.
        super.onCreate(null)
        // Applies a fade animation to the transition into this screen.
        overridePendingTransition(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
        // No pager or tab group is set up until this request answers, so the screen shows no tabs
        // until then.
        getAllIsShow()
    }

    /**
     * Chooses the layout from the server answer, which is handled in the callback.
     */
    fun getAllIsShow() {
        val obj = JSONObject()
        obj.put("token", SaveUtil.getToken())
        obj.put("app_id", 252)
        OkHttpUtils.getInstance().postJson(ApiConfig.getRequestRecoverurl(), obj.toString(), object : OkHttpUtils.HttpCallBack {

            override fun onSuccess(data: JSONObject) {
                // tabs_rga is made visible before the status is checked; the else branch hides it
                // again.
                findViewById<RadioGroup>(R.id.tabs_rga).visibility= View.VISIBLE
                // Parses the whole response into ShowAllBean, from which status, recovername and
                // url are read.
                val p = Gson().fromJson<ShowAllBean>(
                    data.toString(),
                    ShowAllBean::class.java
                )
               if (p.status ==1){
                   // The second button is labelled with recovername because page 1 in
                   // MyMainPagerAdapter is webFragment.
                   findViewById<RadioButton>(R.id.tab2a).text = p.recovername
                   // webFragment gets its urls before the adapter is attached, so the page has
                   // them when it is first built.
                   webFragment.setUrls(p.url)
                   // Four entries, one for each page of the four-page layout.
                   titleList = ArrayList()
                   titleList.add("")
                   titleList.add("")
                   titleList.add("")
                   titleList.add("")
                   findViewById<Toolbar>(R.id.toolbar).visibility= View.GONE
                   // The order here must match MyMainPagerAdapter.getItem; getCount reads the size
                   // of this list.
                   fragments = ArrayList()
                   fragments.add(homeFragment)
                   fragments.add(webFragment)
                    fragments.add(fileFragment)
                   fragments.add(downloadFragment)
                   mTabRadioGroup = findViewById(R.id.tabs_rga)
                   viewPager = findViewById<NoScrollViewPager>(R.id.vp2_fragment)
                   mTabRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener)
                   viewPager.adapter = MyMainPagerAdapter()
                   // With the limit equal to the page count, for example 4, every page stays
                   // built; together with the no-op destroyItem, no page is torn down.
                   viewPager.offscreenPageLimit = fragments.size
                   viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                       override fun onPageSelected(position: Int) {
                           pos = position
                           // position ranges from 0 to 3 here, matching the four titles.
                           findViewById<TextView>(R.id.toolbar_title).text = titleList[position]
                           (mTabRadioGroup.getChildAt(position) as RadioButton).isChecked = true
                       }

                       override fun onPageScrolled(position: Int, page: Float, offset: Int) {}
                       override fun onPageScrollStateChanged(position: Int) {

                       }
                   })
                }else{
                   // Any status other than 1 swaps in the three-button group and the three-page
                   // layout.
                   findViewById<RadioGroup>(R.id.tabs_rga).visibility= View.GONE
                   findViewById<RadioGroup>(R.id.tabs_rg).visibility= View.VISIBLE
                   setinitData()
               }
            }
            override fun onError(meg: String?) {
               // On a network error, tabs_rga stays hidden as initView left it, and only the
               // three-page layout is built.
               findViewById<RadioGroup>(R.id.tabs_rg).visibility= View.VISIBLE
                setinitData()
            }
        })
    }


    /**
     * Three-page layout without the webFragment tab; titleList, fragments and the tabs_rg
     * buttons must all hold three entries in the same order.
     */
    fun setinitData() {
        titleList = ArrayList()
        titleList.add("")
        titleList.add("")
        titleList.add("")
        findViewById<Toolbar>(R.id.toolbar).visibility= View.GONE
        fragments = ArrayList()
        fragments.add(homeFragment)
        fragments.add(fileFragment)
        fragments.add(downloadFragment)
        // The three-button group must have its buttons in the order homeFragment, fileFragment,
        // downloadFragment.
        mTabRadioGroup = findViewById(R.id.tabs_rg)
        viewPager = findViewById<NoScrollViewPager>(R.id.vp2_fragment)
        mTabRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener)
        viewPager.adapter = MainPagerAdapter()
        // Keeps all three pages built, as in the four-page layout.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                pos = position
                findViewById<TextView>(R.id.toolbar_title).text = titleList[position]
                (mTabRadioGroup.getChildAt(position) as RadioButton).isChecked = true
            }

            override fun onPageScrolled(position: Int, page: Float, offset: Int) {}
            override fun onPageScrollStateChanged(position: Int) {

            }
        })

    }

    override fun start() {}

    /**
     * Runs only when isNotNull accepts the saved token. It then stores the member flag and the
     * member and remaining counts from the response.
     */
    fun requestMember() {
        if (isNotNull(SaveUtil.token)) {
            val obj = JSONObject()
            obj.put("token", SaveUtil.getToken())
            OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, obj.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    // If the response has no data object, the saved member values are left as they
                    // were.
                    val d = bean.data ?: return
                    SaveUtil.setMember(d.member)
                    SaveUtil.setMemberNum(d.member_num)
                    SaveUtil.setRemainNum(d.remain_num)
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }
            })
        }
    }

    /**
     * Reports the build flavor, together with the token and app id 252, when a token is present;
     * the reply is only logged.
     */
    fun Channel() {
        if (isNotNull(SaveUtil.token)) {
            val obj = JSONObject()
            obj.put("token", SaveUtil.getToken())
            obj.put("app_id", 252)
            obj.put("channel", APKVersionCodeUtils.getFlavor())
            OkHttpUtils.getInstance().postJson(ApiConfig.channel, obj.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "渠道 data:$data")
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "渠道 meg:$meg")
                }
            })
        }
    }



    /**
     * Clears the title and starts both account requests.
     */
    override fun initData() {
        findViewById<TextView>(R.id.toolbar_title).text = ""
        requestMember()
        Channel()
    }

    /**
     * Repeats both requests each time the screen resumes, so the saved member values follow the
     * server after the user returns from another screen.
     */
    override fun onResume() {
        super.onResume()
        requestMember()
        Channel()
    }

    /**
     * Hides both tab groups; getAllIsShow shows the one it chooses.
     */
    override fun initView() {
        findViewById<RadioGroup>(R.id.tabs_rg).visibility= View.GONE
        findViewById<RadioGroup>(R.id.tabs_rga).visibility= View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pager is only set up once the tab request has answered
        if (::viewPager.isInitialized) {
            viewPager.removeOnPageChangeListener(mPageChangeListener)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded only to homeFragment, whatever the request code.
        homeFragment.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The base class inflates this layout, which must contain both tab groups, the toolbar and
     * vp2_fragment.
     */
    override fun layoutId(): Int {
        return R.layout.activity_home
    }



    /**
     * getCount follows fragments, but getItem uses its own order; both must list homeFragment,
     * fileFragment and downloadFragment in that order. Any position past 2 falls back to
     * homeFragment.
     */
    inner class MainPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {
        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Positions 0 to 2 map directly to the three pages shared with the tabs_rg buttons.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> homeFragment
                1 -> fileFragment
                2 -> downloadFragment
                else -> homeFragment
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Pages are kept alive instead of being destroyed
        }
    }


    /**
     * Four-page order used when status is 1: homeFragment, webFragment, fileFragment,
     * downloadFragment. This must match the order of the tabs_rga buttons.
     */
    inner class MyMainPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Page 1 is webFragment, which matches the tabs_rga button labelled with recovername.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> homeFragment
                1 -> webFragment
                2 -> fileFragment
                3 -> downloadFragment
                else -> homeFragment
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Pages are kept alive instead of being destroyed
        }
    }
}
