package com.prinotec.cnframework

import android.app.Dialog
import android.content.DialogInterface
import android.os.Message
import com.prinotec.cnframework.analytics.reportException
import java.lang.reflect.Field

/**
 * Runs the callback first. It then gives the Dialog a fresh copy of its private mShowMessage
 * and clears obj of the old one, so that Message stops holding this listener while the dialog can
 * still be shown again. Reflection failures are reported only.
 */
internal class AntiLeakOnShowListener(val listener: (dialog: DialogInterface) -> Unit): DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        listener.invoke(dialog)
        try {
            // 释放Dialog中Message对监听器的引用，避免内存泄漏
            val field: Field = Dialog::class.java.getDeclaredField("mShowMessage")
            field.isAccessible = true
            val msg = field.get(dialog) as Message
            field.set(dialog, Message.obtain(msg))
            msg.obj = null
        } catch (e : Exception) {
            e.reportException()
        }
    }
}
