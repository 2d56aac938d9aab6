/*
 * Produces QQ splash ads without any network request. If HBQQAdHelper reports the SDK as
 * initialised, loadAd hands back an HBQQSplashAd stamped with the current time at once, and the
 * real fetch waits until that ad's show is called.
 */
package com.prinotec.cnadunion.advendor.qq

import android.content.Context
import android.util.Log
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.splash.HBSplashAd

class HBQQSplashAdLoader(context: Context, adPlacement: String, adInfo: AdInfo) : HBBaseAdLoader<HBSplashAd>(
    context, adPlacement, adInfo
) {
    private companion object {
        const val TAG = "HBQQSplashAdLoader"
    }

    override fun loadAd(listener: HBAdLoadListener<HBSplashAd>, adParams: HBAdParams?) {
        // Without initialisation the listener gets onFailed and no ad object is built.
        if (!HBQQAdHelper.inited) {
            Log.d(TAG, "$adPlacement not init")
            listener.onFailed("$adPlacement not init")
            return
        }

        val splashAd = HBQQSplashAd(adPlacement, adInfo, System.currentTimeMillis(), context)
        listener.onSucceed(splashAd)
        Log.d(TAG, "$adPlacement load ad")
    }
}
