// Stand-in for the Tencent GDT ad SDK (com.qq.e): init, and the helpers the other stand-ins share.
package com.qq.e.comm.managers

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.qq.e.comm.util.AdError

object GDTADManager {
    internal var appId: String? = null

    fun getInstance() = this

    fun initWith(context: Context, appId: String): Boolean {
        this.appId = appId
        return true
    }
}

internal fun gdtPost(delay: Long = 0, run: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(run, delay)
}

// Answers on the main looper: an error before init or for an empty ad id, else onLoad.
internal fun gdtLoad(posId: String?, onError: (AdError) -> Unit, onLoad: () -> Unit) = gdtPost {
    when {
        GDTADManager.appId == null -> onError(AdError(2001, "SDK not initialised"))
        posId.isNullOrEmpty() -> onError(AdError(4001, "empty ad id"))
        else -> onLoad()
    }
}

internal fun gdtView(context: Context, onClick: () -> Unit): View = TextView(context).apply {
    text = "广告"
    gravity = Gravity.CENTER
    setBackgroundColor(Color.LTGRAY)
    setOnClickListener { onClick() }
}
