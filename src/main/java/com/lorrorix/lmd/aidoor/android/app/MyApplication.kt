package com.lorrorix.lmd.aidoor.android.app

import android.app.Application
import android.content.Context
import com.lorrorix.lmd.aidoor.android.util.PictureUtil

class MyApplication : Application() {

    companion object {
        private lateinit var app: MyApplication

        /** The application context, for code that has none of its own (e.g. socket threads). */
        fun instance(): Context = app
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        // PictureUtil writes compressed photos into zcs/zcsimage on external storage; nothing else
        // creates it. createPicDir only makes missing folders and swallows failures.
        PictureUtil.createPicDir()
    }
}
