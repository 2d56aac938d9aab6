/*
 * Shows one full-screen ad for a breakthrough step and reports the result through two caller
 * callbacks. The ad type set in the step picks the first format, and the other format is the
 * fallback. Each format's helper loads an ad, keeps it in a shared field, shows it, and logs every
 * lifecycle event to analytics. Completion or failure reaches the caller only through the passed
 * lambdas. destroy() releases whatever ads are still held.
 */
package com.ixvorix.waterduo.modules.home

import android.app.Activity
import android.util.Log
import android.widget.Toast
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdListener
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdManager
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdListener
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.ixvorix.waterduo.Constants

object BreakthroughAdHelper {

    private const val TAG = "BreakthroughAdHelper"
    /**
     * Holds the most recently loaded reward video so it can be released when it is replaced or
     * when destroy runs.
     */
    private var rewardVideoAd: HBRewardVideoAd? = null
    /**
     * Same role for the interstitial, which is kept separate so both formats can be held at once
     * during a fallback.
     */
    private var interstitialAd: HBInterstitialAd? = null
    /**
     * The format whose typeId matches adType is tried first, and the other is tried only if the
     * first fails. For example, with REWARD_VIDEO, if the reward load fails the interstitial is
     * tried, and only its failure reaches failedListener.
     */
    fun showAd(
        breakthroughInfo: BreakthroughInfo,
        activity: Activity,
        completedListener: () -> Unit,
        failedListener: () -> Unit
    ) {
        // Loading is asynchronous, so this toast is the only immediate feedback.
        Toast.makeText(activity, "加载中，请稍等", Toast.LENGTH_SHORT).show()
        // There is no else branch, so an adType matching neither typeId shows only the toast and
        // invokes neither callback.
        when (breakthroughInfo.adType) {
            AdPlacementType.INTERSTITIAL.typeId -> {
                showLibraryInterstitialAd("interstitial", activity, completedListener) {
                       // This lambda is the interstitial's failure callback. The reward video's
                       // own failure goes straight to the caller, so at most two ads are
                       // attempted.
                       showLibraryRewardVideoAd(Constants.adPlacementRewardVideo, activity, completedListener, failedListener)
                }
            }

            AdPlacementType.REWARD_VIDEO.typeId -> {
                showLibraryRewardVideoAd(Constants.adPlacementRewardVideo, activity, completedListener){
                  // Mirror of the interstitial branch. The interstitial placement here is a
                  // literal, while the reward placement comes from Constants.
                  showLibraryInterstitialAd("interstitial", activity, completedListener, failedListener)
                }
            }
        }
    }

    /**
     * Releasing before nulling lets a later show start from empty fields.
     */
    fun destroy() {
        rewardVideoAd?.release()
        rewardVideoAd = null
        interstitialAd?.release()
        interstitialAd = null
    }

    /**
     * Logs the load, then shows the ad as soon as it loads. It reports completion on reward
     * verification and failure on either a load or a show error.
     */
    fun showLibraryRewardVideoAd(
        adPlacement: String,
        activity: Activity,
        completedListener: () -> Unit,
        failedListener: () -> Unit
    ) {
        HBAnalytics.logEvent(activity, "ad", adPlacement, "load")
        HBRewardVideoAdManager.loadAd(activity, adPlacement, object : HBAdLoadListener<HBRewardVideoAd> {
            override fun onSucceed(ad: HBRewardVideoAd) {
                Log.d(TAG, "RewardVideo onAdLoad")
                // Any earlier reward ad is released before the field is overwritten, so only one
                // reward ad is held.
                rewardVideoAd?.release()
                rewardVideoAd = ad
                rewardVideoAd?.show(object : HBRewardVideoAdListener {
                    override fun onAdViewed() {
                        Log.d(TAG, "RewardVideo onAdViewed")
                        // Each event is logged twice: once under a vendor-specific name and once
                        // under the generic "ad" name.
                        HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "viewed")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "viewed")
                        // The preload uses the constant reward placement, not adPlacement.
                        HBRewardVideoAdManager.preloadAd(activity, Constants.adPlacementRewardVideo)
                    }

                    override fun onAdClicked() {
                        Log.d(TAG, "RewardVideo onAdClicked")
                        HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "clicked")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "clicked")
                    }

                    override fun onVideoComplete() {
                        Log.d(TAG, "RewardVideo onVideoComplete")
                        HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "completed")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "completed")
                    }

                    override fun onRewardVerify() {
                        Log.d(TAG, "RewardVideo onRewardVerify")
                        HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "reward_verify")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "reward_verify")
                        // This is the only success signal for reward video. onAdClose only logs,
                        // so closing without verification invokes neither callback.
                        completedListener.invoke()
                    }

                    override fun onAdClose() {
                        Log.d(TAG, "RewardVideo onAdClose")
                        HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "closed")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "closed")
                    }

                    override fun onAdFailed(message: String) {
                        Log.d(TAG, "RewardVideo onAdFailed message:" + message)
                        HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "error")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "error")
                        // A failure while showing reaches the same failedListener as a load
                        // failure.
                        failedListener.invoke()
                    }
                }, activity)
            }

            // No ad exists here, so only the generic event is logged.
            override fun onFailed(message: String) {
                Log.d(TAG, "RewardVideo onFailed message:" + message)
                HBAnalytics.logEvent(activity, "ad", adPlacement, "error")
                failedListener.invoke()
            }
        })
    }

    /**
     * Same load-store-show flow as the reward video, but completion is reported when the ad
     * closes.
     */
    fun showLibraryInterstitialAd(
        adPlacement: String,
        activity: Activity,
        completedListener: () -> Unit,
        failedListener: () -> Unit
    ) {
        HBAnalytics.logEvent(activity, "ad", adPlacement, "load")
        HBInterstitialAdManager.loadAd(activity, adPlacement, object : HBAdLoadListener<HBInterstitialAd> {
            override fun onSucceed(ad: HBInterstitialAd) {
                // The previous interstitial is released before the new one is kept.
                interstitialAd?.release()
                interstitialAd = ad
                interstitialAd?.show(object : HBInterstitialAdListener {
                    override fun onAdViewed() {
                        Log.d(TAG, "onAdViewed")
                        HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "viewed")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "viewed")
                        // Unlike the reward video, the preload reuses the placement that was just
                        // shown.
                        HBInterstitialAdManager.preloadAd(activity, adPlacement)
                    }

                    override fun onAdClicked() {
                        Log.d(TAG, "onAdClicked")
                        HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "clicked")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "clicked")
                    }

                    override fun onAdClosed() {
                        Log.d(TAG, "onAdClosed")
                        HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "closed")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "closed")
                        // Closing counts as completion for interstitials.
                        completedListener.invoke()
                    }

                    override fun onAdFailed(message: String) {
                        Log.d(TAG, "ad show onFailed message: $message")
                        HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", adPlacement, "failed")
                        // Interstitial errors are logged as "failed", not "error", so both labels
                        // have to be queried in analytics.
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "failed")
                        failedListener.invoke()
                    }
                }, activity)
            }

            override fun onFailed(message: String) {
                Log.d(TAG, "loadAd onFailed adPlacement: $adPlacement, message: $message")
                // A load failure still queues a preload for this placement, so a later attempt may
                // find an ad ready.
                HBInterstitialAdManager.preloadAd(activity, adPlacement)
                HBAnalytics.logEvent(activity, "ad", adPlacement, "failed")
                failedListener.invoke()
            }
        })
    }
}
