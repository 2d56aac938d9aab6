// Stand-in for the Tencent GDT ad SDK (com.qq.e): a reward video with no player; showing plays through at once.
package com.qq.e.ads.rewardvideo

import android.content.Context
import com.qq.e.comm.managers.gdtLoad
import com.qq.e.comm.managers.gdtPost
import com.qq.e.comm.util.AdError

interface RewardVideoADListener {
    fun onADLoad()
    fun onVideoCached()
    fun onADShow()
    fun onADExpose()
    fun onReward()
    fun onADClick()
    fun onVideoComplete()
    fun onADClose()
    fun onError(adError: AdError?)
}

class RewardVideoAD(context: Context, private val posId: String?, private val listener: RewardVideoADListener) {
    fun loadAD() = gdtLoad(posId, listener::onError) {
        listener.onADLoad()
        listener.onVideoCached()
    }

    fun showAD() = gdtPost {
        listener.onADShow()
        listener.onADExpose()
        listener.onVideoComplete()
        listener.onReward()
        listener.onADClose()
    }
}
