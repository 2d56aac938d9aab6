/*
 * Loads an interstitial ad through the QQ SDK's UnifiedInterstitialAD and hands it to an
 * HBAdLoadListener, wrapped as an HBQQInterstitialAd. A request starts only when the SDK helper
 * reports init and the context is an Activity; otherwise the listener fails at once. The anonymous
 * SDK listener owns the wrapper for its request. onADReceive creates the wrapper and passes it to
 * onSucceed, and the later opened, clicked and closed callbacks forward to it. Callbacks that
 * arrive before onADReceive find no wrapper and are only logged.
 */
package com.prinotec.cnadunion.advendor.qq

import android.app.Activity
import android.content.Context
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.comm.util.AdError

import java.lang.ref.WeakReference

class HBQQInterstitialAdLoader(
    context: Context,
    adPlacement: String,
    adInfo: AdInfo
): HBBaseAdLoader<HBInterstitialAd>(context, adPlacement, adInfo) {
    private companion object {
        const val TAG = "HBQQInterAdLoader"
    }

    /**
     * Replaced on every loadAd call. Each SDK listener keeps the object of its own request, so a
     * later call does not change what an earlier request hands out.
     */
    var unifiedInterstitialAD: UnifiedInterstitialAD? = null
    /**
     * The two early exits call onFailed right away. Otherwise the result comes later from the SDK
     * callbacks, onADReceive or onNoAD.
     */
    override fun loadAd(listener: HBAdLoadListener<HBInterstitialAd>, adParams: HBAdParams?) {
        Log.d(TAG, "$adPlacement start loading ad")
        if (!HBQQAdHelper.inited) {
            Log.d(TAG, "$adPlacement not init")
            listener.onFailed("$adPlacement not init")
            return
        }
        // The SDK object is built with this Activity. The wrapper keeps the activity only through
        // a WeakReference, so a held ad does not keep the activity reachable.
        if (context is Activity) {
            // Local to this call, so each listener wraps the object of its own request. It is set
            // inside apply below, before loadAD is called.
            var requestAD: UnifiedInterstitialAD? = null
            unifiedInterstitialAD = UnifiedInterstitialAD(context, adInfo.adId, object : UnifiedInterstitialADListener {
                // Stays null until onADReceive. Until then the opened, clicked and closed
                // callbacks reach nothing through ?. and only log.
                var interstitialAd: HBQQInterstitialAd? = null
                override fun onADExposure() {
                    Log.d(TAG, "$adPlacement onADExposure")
                }

                override fun onADReceive() {
                    Log.d(TAG, "$adPlacement onADReceive")
                    // Guards the !! below. The wrapper takes the object of this request.
                    if (requestAD == null) {
                        listener.onFailed("$adPlacement unifiedInterstitialAD == null")
                        return
                    } else {
                        interstitialAd = HBQQInterstitialAd(
                            adPlacement,
                            adInfo,
                            System.currentTimeMillis(),
                            requestAD!!,
                            WeakReference(context)
                        )
                        listener.onSucceed(interstitialAd!!)
                    }
                }

                override fun onVideoCached() {
                    Log.d(TAG, "$adPlacement onVideoCached")
                }

                // Tells only the load listener. Nothing reaches an already delivered wrapper here.
                override fun onNoAD(adError: AdError?) {
                    Log.d(TAG, "$adPlacement onNoAD, errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}")
                    listener.onFailed("HBQQInterAdLoader onNoAD, errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}")
                }

                override fun onADOpened() {
                    Log.d(TAG, "$adPlacement onADOpened")
                    // The wrapper's onAdViewed runs on opening. onADExposure is only logged.
                    interstitialAd?.onAdViewed()
                }

                override fun onADClicked() {
                    Log.d(TAG, "$adPlacement onADClicked")
                    interstitialAd?.onAdClicked()
                }

                override fun onADLeftApplication() {
                    Log.d(TAG, "$adPlacement onADLeftApplication")

                }

                override fun onADClosed() {
                    Log.d(TAG, "$adPlacement onADClosed")
                    interstitialAd?.onAdClosed()
                }
            }).apply {
                requestAD = this
                setVideoOption(VideoOption.Builder()
                    .setAutoPlayPolicy(1)
                    .setAutoPlayMuted(true)
                    .setDetailPageMuted(false)
                    .build())
            }
            // These settings go through the field onto the new object before loadAD starts the
            // request.
            unifiedInterstitialAD?.setMinVideoDuration(0)
            unifiedInterstitialAD?.setMaxVideoDuration(60)
            unifiedInterstitialAD?.setVideoPlayPolicy(1)
            unifiedInterstitialAD?.loadAD()
            return
        } else {
            Log.d(TAG, "$adPlacement context !is Activity")
            listener.onFailed("$adPlacement context !is Activity")
        }
    }
}
