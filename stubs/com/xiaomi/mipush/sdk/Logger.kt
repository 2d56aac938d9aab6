// Stand-in for the Xiaomi MiPush SDK: holds the app's logger.
package com.xiaomi.mipush.sdk

import android.content.Context
import com.xiaomi.channel.commonutils.logger.LoggerInterface

object Logger {
    internal var logger: LoggerInterface? = null

    @JvmStatic
    fun setLogger(context: Context, newLogger: LoggerInterface) {
        logger = newLogger
    }
}
