// Stand-in for the Xiaomi MiPush SDK: a pushed message.
package com.xiaomi.mipush.sdk

import java.io.Serializable

class MiPushMessage(val content: String?, val topic: String?, val alias: String?, val userAccount: String?) : Serializable
