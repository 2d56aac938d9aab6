/*
 * Forwards debug and error messages to android.util.Log only when CommonUtils.DEBUG is true, and
 * the overloads without a tag log under DebugLog.
 */
package com.ixvorix.waterduo.common

import android.util.Log

/**
 * 调试日志
 */
object DebugLog {
    private val TAG = "DebugLog"

    fun d(message: String) {
        if (CommonUtils.DEBUG) {
            Log.d(TAG, message)
        }
    }

    fun d(tag: String, message: String) {
        if (CommonUtils.DEBUG) {
            Log.d(tag, message)
        }
    }

    fun e(message: String) {
        if (CommonUtils.DEBUG) {
            Log.e(TAG, message)
        }
    }

    fun e(tag: String, message: String) {
        if (CommonUtils.DEBUG) {
            Log.e(tag, message)
        }
    }
}
