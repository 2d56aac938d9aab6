/*
 * Requests one interstitial express ad from the SDK and hands it to the caller wrapped as an
 * HBTTInterstitialAd. loadAd sizes the slot from the screen width, builds an AdSlot with the ad id
 * and device id, then loads through an ad native created by HBTTAdHelper. An SDK error, an empty
 * or null result, or a missing ad native each end in onFailed; otherwise the first ad goes to
 * onSucceed.
 */
package com.prinotec.cnadunion.advendor.tt

import android.content.Context
import android.util.Log

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd
import com.prinotec.cnadunion.utils.DisplayUtil
import com.prinotec.cnadunion.utils.RequestManager

class HBTTInterstitialAdLoader(context: Context, adPlacement: String, adInfo: AdInfo)
    : HBBaseAdLoader<HBInterstitialAd>(context, adPlacement, adInfo) {

    private companion object {
        const val TAG = "HBTTInterAdLoader"
    }

    override fun loadAd(listener: HBAdLoadListener<HBInterstitialAd>, adParams: HBAdParams?) {
        Log.d(TAG, "$adPlacement start loading ad")
        // The size comes from the screen, and adParams is ignored; for example a screenWidth of
        // 1080 gives an accepted size of 1080 by 1620, a fixed 2:3 ratio.
        val adWidth = DisplayUtil.screenWidth(context).toFloat()
        val adHeight = 1.5F * adWidth
        val adSlot = AdSlot.Builder().setCodeId(adInfo.adId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setOrientation(TTAdConstant.VERTICAL)
            .setUserID(RequestManager.deviceId)
            .setExpressViewAcceptedSize(adWidth, adHeight)
            .build()
        // A null ad native skips the load, and the elvis at the end reports "not init".
        HBTTAdHelper.createAdNative(context)?.loadInteractionExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                listener.onFailed("${TAG} load failed code:$code, message:$message")
                Log.e(TAG, "${adPlacement} load failed code:$code, message:$message")
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                // isNullOrEmpty covers both a null list and an empty one in one check.
                if (ads.isNullOrEmpty()) {
                    listener.onFailed("${TAG} load ads.isNullOrEmpty()")
                    Log.e(TAG, "${adPlacement} ads.isNullOrEmpty()")
                    return
                }
                // Only the first ad is used, stamped with the time the result arrived.
                listener.onSucceed(HBTTInterstitialAd(adPlacement, adInfo, System.currentTimeMillis(), ads.first()))
                Log.d(TAG, "${adPlacement} load succeed")
            }
        }) ?: listener.onFailed("$TAG not init")
    }
}
