/*
 * Loads OneWay rewarded video ads and hands each one that becomes ready to the caller as an
 * HBOneWayRewardVideoAd. Each request parks its load listener in a map keyed by ad id, and the SDK
 * callbacks answer it by removing it, so each listener is answered at most once. One OWRewardedAd
 * is kept per ad id. Later loads for that id reuse it, and its events still go to the callback
 * object built on the first load, with that load's context and placement. The entry is dropped
 * when the ad closes, so the next load builds a fresh instance.
 */
package com.prinotec.cnadunion.advendor.oneway

import android.app.Activity
import android.content.Context
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd

import java.lang.ref.WeakReference

import mobi.oneway.export.Ad.OWRewardedAd
import mobi.oneway.export.AdListener.OWRewardedAdListener
import mobi.oneway.export.enums.OnewayAdCloseType
import mobi.oneway.export.enums.OnewaySdkError

class HBOneWayRewardVideoAdLoader(context: Context, adPlacement: String, adInfo: AdInfo): HBBaseAdLoader<HBRewardVideoAd>(context, adPlacement, adInfo) {
    companion object {
        const val TAG = "HBOneWayRewardVideoAdLoader"
        /**
         * Shared by every loader instance and keyed by adInfo.adId, so there is at most one
         * OWRewardedAd and one pending load listener per ad id. A load listener is removed when it
         * is answered, and an OWRewardedAd when its ad closes.
         */
        val owRewardedAds = mutableMapOf<String, OWRewardedAd>()
        val loadListeners = mutableMapOf<String, HBAdLoadListener<HBRewardVideoAd>>()
    }

    override fun loadAd(listener: HBAdLoadListener<HBRewardVideoAd>, adParams: HBAdParams?) {
        Log.d(TAG, "$adPlacement start loading ad")
        // The listener is stored before the checks so every path answers through the same
        // remove-then-call, which also clears the entry. Only the latest listener for an ad id can
        // be answered.
        loadListeners[adInfo.adId] = listener
        if (HBOneWayAdHelper.inited.not()) {
            Log.d(TAG, "$adPlacement not init")
            loadListeners.remove(adInfo.adId)?.onFailed("$adPlacement not init")
            return
        }
        if (context !is Activity) {
            Log.d(TAG, "$adPlacement context !is Activity")
            loadListeners.remove(adInfo.adId)?.onFailed("$adPlacement context !is Activity")
            return
        }
        // Reusing the instance keeps its original callback object, so onAdReady replaces that
        // object's videoAD rather than creating a new callback.
        if (owRewardedAds.containsKey(adInfo.adId)) {
            owRewardedAds[adInfo.adId]?.loadAd()
        } else {
            owRewardedAds[adInfo.adId] = OWRewardedAd(context, adInfo.adId, object: OWRewardedAdListener {
                // Holds the ad handed out most recently by this callback object. Show, click and
                // close events that arrive before the first onAdReady are dropped by the safe
                // calls.
                private var videoAD: HBOneWayRewardVideoAd? = null
                override fun onAdShow(tag: String?) {
                    Log.d(TAG, "$this $adPlacement onAdShow")
                    videoAD?.onAdViewed()
                }

                // Completion is reported before reward verification, and both only for a video
                // watched to its end.
                override fun onAdFinish(tag: String?, type: OnewayAdCloseType?, sessionId: String?) {
                    Log.d(TAG, "$this $adPlacement onAdFinish")
                    // Closes that are not COMPLETED, such as a skipped video, give no completion
                    // and no reward.
                    if (type != OnewayAdCloseType.COMPLETED) return
                    videoAD?.onVideoComplete()
                    videoAD?.onRewardVerify()
                }

                override fun onSdkError(
                    error: OnewaySdkError?,
                    msg: String?
                ) {
                    // The error goes to a pending load listener and also to any ad already handed out.
                    Log.e(TAG, "$this $adPlacement OneWay onSdkError onewaySdkError:${error?.name}, string:${msg}")
                    loadListeners.remove(adInfo.adId)?.onFailed("$this $adPlacement OneWay onSdkError onewaySdkError:${error?.name}, string:${msg}")
                    videoAD?.onAdFailed("$this $adPlacement OneWay onSdkError onewaySdkError:${error?.name}, string:${msg}")
                }

                override fun onAdReady() {
                    Log.d(TAG, "$this $adPlacement onAdReady")
                    // Even after the SDK signals ready, the instance must be in the map and report
                    // isReady. Otherwise the caller gets a failure and no ad is built.
                    if (owRewardedAds[adInfo.adId] == null || owRewardedAds[adInfo.adId]?.isReady != true) {
                        loadListeners.remove(adInfo.adId)?.onFailed("$this $adPlacement owRewardedAd == null || owRewardedAd?.isReady != true")
                        return
                    }
                    videoAD = HBOneWayRewardVideoAd(
                        adPlacement = adPlacement,
                        adInfo = adInfo,
                        loadedTime = System.currentTimeMillis(),
                        owRewardedAd = owRewardedAds[adInfo.adId]!!,
                        attachedActivityRef = WeakReference(context)
                    )
                    Log.d(TAG, "$videoAD $adPlacement onAdReady")
                    // remove returns null once the listener has been answered, so a repeated
                    // onAdReady still rebuilds videoAD but hands nothing to the caller.
                    loadListeners.remove(adInfo.adId)?.onSucceed(videoAD!!)
                }

                override fun onAdClose(tag: String?, closeType: OnewayAdCloseType?) {
                    Log.d(TAG, "$this $adPlacement onAdClose")
                    // Released before the close is passed on, so a load started from it builds anew.
                    owRewardedAds.remove(adInfo.adId)
                    videoAD?.onAdClose()
                }

                override fun onAdClick(tag: String?) {
                    Log.d(TAG, "$this $adPlacement onAdClick")
                    videoAD?.onAdClicked()
                }
            })
            owRewardedAds[adInfo.adId]?.loadAd()
        }
    }
}
