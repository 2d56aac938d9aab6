// Stand-in for the Pangle (TT) ad SDK (com.bytedance.sdk.openadsdk): an express ad whose view is a plain "广告" label.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.Context
import android.view.View

class TTNativeExpressAd internal constructor(context: Context, private val slot: AdSlot) {
    // Common part of the two listeners below (they differ in nullability, so one cannot extend the other).
    interface InteractionListener {
        fun onAdClicked(view: View, type: Int)
        fun onAdShow(view: View, type: Int)
    }

    interface ExpressAdInteractionListener : InteractionListener {
        fun onRenderFail(view: View, msg: String, code: Int)
        fun onRenderSuccess(view: View, width: Float, height: Float)
    }

    interface AdInteractionListener : InteractionListener {
        fun onAdDismiss()
        fun onRenderFail(view: View?, msg: String?, code: Int)
        fun onRenderSuccess(view: View?, width: Float, height: Float)
    }

    private var listener: InteractionListener? = null
    private val view = ttView(context) { listener?.onAdClicked(it, 0) }

    fun setExpressInteractionListener(listener: InteractionListener?) {
        this.listener = listener
    }

    fun setDislikeCallback(activity: Activity, callback: TTAdDislike.DislikeInteractionCallback) {}

    fun render() = ttPost {
        when (val l = listener) {
            is ExpressAdInteractionListener -> {
                l.onRenderSuccess(view, slot.width, slot.height)
                l.onAdShow(view, 0)
            }
            is AdInteractionListener -> l.onRenderSuccess(view, slot.width, slot.height)
        }
    }

    // No real dialog: shown, then dismissed.
    fun showInteractionExpressAd(activity: Activity) = ttPost {
        (listener as? AdInteractionListener)?.run {
            onAdShow(view, 0)
            onAdDismiss()
        }
    }

    fun destroy() {
        listener = null
    }
}
