/*
 * Adapts a loaded OneWay rewarded ad to the shared reward video ad type. show stores the caller's
 * listener and starts the SDK ad. The class also implements HBRewardVideoAdListener, so each event
 * it receives is forwarded to the stored listener and logged. A view or a click is also reported
 * through ReportRequestHelper, and a view or a failure also stamps the placement's last-show time.
 */
package com.prinotec.cnadunion.advendor.oneway

import android.app.Activity
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdListener
import com.prinotec.cnadunion.utils.ReportRequestHelper

import java.lang.ref.WeakReference

import mobi.oneway.export.Ad.OWRewardedAd

class HBOneWayRewardVideoAd(
    adPlacement: String,
    adInfo: AdInfo,
    loadedTime: Long,
    private val owRewardedAd: OWRewardedAd,
    attachedActivityRef: WeakReference<Activity>
) : HBRewardVideoAd(adPlacement, adInfo, loadedTime, attachedActivityRef), HBRewardVideoAdListener {
    companion object {
        private const val TAG: String = "HBOneWayRewardVideoAd"
    }
    /**
     * Returns false, since show receives its Activity as an argument.
     */
    override fun needAttachedActivity(): Boolean = false

    /**
     * Stays null until show is called. Events that arrive earlier still log, report and stamp
     * times, but reach no listener.
     */
    private var listener: HBRewardVideoAdListener? = null
    override fun release() {

    }

    override fun show(listener: HBRewardVideoAdListener, activity: Activity) {
        this.listener = listener
        owRewardedAd.show(activity)
        Log.d(TAG, "$this $adPlacement owRewardedAd.show(activity)")
    }


    override fun onAdFailed(message: String) {
        listener?.onAdFailed(message)
        Log.d(TAG, "$this $adPlacement onAdFailed message:$message")
        // A failure stamps the last-show time too, just as a view does.
        HBOneWayAdHelper.setLastShowAdTime(adPlacement)
    }

    override fun onAdClicked() {
        listener?.onAdClicked()
        Log.d(TAG, "$this $adPlacement onAdClicked")
        ReportRequestHelper.reportAdClicked(adPlacementId = adInfo.adPlacementId, adId = adInfo.adId, adVendorType = adInfo.adVendorType, adPlacementType = adInfo.adPlacementType)
    }

    override fun onAdViewed() {
        listener?.onAdViewed()
        Log.d(TAG, "$this $adPlacement onAdViewed")
        HBOneWayAdHelper.setLastShowAdTime(adPlacement)
        ReportRequestHelper.reportAdViewed(adPlacementId = adInfo.adPlacementId, adId = adInfo.adId, adVendorType = adInfo.adVendorType, adPlacementType = adInfo.adPlacementType)
    }

    override fun onAdClose() {
        listener?.onAdClose()
        Log.d(TAG, "$this $adPlacement onAdClose")
    }

    override fun onVideoComplete() {
        listener?.onVideoComplete()
        Log.d(TAG, "$this $adPlacement onVideoComplete")
    }

    /**
     * Passes reward verification on with only a log line. Nothing is reported and no time is
     * stamped.
     */
    override fun onRewardVerify() {
        listener?.onRewardVerify()
        Log.d(TAG, "$this $adPlacement onRewardVerify")
    }
}
