/*
 * Requests a rewarded video from the SDK for one placement and passes the result to an
 * HBAdLoadListener. loadAd builds an AdSlot from adInfo.adId, deep-link support, the screen width,
 * the height without the navigation bar, a vertical orientation, the device id and a fixed reward.
 * It then gets an ad-native client from HBTTAdHelper and registers a callback. A loaded
 * TTRewardVideoAd is wrapped in an HBTTRewardVideoAd stamped with the current time, while an SDK
 * error reaches onFailed with its code and message.
 */
package com.prinotec.cnadunion.advendor.tt

import android.content.Context
import android.util.Log

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.prinotec.cnadunion.utils.DisplayUtil
import com.prinotec.cnadunion.utils.RequestManager

class HBTTRewardVideoAdLoader(context: Context, adPlacement: String, adInfo: AdInfo) : HBBaseAdLoader<HBRewardVideoAd>(context, adPlacement, adInfo) {
    private companion object {
        const val TAG = "HBTTRewardVideoAdLoader"
    }

    override fun loadAd(listener: HBAdLoadListener<HBRewardVideoAd>, adParams: HBAdParams?) {
        Log.d(TAG, "$adPlacement start loading ad")

        // The reward name "coins" and amount 60 are fixed here and go out unchanged with every
        // request this loader makes.
        val adSlot = AdSlot.Builder()
                .setCodeId(adInfo.adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(DisplayUtil.screenWidth(context), DisplayUtil.screenWithOutNavigationBarHeight(context))
                .setRewardName("coins")
                .setOrientation(TTAdConstant.VERTICAL)
                .setUserID(RequestManager.deviceId)
                .setRewardAmount(60)
                .build()
        // A null client is treated as not initialised, so no request is made and the listener
        // fails before loadAd returns.
        val adLoader = HBTTAdHelper.createAdNative(context)
        if (adLoader != null) {
            adLoader.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
                override fun onError(code: Int, message: String) {
                    listener.onFailed("HBTTRewardVideoAdLoader $adPlacement load failed code:$code, message:$message")
                    Log.d(TAG, "$adPlacement load failed code:$code, message:$message")
                }

                // Caching only logs, so the listener hears only from onError or
                // onRewardVideoAdLoad.
                override fun onRewardVideoCached() {
                    Log.d(TAG, "$adPlacement video cached")
                }

                override fun onRewardVideoAdLoad(videoAd: TTRewardVideoAd) {
                    // The load time is taken when the SDK delivers the ad, not when loadAd was
                    // called.
                    listener.onSucceed(HBTTRewardVideoAd(adPlacement, adInfo, System.currentTimeMillis(), videoAd))
                    Log.d(TAG, "$adPlacement load succeed")
                }
            })
        } else {
            listener.onFailed("HBTTRewardVideoAdLoader not init")
        }
    }

}
