/*
 * Runs once when the process starts. It keeps the Application in instance and initialises SaveUtil
 * and PhotoPick before any screen uses them.
 */
package com.caldefen.sjjsh

import android.app.Application
import com.caldefen.sjjsh.utils.SaveUtil
import com.rain.crow.PhotoPick

class MyApplication : Application() {
    companion object {
        /**
         * Set at the start of onCreate, and reading it before then throws.
         */
        lateinit var instance: MyApplication
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        SaveUtil.init(this)
        PhotoPick.init(this)
    }
}
