/*
 * Stores the created Application in a top-level variable and passes it to the SDK manager at
 * startup.
 */
package com.dalvatia

import android.app.Application

import com.dalvatia.common.SDKManager

/**
 * 全局Application
 */
class App:Application(){
    companion object {
        /**
         * Throws if read before onCreate has run, because app is still null then.
         */
        val instance: App
            get() = app!!
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        SDKManager.init(this, true)
    }
}

private var app: App? = null
