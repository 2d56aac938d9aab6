// Stand-in for the Tencent GDT ad SDK (com.qq.e): an interstitial with no real dialog; showing opens and closes it at once.
package com.qq.e.ads.interstitial2

import android.content.Context
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.comm.managers.gdtLoad
import com.qq.e.comm.managers.gdtPost
import com.qq.e.comm.util.AdError

interface UnifiedInterstitialADListener {
    fun onADReceive()
    fun onVideoCached()
    fun onNoAD(adError: AdError?)
    fun onADOpened()
    fun onADExposure()
    fun onADClicked()
    fun onADLeftApplication()
    fun onADClosed()
}

class UnifiedInterstitialAD(context: Context, private val posId: String?, private val listener: UnifiedInterstitialADListener) {
    fun setVideoOption(option: VideoOption) {}
    fun setMinVideoDuration(seconds: Int) {}
    fun setMaxVideoDuration(seconds: Int) {}
    fun setVideoPlayPolicy(policy: Int) {}

    fun loadAD() = gdtLoad(posId, listener::onNoAD) { listener.onADReceive() }

    fun show() = gdtPost {
        listener.onADOpened()
        listener.onADExposure()
        listener.onADClosed()
    }

    fun destroy() {}
}
