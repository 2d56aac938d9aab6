// Stand-in for Huawei HMS Push: works only on Huawei/Honor devices; a token goes to the app's HmsMessageService.
package com.huawei.hms.push

import android.content.Context
import android.content.Intent
import android.os.Build
import com.huawei.hmf.tasks.Task
import java.util.UUID

class HmsMessaging private constructor(private val context: Context) {
    private val available = listOf(Build.MANUFACTURER, Build.BRAND)
        .any { b -> listOf("huawei", "honor").any { b.orEmpty().lowercase().contains(it) } }

    var isAutoInitEnabled = false
        set(value) {
            field = value
            if (value && available) {
                // Derived locally from package and device fingerprint, not issued by HMS, so the
                // same token comes back each time.
                val token = UUID.nameUUIDFromBytes((context.packageName + Build.FINGERPRINT).toByteArray())
                context.startService(
                    Intent(HmsMessageService.ACTION).setPackage(context.packageName)
                        .putExtra(HmsMessageService.EXTRA_TOKEN, "huawei-$token")
                )
            }
        }

    fun turnOnPush(): Task<Void> = Task(if (available) null else IllegalStateException("HMS not available"))

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = HmsMessaging(context.applicationContext)
    }
}
