// Stand-in for the Pangle (TT) ad SDK (com.bytedance.sdk.openadsdk): a splash view that reports its show, clicks, and times out after 3 s.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.view.View

class TTSplashAd internal constructor(context: Context) {
    interface AdInteractionListener {
        fun onAdClicked(view: View, type: Int)
        fun onAdShow(view: View, type: Int)
        fun onAdSkip()
        fun onAdTimeOver()
    }

    private var listener: AdInteractionListener? = null
    val splashView: View = ttView(context) { listener?.onAdClicked(it, 0) }

    fun setSplashInteractionListener(listener: AdInteractionListener) {
        this.listener = listener
        ttPost { listener.onAdShow(splashView, 0) }
        ttPost(3000) { listener.onAdTimeOver() }
    }
}
