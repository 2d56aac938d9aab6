// Stand-in for the Tencent GDT ad SDK (com.qq.e): a banner view that shows a "广告" label once loaded.
package com.qq.e.ads.banner2

import android.content.Context
import android.widget.FrameLayout
import com.qq.e.comm.managers.gdtLoad
import com.qq.e.comm.managers.gdtView
import com.qq.e.comm.util.AdError

interface UnifiedBannerADListener {
    fun onNoAD(error: AdError?)
    fun onADReceive()
    fun onADExposure()
    fun onADClosed()
    fun onADClicked()
    fun onADLeftApplication()
    fun onADOpenOverlay()
    fun onADCloseOverlay()
}

class UnifiedBannerView(context: Context, private val posId: String?, private val listener: UnifiedBannerADListener) : FrameLayout(context) {
    fun loadAD() = gdtLoad(posId, listener::onNoAD) {
        removeAllViews()
        addView(gdtView(context) { listener.onADClicked() })
        listener.onADReceive()
        listener.onADExposure()
    }

    fun destroy() = removeAllViews()
}
