// Stand-in for the Umeng common SDK: keeps the app key and channel given to init.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    var logEnabled = false
        private set
    var appKey: String? = null
        private set
    var channel: String? = null
        private set

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
    }

    @JvmStatic
    fun init(context: Context, appkey: String, channel: String, deviceType: Int, pushSecret: String?) {
        appKey = appkey
        this.channel = channel
    }
}
