package com.prinotec.cnframework.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * A main-thread Handler that holds its receiver weakly, so pending messages do not keep an
 * activity or fragment alive.
 */
class HBHandler(handler: IHandler) : Handler(Looper.getMainLooper()) {

    private val handlerRef = WeakReference(handler)

    override fun handleMessage(msg: Message) {
        handlerRef.get()?.handleMessage(msg)
    }

    interface IHandler {
        fun handleMessage(message: Message)
    }
}
