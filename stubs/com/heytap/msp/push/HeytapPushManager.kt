// Stand-in for the OPPO (HeyTap) Push SDK: supported on OPPO/realme/OnePlus devices; register returns a registerID.
package com.heytap.msp.push

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.heytap.msp.push.callback.ICallBackResultService
import java.util.UUID

object HeytapPushManager {
    private var initialized = false

    @JvmStatic
    fun init(context: Context, needLog: Boolean) {
        initialized = true
    }

    @JvmStatic
    fun isSupportPush(): Boolean = initialized && listOf(Build.MANUFACTURER, Build.BRAND)
        .any { b -> listOf("oppo", "realme", "oneplus").any { b.orEmpty().lowercase().contains(it) } }

    @JvmStatic
    fun register(context: Context, appKey: String, appSecret: String, callback: ICallBackResultService) {
        val ok = isSupportPush() && appKey.isNotEmpty() && appSecret.isNotEmpty()
        // Built locally from package, key and fingerprint, unlike the server-issued registerID of
        // the real SDK.
        val id = "oppo-" + UUID.nameUUIDFromBytes((context.packageName + appKey + Build.FINGERPRINT).toByteArray())
        Handler(Looper.getMainLooper()).post { callback.onRegister(if (ok) 0 else 1, if (ok) id else null) }
    }
}
