/*
 * Adapts a loaded TTRewardVideoAd to the shared reward video interface. show registers an
 * interaction listener and then plays the video over the given activity right away. SDK events are
 * mapped to the HBRewardVideoAdListener; shows and video bar clicks are also reported through
 * ReportRequestHelper, and a show records the placement's last show time through HBTTAdHelper. No
 * release override and no timeout is defined here, so a video that never starts gives the caller
 * no failure from this class.
 */
package com.prinotec.cnadunion.advendor.tt

import android.app.Activity
import android.util.Log

import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdListener
import com.prinotec.cnadunion.utils.ReportRequestHelper

class HBTTRewardVideoAd(
    adPlacement: String,
    adInfo: AdInfo,
    loadedTime: Long,
    internal val videoAd: TTRewardVideoAd
) : HBRewardVideoAd(adPlacement, adInfo, loadedTime) {

    private companion object {
        const val TAG = "HBTTRewardVideoAd"
    }

    override fun show(listener: HBRewardVideoAdListener, activity: Activity) {
        videoAd.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdClose() {
                Log.d(TAG, "$adPlacement onAdClose")
                listener.onAdClose()
            }

            override fun onAdShow() {
                Log.d(TAG, "$adPlacement onAdShow")
                listener.onAdViewed()
                HBTTAdHelper.setLastShowAdTime(adPlacement)
                ReportRequestHelper.reportAdViewed(adInfo.adPlacementId, adInfo.adId,
                    adInfo.adVendorType, adInfo.adPlacementType)
            }

            // A tap on the video bar is the only event passed on as a click and reported.
            override fun onAdVideoBarClick() {
                Log.d(TAG, "$adPlacement onAdVideoBarClick")
                listener.onAdClicked()
                ReportRequestHelper.reportAdClicked(adInfo.adPlacementId, adInfo.adId,
                    adInfo.adVendorType, adInfo.adPlacementType)
            }

            // The reward callback fires only when rewardVerify is true; amount, name, type and
            // extra info are only logged or ignored, and a false result is only logged.
            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, rewardType: Int, extraInfo: String?) {
                Log.d(TAG, "$adPlacement onRewardVerify rewardVerify:$rewardVerify")
                if (rewardVerify) {
                    listener.onRewardVerify()
                }
            }

            // A skip is only logged; the caller hears nothing until onAdClose.
            override fun onSkippedVideo() {
                Log.d(TAG, "$adPlacement onSkippedVideo")
            }

            override fun onVideoComplete() {
                Log.d(TAG, "$adPlacement onVideoComplete")
                listener.onVideoComplete()
            }

            // A playback error reaches the caller as onAdFailed, with the TAG and placement in the
            // message.
            override fun onVideoError() {
                Log.d(TAG, "$adPlacement onVideoError")
                listener.onAdFailed("$TAG $adPlacement onVideoError")
            }

        })
        // The listener is already set when playback starts, so the first show event reaches it.
        videoAd.showRewardVideoAd(activity)
    }
}
