// Stand-in for the Xiaomi MiPush SDK: receives the SDK's broadcasts and calls the matching callback.
package com.xiaomi.mipush.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class PushMessageReceiver : BroadcastReceiver() {
    /**
     * Only command and pass-through callbacks fire here; the notification arrived and clicked
     * callbacks, which MiPush invokes, are never called.
     */
    override fun onReceive(context: Context?, intent: Intent) {
        val command = intent.getSerializableExtra(EXTRA_COMMAND) as? MiPushCommandMessage
        if (command != null) {
            if (command.command == "register") onReceiveRegisterResult(context, command)
            onCommandResult(context, command)
        }
        (intent.getSerializableExtra(EXTRA_MESSAGE) as? MiPushMessage)?.let { onReceivePassThroughMessage(context, it) }
    }

    open fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage) {}
    open fun onNotificationMessageClicked(context: Context?, message: MiPushMessage) {}
    open fun onNotificationMessageArrived(context: Context?, message: MiPushMessage) {}
    open fun onCommandResult(context: Context?, message: MiPushCommandMessage) {}
    open fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage) {}

    companion object {
        const val ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE"
        const val EXTRA_COMMAND = "command"
        const val EXTRA_MESSAGE = "message"
    }
}
