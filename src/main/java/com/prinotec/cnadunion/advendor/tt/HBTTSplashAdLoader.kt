/*
 * Requests a splash ad from the SDK and reports the outcome to an HBAdLoadListener. loadAd builds
 * an AdSlot from adInfo.adId, deep-link support, a vertical orientation, the screen width, the
 * height without the navigation bar, and the device id. It then asks a client from HBTTAdHelper to
 * load that slot with a timeout of 3500. An SDK error, a timeout and a null ad each call onFailed
 * with a different message. A non-null ad is wrapped in an HBTTSplashAd stamped with the current
 * time.
 */
package com.prinotec.cnadunion.advendor.tt

import android.content.Context
import android.util.Log

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.splash.HBSplashAd
import com.prinotec.cnadunion.utils.DisplayUtil
import com.prinotec.cnadunion.utils.RequestManager

class HBTTSplashAdLoader(context: Context, adPlacement: String, adInfo: AdInfo) : HBBaseAdLoader<HBSplashAd>(context, adPlacement, adInfo) {
    private companion object {
        const val TAG = "HBTTSplashAdLoader"
    }

    override fun loadAd(listener: HBAdLoadListener<HBSplashAd>, adParams: HBAdParams?) {
        Log.d(TAG, "start loading ad")

        val adSlot = AdSlot.Builder()
                .setCodeId(adInfo.adId)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)
                .setImageAcceptedSize(DisplayUtil.screenWidth(context), DisplayUtil.screenWithOutNavigationBarHeight(context))
                .setUserID(RequestManager.deviceId)
                .build()
        // A null client is treated as not initialised, so no request is made and the listener
        // fails before loadAd returns.
        val adLoader = HBTTAdHelper.createAdNative(context)
        if (adLoader != null) {
            // The third argument, 3500, is the load timeout after which the SDK calls onTimeout
            // instead of delivering an ad.
            adLoader.loadSplashAd(adSlot,
                    object : TTAdNative.SplashAdListener {
                        override fun onError(code: Int, message: String) {
                            listener.onFailed("HBTTSplashAdLoader load ad failed code:$code, message:$message")
                            Log.e(TAG, "load ad failed code:$code, message:$message")
                        }

                        // A timeout is reported as a failure like any SDK error, so the caller
                        // sees one onFailed per failed request whatever the cause.
                        override fun onTimeout() {
                            listener.onFailed("HBTTSplashAdLoader load ad time out")
                            Log.e(TAG, "load ad time out")
                        }


                        // The ad parameter is nullable here, unlike the success callbacks in the
                        // other loaders, so a null ad becomes a failure instead of being wrapped.
                        override fun onSplashAdLoad(splashAd: TTSplashAd?) {
                            if (splashAd == null) {
                                listener.onFailed("HBTTSplashAdLoader load ad == null")
                                Log.e(TAG, "load ad == null")
                                return
                            }
                            // The load time is taken when the SDK delivers the ad, not when loadAd
                            // was called.
                            listener.onSucceed(HBTTSplashAd(adPlacement, adInfo, System.currentTimeMillis(), splashAd))
                            Log.d(TAG, "load ad succeed")
                        }
                    }, 3500
            )
        } else {
            listener.onFailed("HBTTSplashAdLoader not init")
        }

    }
}
