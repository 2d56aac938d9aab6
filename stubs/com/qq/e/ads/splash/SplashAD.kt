// Stand-in for the Tencent GDT ad SDK (com.qq.e): a splash that adds a "广告" label to the container and dismisses after 3 s.
package com.qq.e.ads.splash

import android.content.Context
import android.view.ViewGroup
import com.qq.e.comm.managers.gdtLoad
import com.qq.e.comm.managers.gdtPost
import com.qq.e.comm.managers.gdtView
import com.qq.e.comm.util.AdError

interface SplashADListener {
    fun onADClicked()
    fun onADDismissed()
    fun onADExposure()
    fun onADLoaded(expireTimestamp: Long)
    fun onADPresent()
    fun onADTick(millisUntilFinished: Long)
    fun onNoAD(adError: AdError?)
}

class SplashAD(private val context: Context, private val posId: String?, private val listener: SplashADListener, fetchDelay: Int) {
    fun fetchAndShowIn(container: ViewGroup) = gdtLoad(posId, listener::onNoAD) {
        listener.onADLoaded(System.currentTimeMillis() + 30 * 60_000)
        container.addView(gdtView(context) { listener.onADClicked() })
        listener.onADPresent()
        listener.onADExposure()
        gdtPost(3000) { listener.onADDismissed() }
    }
}
