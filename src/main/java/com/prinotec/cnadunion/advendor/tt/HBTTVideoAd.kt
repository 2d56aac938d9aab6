/*
 * Wraps a loaded TTFullScreenVideoAd and plays it in a given Activity, forwarding its events to an
 * HBVideoAdListener. show first registers the SDK interaction listener and then starts playback.
 * An impression records the placement's last show time in HBTTAdHelper and is reported through
 * ReportRequestHelper, as clicks are. Close and completion are forwarded to the caller, while a
 * skip is only logged.
 */
package com.prinotec.cnadunion.advendor.tt

import android.app.Activity
import android.util.Log

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.video.HBVideoAd
import com.prinotec.cnadunion.adtype.video.HBVideoAdListener
import com.prinotec.cnadunion.utils.ReportRequestHelper

class HBTTVideoAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, private val videoAd: TTFullScreenVideoAd) : HBVideoAd(adPlacement, adInfo,loadedTime) {
    private companion object {
        const val TAG = "HBTTVideoAd"
    }

    override fun show(listener: HBVideoAdListener, activity: Activity) {
        // The listener is set before showFullScreenVideoAd so that events raised once playback
        // starts, such as onAdShow, reach the caller.
        videoAd.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            override fun onAdShow() {
                Log.d(TAG, "$adPlacement onAdShow")
                listener.onAdViewed()

                HBTTAdHelper.setLastShowAdTime(adPlacement)

                ReportRequestHelper.reportAdViewed(adInfo.adPlacementId, adInfo.adId, adInfo.adVendorType, adInfo.adPlacementType)

            }

            // A click on the video bar is what counts as the ad click, both for the listener and
            // for the report.
            override fun onAdVideoBarClick() {
                Log.d(TAG, "$adPlacement onAdVideoBarClick")

                listener.onAdClicked()

                ReportRequestHelper.reportAdClicked(adInfo.adPlacementId, adInfo.adId, adInfo.adVendorType, adInfo.adPlacementType)
            }

            override fun onAdClose() {
                Log.d(TAG, "$adPlacement onAdClose")
                listener.onAdClose()
            }

            override fun onVideoComplete() {
                Log.d(TAG, "$adPlacement onVideoComplete")
                listener.onVideoComplete()
            }

            // A skip reaches no listener method; the caller learns of it only through the later
            // onAdClose.
            override fun onSkippedVideo() {
                Log.d(TAG, "$adPlacement onSkippedVideo")
            }
        })
        videoAd.showFullScreenVideoAd(activity)
    }
}
