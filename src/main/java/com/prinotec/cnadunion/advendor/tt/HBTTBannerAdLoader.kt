/*
 * Requests one TT express banner for the placement and turns the result into an HBTTBannerAd, or
 * reports failure through the listener. The size comes from adParams and the user id from
 * RequestManager.deviceId. The ad is only rendered later, when HBTTBannerAd.show runs.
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
import com.prinotec.cnadunion.adtype.banner.HBBannerAd
import com.prinotec.cnadunion.utils.RequestManager

class HBTTBannerAdLoader(context: Context, adPlacement: String, adInfo: AdInfo) : HBBaseAdLoader<HBBannerAd>(context, adPlacement, adInfo) {
    private companion object {
        const val TAG = "HBTTBannerAdLoader"
    }

    override fun loadAd(listener: HBAdLoadListener<HBBannerAd>, adParams: HBAdParams?) {
        Log.d(TAG, "$adPlacement start loading ad")
        // With null adParams both express view dimensions are sent as 0f.
        val adSlot = AdSlot.Builder()
            .setCodeId(adInfo.adId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setOrientation(TTAdConstant.VERTICAL)
            .setExpressViewAcceptedSize(adParams?.adWidth ?: 0f, adParams?.adHeight ?: 0f)
            .setUserID(RequestManager.deviceId)
            .setImageAcceptedSize(600, 90)
            .build()
        // If createAdNative returns null because the SDK is not initialised, the safe call yields
        // null and the elvis branch reports onFailed; otherwise the call yields Unit and the elvis
        // branch is skipped.
        HBTTAdHelper.createAdNative(context)?.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                listener.onFailed("HBTTBannerAdLoader load failed code:$code, message:$message")
                Log.e(TAG, "$adPlacement load failed code:$code, message:$message")
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                // A successful callback with a null or empty list is treated as a failure.
                if (ads.isNullOrEmpty()) {
                    listener.onFailed("HBTTBannerAdLoader load ads == null || ads.isEmpty()")
                    Log.e(TAG, "$adPlacement load ads == null || ads.isEmpty()")
                    return
                }
                // Only one ad was requested, so only the first is wrapped; its loadedTime is when
                // the SDK delivered it, not when loadAd was called.
                listener.onSucceed(HBTTBannerAd(adPlacement, adInfo, System.currentTimeMillis(), ads.first()))
                Log.d(TAG, "$adPlacement load succeed")
            }

        }) ?: listener.onFailed("HBTTBannerAdLoader not init")
    }
}
