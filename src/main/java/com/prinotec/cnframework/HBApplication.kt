/*
 * Keeps static handles for other code: context is set to the base context in attachBaseContext,
 * before HBMMKV.init, and application is set in onCreate. Reading either before its step throws,
 * since both are lateinit.
 */
package com.prinotec.cnframework

import android.app.Application
import android.content.Context
import com.prinotec.cnframework.mmkv.HBMMKV

@Suppress("LateInit")
open class HBApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        context = base
        HBMMKV.init(this)
    }

    override fun onCreate() {
        super.onCreate()
        application = this
    }

    companion object {
        lateinit var context: Context
            private set
        private lateinit var application: Application

        fun getApplication(): Application {
            return application
        }

    }
}
