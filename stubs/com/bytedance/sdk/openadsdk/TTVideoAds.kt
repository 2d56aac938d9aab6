// Stand-in for the Pangle (TT) ad SDK (com.bytedance.sdk.openadsdk): reward and full-screen videos with no player; showing plays through at once.
package com.bytedance.sdk.openadsdk

import android.app.Activity

class TTRewardVideoAd internal constructor(private val slot: AdSlot) {
    interface RewardAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onVideoError()
        fun onSkippedVideo()
        fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, rewardType: Int, extraInfo: String?)
    }

    private var listener: RewardAdInteractionListener? = null

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener) {
        this.listener = listener
    }

    /**
     * No video plays: show, completion, a granted reward from the slot, and close fire in one
     * post, whereas the real ad calls them as playback runs.
     */
    fun showRewardVideoAd(activity: Activity) = ttPost {
        listener?.run {
            onAdShow()
            onVideoComplete()
            onRewardVerify(true, slot.rewardAmount, slot.rewardName, 0, null)
            onAdClose()
        }
    }
}

class TTFullScreenVideoAd internal constructor() {
    interface FullScreenVideoAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onSkippedVideo()
    }

    private var listener: FullScreenVideoAdInteractionListener? = null

    fun setFullScreenVideoAdInteractionListener(listener: FullScreenVideoAdInteractionListener) {
        this.listener = listener
    }

    fun showFullScreenVideoAd(activity: Activity) = ttPost {
        listener?.run {
            onAdShow()
            onVideoComplete()
            onAdClose()
        }
    }
}
