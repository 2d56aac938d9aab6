// Stand-in for the Tencent GDT ad SDK (com.qq.e): express ads whose views show a "广告" label once rendered.
package com.qq.e.ads.nativ

import android.content.Context
import android.widget.FrameLayout
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.comm.managers.gdtLoad
import com.qq.e.comm.managers.gdtPost
import com.qq.e.comm.managers.gdtView
import com.qq.e.comm.util.AdError

class ADSize(width: Int, height: Int) {
    companion object {
        const val FULL_WIDTH = -1
        const val AUTO_HEIGHT = -2
    }
}

class NativeExpressAD(private val context: Context, size: ADSize, private val posId: String?, private val listener: NativeExpressADListener) {
    interface NativeExpressADListener {
        fun onADClicked(adView: NativeExpressADView?)
        fun onADCloseOverlay(adView: NativeExpressADView?)
        fun onADClosed(adView: NativeExpressADView?)
        fun onADExposure(adView: NativeExpressADView?)
        fun onADLeftApplication(adView: NativeExpressADView?)
        fun onADLoaded(adList: MutableList<NativeExpressADView>?)
        fun onADOpenOverlay(adView: NativeExpressADView?)
        fun onNoAD(adError: AdError?)
        fun onRenderFail(adView: NativeExpressADView?)
        fun onRenderSuccess(adView: NativeExpressADView?)
    }

    fun setVideoOption(option: VideoOption) {}
    fun setMinVideoDuration(seconds: Int) {}
    fun setMaxVideoDuration(seconds: Int) {}
    fun setVideoPlayPolicy(policy: Int) {}

    /**
     * Exactly count views arrive after init with a set id; GDT may return fewer, or onNoAD when
     * nothing fills.
     */
    fun loadAD(count: Int) = gdtLoad(posId, listener::onNoAD) {
        listener.onADLoaded(MutableList(count) { NativeExpressADView(context, listener) })
    }
}

class NativeExpressADView internal constructor(context: Context, private val listener: NativeExpressAD.NativeExpressADListener) : FrameLayout(context) {
    class AdData {
        // Unknown price.
        fun getECPM() = -1
    }

    val boundData = AdData()

    /**
     * Rendering always succeeds here; GDT's render can end in onRenderFail.
     */
    fun render() = gdtPost {
        removeAllViews()
        addView(gdtView(context) { listener.onADClicked(this) })
        listener.onRenderSuccess(this)
        listener.onADExposure(this)
    }

    fun destroy() = removeAllViews()
}
