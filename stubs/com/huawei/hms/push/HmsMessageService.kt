// Stand-in for Huawei HMS Push: the service that receives new tokens from HmsMessaging.
package com.huawei.hms.push

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class HmsMessageService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Only a token extra is handled here; onMessageReceived is never called, unlike in HMS.
        intent?.getStringExtra(EXTRA_TOKEN)?.let { onNewToken(it) }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    open fun onNewToken(token: String?) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage?) {}

    companion object {
        const val ACTION = "com.huawei.push.action.MESSAGING_EVENT"
        const val EXTRA_TOKEN = "token"
    }
}
