/*
 * Wraps the QQ splash SDK for one placement, but nothing is fetched until show is called, which
 * builds a new SplashAD and fetches and shows it in the given container in one step. The SDK
 * callbacks are passed on to HBSplashAdListener and logged under the placement name. Clicks and
 * exposures are also sent to ReportRequestHelper with the ids held in adInfo.
 */
package com.prinotec.cnadunion.advendor.qq

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.splash.HBSplashAd
import com.prinotec.cnadunion.adtype.splash.HBSplashAdListener
import com.prinotec.cnadunion.utils.ReportRequestHelper
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

class HBQQSplashAd(
    adPlacement: String,
    adInfo: AdInfo,
    loadedTime: Long,
    val context: Context,
) : HBSplashAd(adPlacement, adInfo, loadedTime) {
    private companion object {
        const val TAG = "HBQQSplashAd"
    }

    /**
     * Each call creates its own SplashAD and keeps no SDK object on this instance, so calling show
     * twice makes two separate fetches.
     */
    override fun show(container: ViewGroup, listener: HBSplashAdListener) {
        SplashAD(context, adInfo.adId, object : SplashADListener {
            override fun onADClicked() {
                listener.onAdClicked()
                Log.d(TAG, "$adPlacement onADClicked")
                ReportRequestHelper.reportAdClicked(adInfo.adPlacementId, adInfo.adId, adInfo.adVendorType, adInfo.adPlacementType)
            }

            override fun onADDismissed() {
                listener.onAdDismissed(HBSplashAdListener.DismissedType.OTHER, "onADDismissed")
                Log.d(TAG, "$adPlacement onADDismissed")
            }

            // Exposure, not onADPresent, is what passes the placement to
            // HBQQAdHelper.setLastShowAdTime and sends the viewed report; the listener's
            // onAdViewed comes from onADPresent instead.
            override fun onADExposure() {
                Log.d(TAG, "$adPlacement onADExposure")
                HBQQAdHelper.setLastShowAdTime(adPlacement)
                ReportRequestHelper.reportAdViewed(adInfo.adPlacementId, adInfo.adId, adInfo.adVendorType, adInfo.adPlacementType)
            }

            override fun onADLoaded(expireTimestamp: Long) {
                Log.d(TAG, "$adPlacement onADLoaded")
            }

            override fun onADPresent() {
                listener.onAdViewed()
                Log.d(TAG, "$adPlacement onADPresent")
            }

            override fun onADTick(millisUntilFinished: Long) {
                Log.d(TAG, "$adPlacement onADTick millisUntilFinished:$millisUntilFinished")
            }

            // A normal close and a failed fetch both end in onAdDismissed, told apart only by
            // DismissedType OTHER versus ERROR and the message text; a null adError shows as null
            // code and message.
            override fun onNoAD(adError: AdError?) {
                listener.onAdDismissed(HBSplashAdListener.DismissedType.ERROR, "onNoAD errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}")
                Log.d(TAG, "$adPlacement onNoAD errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}")
            }

        }, 3500).fetchAndShowIn(container)
    }

}
