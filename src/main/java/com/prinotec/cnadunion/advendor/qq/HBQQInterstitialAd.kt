/*
 * Wraps a loaded QQ unified interstitial ad, shows it for the caller's activity and forwards its
 * events to a caller listener. show starts the ad and a 3-second timer on the handler. onAdViewed
 * or onAdFailed cancel that timer; if neither comes first, the timer reports a timeout failure and
 * releases the ad. release clears pending timers, destroys the SDK ad and drops the listener.
 */
package com.prinotec.cnadunion.advendor.qq

import android.app.Activity
import android.os.Handler
import android.util.Log
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdListener
import com.prinotec.cnadunion.utils.ReportRequestHelper
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import java.lang.ref.WeakReference

class HBQQInterstitialAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, val interstitialAd: UnifiedInterstitialAD, val attachedActivityRef: WeakReference<Activity>): HBInterstitialAd(adPlacement, adInfo, loadedTime), HBInterstitialAdListener {

    companion object {
        const val TAG = "HBTTInterstitialAd"
    }

    var listener: HBInterstitialAdListener? = null
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * this object, and the timeout runs on that thread.
     */
    val handler = Handler()

    override val attachedActivity: Activity?
        get() = attachedActivityRef.get()

    override fun needAttachedActivity(): Boolean {
        return true
    }

    override fun onAdClicked() {
        listener?.onAdClicked()
        Log.d(TAG, "$adPlacement onAdClicked")
        ReportRequestHelper.reportAdClicked(
            adInfo.adPlacementId, adInfo.adId,
            adInfo.adVendorType, adInfo.adPlacementType
        )
    }

    override fun onAdClosed() {
        listener?.onAdClosed()
        Log.d(TAG, "$adPlacement onAdClosed")
    }

    override fun onAdFailed(message: String) {
        // Cancels the pending timeout so it cannot report a second failure after this one.
        handler.removeCallbacksAndMessages(null)
        listener?.onAdFailed(message)
        Log.d(TAG, "$adPlacement onAdFailed message:$message")
    }

    override fun onAdViewed() {
        // A view arriving within 3 seconds cancels the timeout, so the ad stays alive.
        handler.removeCallbacksAndMessages(null)
        listener?.onAdViewed()
        HBQQAdHelper.setLastShowAdTime(adPlacement)
        Log.d(TAG, "$adPlacement onAdViewed")
        ReportRequestHelper.reportAdViewed(
            adInfo.adPlacementId, adInfo.adId,
            adInfo.adVendorType, adInfo.adPlacementType
        )
    }

    override fun release() {
        handler.removeCallbacksAndMessages(null)
        interstitialAd.destroy()
        listener = null
    }

    override fun show(listener: HBInterstitialAdListener, activity: Activity) {
        Log.d(TAG, "$adPlacement try to show")
        // This compares by reference against the weakly held activity. The rejection goes to the
        // passed listener, and no timer is started.
        if (activity !== attachedActivity) {
            listener.onAdFailed("HBTTInterstitialAd $adPlacement activity !== attachedActivity")
            Log.d(TAG, "$adPlacement activity !== attachedActivity")
            return
        }
        this.listener = listener
        interstitialAd.show()
        // Treat the ad as failed if it hasn't been viewed or failed within 3 seconds
        handler.postDelayed(object: Runnable {
            override fun run() {
                this@HBQQInterstitialAd.listener?.onAdFailed("$adPlacement, Ad Render Timeout")
                // Clearing the listener makes the timeout failure the last event the caller
                // receives. release then cancels remaining callbacks and destroys the ad.
                this@HBQQInterstitialAd.listener = null
                release()
            }
        }, 3000)
    }
}
