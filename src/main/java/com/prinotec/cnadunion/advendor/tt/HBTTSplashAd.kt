/*
 * Wraps a loaded TTSplashAd so a caller can put it on screen and receive its events through an
 * HBSplashAdListener. show replaces the container's contents with the SDK's splash view, then
 * registers an interaction listener that forwards clicks, impressions, skips and timeouts to the
 * caller. An impression also records the placement's last show time in HBTTAdHelper. Both
 * impressions and clicks are reported through ReportRequestHelper with the adInfo identifiers.
 */
package com.prinotec.cnadunion.advendor.tt

import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.bytedance.sdk.openadsdk.TTSplashAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.splash.HBSplashAd
import com.prinotec.cnadunion.adtype.splash.HBSplashAdListener
import com.prinotec.cnadunion.utils.ReportRequestHelper

class HBTTSplashAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, private val splashAd: TTSplashAd) : HBSplashAd(adPlacement, adInfo,loadedTime) {
    private companion object {
        const val TAG = "HBTTSplashAd"
    }


    override fun show(container: ViewGroup, listener: HBSplashAdListener) {
        // Clearing first leaves the splash view as the container's only child.
        container.removeAllViews()
        container.addView(splashAd.splashView)
        // A skip and a time-over both end the ad through onAdDismissed, told apart only by
        // DismissedType and the reason string.
        splashAd.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                listener.onAdClicked()

                Log.d(TAG, "$adPlacement onAdClicked")

                ReportRequestHelper.reportAdClicked(adInfo.adPlacementId, adInfo.adId, adInfo.adVendorType, adInfo.adPlacementType)

            }

            override fun onAdShow(view: View, type: Int) {
                listener.onAdViewed()

                Log.d(TAG, "$adPlacement onAdShow")

                HBTTAdHelper.setLastShowAdTime(adPlacement)

                ReportRequestHelper.reportAdViewed(adInfo.adPlacementId, adInfo.adId, adInfo.adVendorType, adInfo.adPlacementType)

            }

            override fun onAdSkip() {
                listener.onAdDismissed(HBSplashAdListener.DismissedType.SKIP, "onAdSkip")

                Log.d(TAG, "$adPlacement onAdSkip")

            }

            override fun onAdTimeOver() {
                listener.onAdDismissed(HBSplashAdListener.DismissedType.TIME_OVER, "onAdTimeOver")

                Log.d(TAG, "$adPlacement onAdTimeOver")

            }
        })
    }
}
