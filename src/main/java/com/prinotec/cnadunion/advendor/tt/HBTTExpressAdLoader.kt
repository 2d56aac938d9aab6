/*
 * Requests one express ad from the SDK for a placement and hands it to the caller wrapped as an
 * HBTTExpressAd. loadAd builds an AdSlot from the AdInfo's ad id, the optional size in HBAdParams
 * and the device id from RequestManager, then asks an ad native created by HBTTAdHelper to load
 * it. Failures reach the listener through onFailed in three cases: an SDK error, an empty or null
 * result, or no ad native; a non-empty result goes to onSucceed.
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
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.utils.RequestManager

class HBTTExpressAdLoader(context: Context, adPlacement: String, adInfo: AdInfo)
    : HBBaseAdLoader<HBExpressAd>(context, adPlacement, adInfo) {

    private companion object {
        const val TAG = "HBTTExpressAdLoader"
    }

    override fun loadAd(listener: HBAdLoadListener<HBExpressAd>, adParams: HBAdParams?) {
        Log.d(TAG, "$adPlacement start loading ad")
        // Missing params default to 0 for both sizes; for example a null adParams gives an
        // accepted express size of 0 by 0.
        val adWidth = adParams?.adWidth ?: 0F
        val adHeight = adParams?.adHeight ?: 0F

        val adSlot = AdSlot.Builder().setCodeId(adInfo.adId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setOrientation(TTAdConstant.VERTICAL)
            .setExpressViewAcceptedSize(adWidth, adHeight)
            .setUserID(RequestManager.deviceId)
            .setImageAcceptedSize((adParams?.adWidth ?: 0).toInt(), 320)
            .build()
        // If createAdNative returns null, the elvis at the end reports "not init" instead of
        // loading.
        HBTTAdHelper.createAdNative(context)?.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                listener.onFailed("HBTTExpressAdLoader load failed code:$code, message:$message")
                Log.e(TAG, "$adPlacement load failed code:$code, message:$message")
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                if (ads == null || ads.isEmpty()) {
                    listener.onFailed("HBTTExpressAdLoader load ads == null || ads.isEmpty()")
                    Log.e(TAG, "$adPlacement load ads == null || ads.isEmpty()")
                    return
                }
                // Only the first ad is wrapped; the load time is stamped when the result arrives,
                // not when the request started.
                listener.onSucceed(HBTTExpressAd(adPlacement, adInfo, System.currentTimeMillis(), ads.first()))
                Log.d(TAG, "$adPlacement load succeed")
            }
        }) ?: listener.onFailed("HBTTExpressAdLoader not init")
    }
}
