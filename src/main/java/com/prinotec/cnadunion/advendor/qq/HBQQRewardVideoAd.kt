/*
 * Wraps a loaded QQ RewardVideoAD as an HBRewardVideoAd and also implements
 * HBRewardVideoAdListener, so the loader's SDK callbacks call these methods directly. Each
 * callback logs and forwards to the listener given to show(). Viewing and clicking also send
 * reports through ReportRequestHelper, and viewing stamps the placement's last show time in
 * HBQQAdHelper.
 */
package com.prinotec.cnadunion.advendor.qq

import android.app.Activity
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdListener
import com.prinotec.cnadunion.utils.ReportRequestHelper
import com.qq.e.ads.rewardvideo.RewardVideoAD

import java.lang.ref.WeakReference

class HBQQRewardVideoAd(
    adPlacement: String,
    adInfo: AdInfo,
    loadedTime: Long,
    val videoAd: RewardVideoAD,
    attachedActivityRef: WeakReference<Activity>
): HBRewardVideoAd(adPlacement, adInfo, loadedTime, attachedActivityRef), HBRewardVideoAdListener {
    private companion object {
        const val TAG = "HBQQRewardVideoAd"
    }

    /**
     * Null until show() passes its activity check, so callbacks before that only log and report.
     */
    var listener: HBRewardVideoAdListener? = null
    override fun show(listener: HBRewardVideoAdListener, activity: Activity) {
        // Once the weak reference is cleared, attachedActivity is null. Every activity then fails
        // this check and the ad cannot be shown.
        if (activity != attachedActivity) {
            listener.onAdFailed("$TAG $adPlacement activity !== attachedActivity")
            Log.d(TAG, "$adPlacement activity !== attachedActivity")
            return
        }
        this.listener = listener
        videoAd.showAD()
    }

    override val attachedActivity: Activity?
        get() = attachedActivityRef?.get()

    /**
     * True because show() accepts only the activity the ad was loaded with.
     */
    override fun needAttachedActivity(): Boolean {
        return true
    }

    override fun onAdClicked() {
        listener?.onAdClicked()
        Log.d(TAG, "$adPlacement onAdClicked")
        ReportRequestHelper.reportAdClicked(adInfo.adPlacementId, adInfo.adId, adInfo.adVendorType, adInfo.adPlacementType)
    }

    override fun onAdClose() {
        listener?.onAdClose()
        Log.d(TAG, "$adPlacement onAdClose")
    }

    override fun onAdFailed(message: String) {
        listener?.onAdFailed(message)
        Log.d(TAG, "$adPlacement onAdFailed message:$message")
    }

    override fun onAdViewed() {
        listener?.onAdViewed()
        Log.d(TAG, "$adPlacement onAdViewed")
        // The show time is recorded per placement before the viewed report goes out.
        HBQQAdHelper.setLastShowAdTime(adPlacement)
        ReportRequestHelper.reportAdViewed(adInfo.adPlacementId, adInfo.adId, adInfo.adVendorType, adInfo.adPlacementType)
    }

    override fun onRewardVerify() {
        listener?.onRewardVerify()
        Log.d(TAG, "$adPlacement onRewardVerify")
    }

    override fun onVideoComplete() {
        listener?.onVideoComplete()
        Log.d(TAG, "$adPlacement onVideoComplete")
    }

}
