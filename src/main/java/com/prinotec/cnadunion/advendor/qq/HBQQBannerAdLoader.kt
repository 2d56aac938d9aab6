/*
 * Hands out a banner ad with no network request: it fails only when the QQ SDK is not initialized,
 * and otherwise returns an HBQQBannerAd at once, whose real load happens when it is shown.
 */
package com.prinotec.cnadunion.advendor.qq

import android.content.Context
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.banner.HBBannerAd

class HBQQBannerAdLoader(context: Context, adPlacement: String, adInfo: AdInfo) : HBBaseAdLoader<HBBannerAd>(context, adPlacement, adInfo) {
    companion object {
        const val TAG = "HBQQSplashAdLoader"
    }

    override fun loadAd(listener: HBAdLoadListener<HBBannerAd>, adParams: HBAdParams?) {
        if (HBQQAdHelper.inited.not()) {
            Log.d(TAG, "$adPlacement not init")
            listener.onFailed("$adPlacement not init")
            return
        }
        Log.d(TAG, "$adPlacement load ad")
        // The load time is the moment of this call, since no content has been fetched yet.
        val bannerAd = HBQQBannerAd(adPlacement, System.currentTimeMillis(), adInfo)
        listener.onSucceed(bannerAd)
    }
}
