/*
 * Loads a list of engineers from the server and opens a detail screen for the one the user taps.
 * initView sets up the back button, a vertical RecyclerView and the shared adapter. start calls
 * getList, which posts the stored token and a fixed app id as JSON and, on status 1, hands
 * data.switchX.engineer to the adapter. A tap only goes on to the detail screen when isNotNull
 * accepts the saved token; otherwise the login screen opens.
 */
package com.caldefen.sjjsh.ui.activity.engineer

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseActivity
import com.caldefen.sjjsh.bean.EngineersBean
import com.caldefen.sjjsh.constant.ApiConfig
import com.caldefen.sjjsh.ui.activity.login.LoginActivity
import com.caldefen.sjjsh.ui.adapter.EngineerAdapter
import com.caldefen.sjjsh.utils.Logger
import com.caldefen.sjjsh.utils.OkHttpUtils
import com.caldefen.sjjsh.utils.SaveUtil
import com.caldefen.sjjsh.utils.click
import com.caldefen.sjjsh.utils.isNotNull
import org.json.JSONObject

class EngineerListActivity : BaseActivity() {
    /**
     * Created with the activity and used by both initView (attaches it) and getList (fills it), so
     * the list stays empty until a status-1 response arrives.
     */
    private var mAdapter = EngineerAdapter()

    override fun layoutId(): Int {
        return R.layout.activity_engineer_list
    }

    override fun initData() {
    }

    override fun start() {
        getList()
    }

    override fun initView() {
        setTop("工程师列表")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.black_back2))
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            onBackPressed()
        }
        findViewById<RecyclerView>(R.id.engineers_recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.engineers_recyclerView).adapter = mAdapter
        mAdapter.setOnItemClickListener(object : EngineerAdapter.OnItemClickListener {
            override fun onItemClick(
                pos: Int,
                item: EngineersBean.DataBean.SwitchBean.EngineerBean
            ) {
                // A logged-out user is sent to login with nothing about the tapped engineer, so
                // they must tap again after logging in.
                if(isNotNull(SaveUtil.getToken())){
                    val map = HashMap<String,String>()
                    // The label is the engineer's position plus a fixed suffix, e.g. position "A"
                    // gives "A——发起求助".
                    map["name"]= item.position+"——发起求助"
                    MobclickAgent.onEvent(this@EngineerListActivity,"engineer_click",map)
                    val intent = Intent(this@EngineerListActivity, EngineerInfoCommentActivity::class.java)
                    // The whole bean goes across as Gson JSON, so the receiving screen must parse
                    // the "info" extra back into this same type.
                    intent.putExtra("info",Gson().toJson(item))
                    startActivity(intent)
                }else{
                    startActivity(Intent(this@EngineerListActivity,LoginActivity::class.java))
                }
            }

        })
    }

    private fun getList(){
        val obj = JSONObject()
        obj.put("token",SaveUtil.getToken())
        obj.put("app_id", 252)
        OkHttpUtils.getInstance().postJson(ApiConfig.engineerList,obj.toString(),object : OkHttpUtils.HttpCallBack{
            override fun onSuccess(data: JSONObject) {
                Logger.d("test","工程师 +++++++++++++data:"+data)
                val bean = Gson().fromJson(data.toString(),EngineersBean::class.java)
                // Any other status leaves the list as it was and only the raw response is logged;
                // an onError call does the same.
                if(bean.status == 1){
                    mAdapter.setList(bean.data.switchX.engineer)
                }
            }

            override fun onError(meg: String?) {
               Logger.d("test","工程师++++++++ meg:"+meg)
            }

        })
    }
}
