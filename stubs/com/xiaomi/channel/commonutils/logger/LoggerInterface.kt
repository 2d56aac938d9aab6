// Stand-in for the Xiaomi MiPush SDK: log sink the app can install through Logger.
package com.xiaomi.channel.commonutils.logger

interface LoggerInterface {
    fun setTag(tag: String)
    fun log(content: String, t: Throwable)
    fun log(content: String)
}
