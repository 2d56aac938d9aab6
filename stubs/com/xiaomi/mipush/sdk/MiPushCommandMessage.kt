// Stand-in for the Xiaomi MiPush SDK: result of a command such as "register".
package com.xiaomi.mipush.sdk

import java.io.Serializable

class MiPushCommandMessage(val command: String?, val resultCode: Long, val commandArguments: ArrayList<String>?) : Serializable
