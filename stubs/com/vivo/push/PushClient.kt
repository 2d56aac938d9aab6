// Stand-in for the vivo Push SDK: supported only on vivo devices; turnOnPush assigns a regId.
package com.vivo.push

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.util.UUID

class PushClient private constructor(private val context: Context) {
    private var initialized = false

    val isSupport: Boolean
        get() = listOf(Build.MANUFACTURER, Build.BRAND).any { it.orEmpty().lowercase().contains("vivo") }

    var regId: String? = null
        private set

    fun initialize() {
        initialized = true
    }

    fun turnOnPush(listener: IPushActionListener) {
        Handler(Looper.getMainLooper()).post {
            if (initialized && isSupport) {
                val appId = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    .metaData?.getString("com.vivo.push.app_id")
                // Built locally from package name, app id and fingerprint; the vivo SDK instead
                // receives regId from its push service.
                regId = "vivo-" + UUID.nameUUIDFromBytes((context.packageName + appId + Build.FINGERPRINT).toByteArray())
            }
            listener.onStateChanged(if (regId != null) 0 else 1)
        }
    }

    companion object {
        private var instance: PushClient? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PushClient =
            instance?.takeIf { it.context === context.applicationContext } ?: PushClient(context.applicationContext).also { instance = it }
    }
}
