/*
 * Callbacks during a reward video: reward verification, completion, view, click, close, and
 * failure.
 */
package com.prinotec.cnadunion.adtype.rewardvideo

interface HBRewardVideoAdListener {
    fun onRewardVerify()
    fun onVideoComplete()
    fun onAdViewed()
    fun onAdClicked()
    fun onAdClose()
    fun onAdFailed(message: String)
}
