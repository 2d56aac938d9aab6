// Stand-in for the Pangle (TT) ad SDK (com.bytedance.sdk.openadsdk): init, config and the helpers the other stand-ins share.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView

object TTAdSdk {
    private var config: TTAdConfig? = null

    fun init(context: Context, config: TTAdConfig) {
        this.config = config
    }

    fun getAdManager(): TTAdManager {
        checkNotNull(config) { "TTAdSdk not initialised" }
        return TTAdManager()
    }
}

class TTAdManager internal constructor() {
    fun createAdNative(context: Context) = TTAdNative(context)
}

class TTAdConfig private constructor() {
    class Builder {
        /**
         * Every setting is dropped and build gives an empty config, whereas Pangle's builder keeps
         * them and its init uses the app id.
         */
        fun appId(appId: String) = this
        fun appName(name: String) = this
        fun debug(debug: Boolean) = this
        fun supportMultiProcess(support: Boolean) = this
        fun allowShowNotify(allow: Boolean) = this
        fun directDownloadNetworkType(vararg types: Int) = this
        fun build() = TTAdConfig()
    }
}

object TTAdConstant {
    const val VERTICAL = 1
}

interface TTAdDislike {
    interface DislikeInteractionCallback {
        fun onSelected(position: Int, value: String)
        fun onRefuse()
        fun onCancel()
    }
}

internal fun ttPost(delay: Long = 0, run: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(run, delay)
}

internal fun ttView(context: Context, onClick: (View) -> Unit): View = TextView(context).apply {
    text = "广告"
    gravity = Gravity.CENTER
    setBackgroundColor(Color.LTGRAY)
    setOnClickListener { onClick(it) }
}
