/*
 * On a click, checks that both fields are filled, then posts them as JSON through OkHttpUtils. A
 * status-1 reply with user data stores the token and the user JSON in SaveUtil, then closes the
 * screen. Every other outcome keeps the screen open and shows a toast. The loading dialog is shown
 * before the request and hidden first in each callback.
 */
package com.caldefen.sjjsh.ui.activity.login

import android.widget.Button
import android.widget.EditText
import com.google.gson.Gson
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseActivity
import com.caldefen.sjjsh.bean.LoginResponse
import com.caldefen.sjjsh.constant.ApiConfig
import com.caldefen.sjjsh.utils.Logger
import com.caldefen.sjjsh.utils.OkHttpUtils
import com.caldefen.sjjsh.utils.SaveUtil
import com.caldefen.sjjsh.utils.click
import com.caldefen.sjjsh.utils.toast
import org.json.JSONObject

/**
 * Logs in with mobile and password; on success saves the token and the user, then closes.
 */
class LoginActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_login
    }

    override fun initData() {}

    override fun initView() {
        setTop("登录")
        findViewById<Button>(R.id.login_btn).click {
            // The mobile number is trimmed but the password is not, so spaces in a password are
            // sent as typed.
            val mobile = findViewById<EditText>(R.id.login_mobile).text.toString().trim()
            val password = findViewById<EditText>(R.id.login_password).text.toString()
            // Either field empty stops here without a request, but a password made only of spaces
            // passes.
            if (mobile.isEmpty() || password.isEmpty()) {
                toast(this@LoginActivity, "请输入手机号和密码")
                return@click
            }
            login(mobile, password)
        }
    }

    override fun start() {}

    private fun login(mobile: String, password: String) {
        val obj = JSONObject()
        obj.put("mobile", mobile)
        obj.put("password", password)
        // Uses BaseActivity's default loading text.
        showLoading()
        OkHttpUtils.getInstance().postJson(ApiConfig.login, obj.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                hideLoading()
                Logger.d("test", "登录 data:$data")
                val bean = Gson().fromJson(data.toString(), LoginResponse::class.java)
                val user = bean.data
                // Both conditions must hold, so status 1 with a null data object is still treated
                // as a failure.
                if (bean.status == 1 && user != null) {
                    // SaveUtil.token is what Home4Fragment checks before it sends any request.
                    SaveUtil.setToken(user.token)
                    SaveUtil.setUserBean(Gson().toJson(user))
                    toast(this@LoginActivity, "登录成功")
                    finish()
                } else {
                    // Gson can set msg to null from a JSON null despite the Kotlin type, so the
                    // safe call covers it. A null or empty msg falls back to the generic failure
                    // text.
                    toast(this@LoginActivity, bean.msg?.takeIf { it.isNotEmpty() } ?: "登录失败")
                }
            }

            // On a transport failure the fields keep their contents, so the user can retry without
            // retyping.
            override fun onError(meg: String?) {
                hideLoading()
                Logger.d("test", "登录 meg:$meg")
                toast(this@LoginActivity, "网络错误")
            }
        })
    }
}
