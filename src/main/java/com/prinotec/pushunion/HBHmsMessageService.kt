/*
 * Receives HMS push callbacks and forwards each new token to HBPushManager's listener; incoming
 * messages get only the base class handling.
 */
package com.prinotec.pushunion

import android.util.Log
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

class HBHmsMessageService : HmsMessageService() {

    private companion object {
        const val TAG = "HBHmsMessageService"
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        HBPushManager.listener.onHuaweiPushToken(token)

        Log.d(TAG, "onNewToken")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
    }
}
