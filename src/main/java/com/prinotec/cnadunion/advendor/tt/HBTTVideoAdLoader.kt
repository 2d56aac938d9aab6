/*
 * Requests a full-screen video ad from the SDK and reports the outcome to an HBAdLoadListener.
 * loadAd builds an AdSlot from adInfo.adId, deep-link support, the screen width, the height
 * without the navigation bar and a vertical orientation. It then asks a client from HBTTAdHelper
 * to load that slot. A loaded ad is wrapped in an HBTTVideoAd stamped with the current time, and
 * an SDK error reaches onFailed with its code and message. No user id or reward is set on this
 * slot.
 */
package com.prinotec.cnadunion.advendor.tt

import android.content.Context
import android.util.Log

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.video.HBVideoAd
import com.prinotec.cnadunion.utils.DisplayUtil

class HBTTVideoAdLoader(context: Context, adPlacement: String, adInfo: AdInfo) : HBBaseAdLoader<HBVideoAd>(context, adPlacement, adInfo) {
    private companion object {
        const val TAG = "HBTTVideoAdLoader"
    }

    override fun loadAd(listener: HBAdLoadListener<HBVideoAd>, adParams: HBAdParams?) {
        Log.d(TAG, "$adPlacement start loading ad")

        val adSlot = AdSlot.Builder()
                .setCodeId(adInfo.adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(DisplayUtil.screenWidth(context), DisplayUtil.screenWithOutNavigationBarHeight(context))
                .setOrientation(TTAdConstant.VERTICAL)
                .build()
        // A null client is treated as not initialised, so no request is made and the listener
        // fails before loadAd returns.
        val adLoader = HBTTAdHelper.createAdNative(context)
        if (adLoader != null) {
            adLoader.loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(code: Int, message: String) {
                    listener.onFailed("HBTTVideoAdLoader $adPlacement load failed code:$code, message:$message")
                    Log.d(TAG, "$adPlacement load failed code:$code, message:$message")
                }

                // Caching only logs, so the listener hears only from onError or
                // onFullScreenVideoAdLoad.
                override fun onFullScreenVideoCached() {
                    Log.d(TAG, "$adPlacement video cached")
                }

                override fun onFullScreenVideoAdLoad(videoAd: TTFullScreenVideoAd) {
                    // The load time is taken when the SDK delivers the ad, not when loadAd was
                    // called.
                    listener.onSucceed(HBTTVideoAd(adPlacement, adInfo, System.currentTimeMillis(), videoAd))
                    Log.d(TAG, "$adPlacement load succeed")
                }
            })
        } else {
            listener.onFailed("HBTTVideoAdLoader not init")
        }
    }

}
