/*
 * Receives Xiaomi push SDK callbacks and keeps the latest message content, routing target and
 * command results in instance fields. Message callbacks store the content and only the first
 * non-empty value among topic, alias and user account. Command results change fields only when
 * resultCode is 0, using the first one or two command arguments. Only a successful register result
 * in onReceiveRegisterResult reaches outside the receiver, through HBPushManager.listener, so
 * HBPushManager.init must have run first.
 */
package com.prinotec.pushunion

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

class HBXiaomiPushReceiver: PushMessageReceiver() {
    private var message: String? = null
    private var command: String? = null
    private val resultCode: Long = -1L
    private var reason: String? = null
    private var regId: String? = null
    private var topic: String? = null
    private var alias: String? = null
    private var userAccount: String? = null
    private var startTime: String? = null
    private var endTime: String? = null

    override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage) {
        this.message = message.content
        // Order of precedence is topic, then alias, then user account. A message with both topic
        // and alias stores only the topic. Fields that are not chosen keep earlier values.
        if (!TextUtils.isEmpty(message.topic)) {
            topic = message.topic
        } else if (!TextUtils.isEmpty(message.alias)) {
            alias = message.alias
        } else if (!TextUtils.isEmpty(message.userAccount)) {
            userAccount = message.userAccount
        }
    }

    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage) {
        this.message = message.content
        if (!TextUtils.isEmpty(message.topic)) {
            topic = message.topic
        } else if (!TextUtils.isEmpty(message.alias)) {
            alias = message.alias
        } else if (!TextUtils.isEmpty(message.userAccount)) {
            userAccount = message.userAccount
        }
    }

    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage) {
        this.message = message.content
        if (!TextUtils.isEmpty(message.topic)) {
            topic = message.topic
        } else if (!TextUtils.isEmpty(message.alias)) {
            alias = message.alias
        } else if (!TextUtils.isEmpty(message.userAccount)) {
            userAccount = message.userAccount
        }
    }

    override fun onCommandResult(context: Context?, message: MiPushCommandMessage) {
        val command = message.command
        val arguments = message.commandArguments
        // Each argument is null when the list is null or too short. For example, accept-time with
        // two arguments fills both cmdArg1 and cmdArg2, while register with one argument leaves
        // cmdArg2 null.
        val cmdArg1 = if (arguments != null && arguments.size > 0) arguments[0] else null
        val cmdArg2 = if (arguments != null && arguments.size > 1) arguments[1] else null
        if ("register" == command) {
            // resultCode is a Long compared after toInt; 0 counts as success. A failed command
            // leaves every field unchanged.
            if (message.resultCode.toInt() == 0) {
                regId = cmdArg1
                Log.d(TAG, "onCommandResult regId:" + regId);
            }
        } else if ("set-alias" == command) {
            if (message.resultCode.toInt() == 0) {
                alias = cmdArg1
            }
        } else if ("unset-alias" == command) {
            // Unsetting also writes alias, so the field holds the last alias named by either
            // command rather than the alias currently in force.
            if (message.resultCode.toInt() == 0) {
                alias = cmdArg1
            }
        } else if ("subscribe-topic" == command) {
            if (message.resultCode.toInt() == 0) {
                topic = cmdArg1
            }
        } else if ("unsubscibe-topic" == command) {
            // As with alias, both subscribe and unsubscribe results write topic. The command
            // string must match the SDK's command exactly for this branch to run.
            if (message.resultCode.toInt() == 0) {
                topic = cmdArg1
            }
        } else if ("accept-time" == command) {
            if (message.resultCode.toInt() == 0) {
                // The two arguments are stored as the start and end of the accepted time window,
                // in argument order.
                startTime = cmdArg1
                endTime = cmdArg2
            }
        }
    }

    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage) {
        val command = message.command
        val arguments = message.commandArguments
        val cmdArg1 = if (arguments != null && arguments.size > 0) arguments[0] else null
        val cmdArg2 = if (arguments != null && arguments.size > 1) arguments[1] else null
        if ("register" == command) {
            if (message.resultCode.toInt() == 0) {
                regId = cmdArg1
                // The listener hears only that Xiaomi push is initialized. regId stays in this
                // receiver and is not passed on. If init never set the listener, this line throws.
                HBPushManager.listener.onXiaomiPushInited()
            }
        }
    }

    private companion object {
        const val TAG = "HBXiaomiPushReceiver"
    }
}
