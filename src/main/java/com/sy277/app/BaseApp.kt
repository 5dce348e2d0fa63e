/*
 * Keeps the Application in a static and initializes MMKV. instance() and getS throw until onCreate
 * has run.
 */
package com.sy277.app

import android.app.Application
import com.tencent.mmkv.MMKV

class BaseApp : Application() {
    val aesToken = "app"

    override fun onCreate() {
        super.onCreate()
        app = this
        MMKV.initialize(this)
    }

    companion object {
        private lateinit var app: BaseApp
        fun instance() = app
        fun getS(resId: Int): String = app.getString(resId)
    }
}
