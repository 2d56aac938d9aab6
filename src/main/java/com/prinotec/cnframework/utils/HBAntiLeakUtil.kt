/*
 * Uses reflection to clear the `obj` of the Message a Dialog keeps for its show, dismiss or cancel
 * callback, then clears the matching listener. Each of the three methods does this for one field.
 * A null dialog is ignored. Reflection failures go to `reportException`, and the listener is still
 * cleared afterwards.
 */
package com.prinotec.cnframework.utils

import android.app.Dialog
import android.os.Message
import com.prinotec.cnframework.analytics.reportException

object HBAntiLeakUtil {

    /**
     * 防止dialog持有的activity对象内存泄漏
     */

    fun antiDialogShowMessageLeak(dialog: Dialog?) {
        if (dialog == null) {
            return
        }
        try {
            // The name must match a private field of the framework Dialog. If it is absent, the
            // exception is caught and reported.
            val field = Dialog::class.java.getDeclaredField("mShowMessage")
            field.isAccessible = true
            // If the field holds null, the cast throws, and this is caught like any other failure.
            val message = field.get(dialog) as Message
            message.obj = null
        } catch (e: Exception) {
            reportException(e)
        }
        // Runs whether or not the reflection step succeeded.
        dialog.setOnShowListener(null)
    }

    fun antiDialogDismissMessageLeak(dialog: Dialog?) {
        if (dialog == null) {
            return
        }
        try {
            val field = Dialog::class.java.getDeclaredField("mDismissMessage")
            field.isAccessible = true
            val message = field.get(dialog) as Message
            message.obj = null
        } catch (e: Exception) {
            reportException(e)
        }
        dialog.setOnDismissListener(null)
    }

    fun antiDialogCancelMessageLeak(dialog: Dialog?) {
        if (dialog == null) {
            return
        }
        try {
            val field = Dialog::class.java.getDeclaredField("mCancelMessage")
            field.isAccessible = true
            val message = field.get(dialog) as Message
            message.obj = null
        } catch (e: Exception) {
            reportException(e)
        }
        dialog.setOnCancelListener(null)
    }

}
