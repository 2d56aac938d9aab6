/*
 * Provides a QQ banner ad that fetches its content only when shown. show builds a
 * UnifiedBannerView for the ad id, puts it in the container as the only child and starts the load.
 * The view's callbacks go to the caller's listener, and an exposure also stores the show time
 * through HBQQAdHelper and reports the view. release destroys the view and clears the reference.
 */
package com.prinotec.cnadunion.advendor.qq

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.banner.HBBannerAd
import com.prinotec.cnadunion.adtype.banner.HBBannerAdListener
import com.prinotec.cnadunion.utils.ReportRequestHelper
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.util.AdError

class HBQQBannerAd(adPlacement: String, loadedTime: Long, adInfo: AdInfo) : HBBannerAd(adPlacement, adInfo, loadedTime) {
    companion object {
        const val TAG = "HBQQBannerAd"
    }

    var bannerView: UnifiedBannerView? = null

    @Suppress("SameParameterValue")
    private fun dp2Px(context: Context, dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }

    override fun release() {
        bannerView?.destroy()
        bannerView = null
    }

    override fun show(container: ViewGroup, listener: HBBannerAdListener, activity: Activity?) {
        // Without an activity nothing is built, and the listener is never called.
        val hostActivity = activity ?: return
        bannerView = UnifiedBannerView(
            hostActivity, adInfo.adId, object: UnifiedBannerADListener {
                override fun onNoAD(error: AdError?) {
                    Log.d(TAG, "$adPlacement onNoAD errorCode:${error?.errorCode}, errorMsg:${error?.errorMsg}")
                    listener.onAdFailed("${TAG} onNoAD, errorCode:${error?.errorCode}, errorMsg:${error?.errorMsg}")
                }

                // Receipt is only logged; the caller hears of the ad only at exposure.
                override fun onADReceive() {
                    Log.d(TAG, "$adPlacement onADReceive")
                }

                override fun onADExposure() {
                    Log.d(TAG, "$adPlacement onADExposure")
                    // The caller is notified first, then the show time and the view report follow.
                    listener.onAdViewed()
                    HBQQAdHelper.setLastShowAdTime(adPlacement)
                    ReportRequestHelper.reportAdViewed(adInfo.adPlacementId, adInfo.adId, adInfo.adVendorType, adInfo.adPlacementType)
                }

                override fun onADClosed() {
                    Log.d(TAG, "$adPlacement onADClosed")
                    listener.onAdClosed()
                }

                override fun onADClicked() {
                    Log.d(TAG, "$adPlacement onADClicked")
                    listener.onAdClicked()
                    ReportRequestHelper.reportAdClicked(adInfo.adPlacementId, adInfo.adId, adInfo.adVendorType, adInfo.adPlacementType)
                }

                override fun onADLeftApplication() {
                    Log.d(TAG, "$adPlacement onADLeftApplication")
                }

                override fun onADOpenOverlay() {
                    Log.d(TAG, "$adPlacement onADOpenOverlay")
                }

                override fun onADCloseOverlay() {
                    Log.d(TAG, "$adPlacement onADCloseOverlay")
                }
            })
        // Clearing first leaves this banner as the only child of the container.
        container.removeAllViews()
        container.addView(bannerView)
        // Loading starts after the view is attached; a load failure reaches the caller through
        // onNoAD.
        bannerView?.loadAD()
    }
}
