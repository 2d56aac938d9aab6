// Stand-in for the Xiaomi MiPush SDK: registration succeeds on Xiaomi/Redmi devices; the result is broadcast to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.util.UUID

object MiPushClient {
    @JvmStatic
    fun registerPush(context: Context, appID: String, appKey: String) {
        val ok = listOf(Build.MANUFACTURER, Build.BRAND)
            .any { b -> listOf("xiaomi", "redmi").any { b.orEmpty().lowercase().contains(it) } }
        // The regId is built locally here; MiPush gets it from Xiaomi's servers.
        val regId = "xiaomi-" + UUID.nameUUIDFromBytes((context.packageName + appID + appKey + Build.FINGERPRINT).toByteArray())
        val message = MiPushCommandMessage("register", if (ok) 0L else 1L, if (ok) arrayListOf(regId) else null)
        Handler(Looper.getMainLooper()).post {
            Logger.logger?.log("register result ${message.resultCode}")
            context.sendBroadcast(
                Intent(PushMessageReceiver.ACTION).setPackage(context.packageName)
                    .putExtra(PushMessageReceiver.EXTRA_COMMAND, message)
            )
        }
    }
}
