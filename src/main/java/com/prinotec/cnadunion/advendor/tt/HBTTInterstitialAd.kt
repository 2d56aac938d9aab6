/*
 * Shows a loaded TTNativeExpressAd as an interstitial. show sets an interaction listener, calls
 * render and arms a 3000 ms timeout on a Handler. A successful render cancels the timeout and
 * opens the interstitial over the given activity; a failed render, a show and release also cancel
 * it. If no render result arrives in time, the listener is cleared, the caller gets onAdFailed and
 * the ad is released. Shows and clicks go to the HBInterstitialAdListener and are reported, and a
 * show records the placement's last show time.
 */
package com.prinotec.cnadunion.advendor.tt

import android.app.Activity
import android.os.Handler
import android.util.Log
import android.view.View

import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdListener
import com.prinotec.cnadunion.utils.ReportRequestHelper

class HBTTInterstitialAd(
    adPlacement: String,
    adInfo: AdInfo,
    loadedTime: Long,
    internal val interstitialAd: TTNativeExpressAd
) : HBInterstitialAd(adPlacement, adInfo, loadedTime) {

    private companion object {
        const val TAG = "HBTTInterstitialAd"
    }

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so that thread must
     * have one and the timeout runs on it.
     */
    internal val handler = Handler()

    /**
     * Removing all queued callbacks first cancels a pending render timeout before the ad is
     * destroyed.
     */
    override fun release() {
        handler.removeCallbacksAndMessages(null)
        interstitialAd.setExpressInteractionListener(null)
        interstitialAd.destroy()
    }

    override fun show(listener: HBInterstitialAdListener, activity: Activity) {
        Log.d(TAG, "$adPlacement try to show")
        interstitialAd.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                Log.d(TAG, "$adPlacement onAdClicked")
                listener.onAdClicked()
                ReportRequestHelper.reportAdClicked(adInfo.adPlacementId, adInfo.adId,
                    adInfo.adVendorType, adInfo.adPlacementType)
            }

            override fun onAdDismiss() {
                Log.d(TAG, "$adPlacement onAdDismiss")
                listener.onAdClosed()
            }

            override fun onAdShow(view: View, type: Int) {
                Log.d(TAG, "$adPlacement onAdShow")
                // Cancels the timeout again; removeCallbacksAndMessages(null) does nothing when
                // nothing is queued.
                handler.removeCallbacksAndMessages(null)
                listener.onAdViewed()
                HBTTAdHelper.setLastShowAdTime(adPlacement)
                ReportRequestHelper.reportAdViewed(adInfo.adPlacementId, adInfo.adId,
                    adInfo.adVendorType, adInfo.adPlacementType)
            }

            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                Log.d(TAG, "$adPlacement onRenderFail")
                // The timeout is cancelled before reporting, so the caller gets one onAdFailed for
                // this failure, not a second one from the timeout.
                handler.removeCallbacksAndMessages(null)
                listener.onAdFailed("$adPlacement, msg:$msg, code:$code")
            }

            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                Log.d(TAG, "$adPlacement onRenderSuccess")
                handler.removeCallbacksAndMessages(null)
                // The interstitial is shown only after a successful render, over the activity
                // passed to show.
                interstitialAd.showInteractionExpressAd(activity)
            }
        })
        interstitialAd.render()
        // Give up if rendering does not finish in time
        handler.postDelayed(object : Runnable {
            override fun run() {
                // The listener is detached before reporting the timeout, and release then detaches
                // it again and destroys the ad.
                interstitialAd.setExpressInteractionListener(null)
                listener.onAdFailed("$adPlacement, Ad Render Timeout")
                release()
            }

        }, 3000)
    }
}
