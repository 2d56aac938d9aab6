/*
 * Holds process-wide state for the TT SDK: a one-time init guard, per-placement last-show times
 * kept in the "hb_ad_union" MMKV store, and the factory that picks a loader for each placement
 * type. Loaders depend on init having run first, because createAdNative yields null until then.
 */
package com.prinotec.cnadunion.advendor.tt

import android.content.Context
import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnadunion.R
import com.prinotec.cnadunion.adtype.HBBaseAd
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.utils.reportException
import com.prinotec.cnframework.mmkv.HBMMKV

object HBTTAdHelper {
    const val TAG = "HBTTAdHelper"

    // 已经初始化
    var inited = false

    // 最后一次展示广告的时间的key
    const val MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX = "tt_last_show_ad_placement_time_"

    /**
     * inited turns true only after TTAdSdk.init returns without throwing; on an exception the
     * error is reported and the flag stays false, so a later call tries again.
     */
    fun init(context: Context, appId: String) {
        Log.d(TAG, "init start")
        if (inited) {
            Log.d(TAG, "already init")
            return
        }
        try {
            TTAdSdk.init(
                context, TTAdConfig.Builder()
                    .appId(appId)
                    .appName(context.getString(R.string.app_name))
                    .debug(HBAdConfigManager.debug)
                    .supportMultiProcess(true)
                    .allowShowNotify(true)
                    .directDownloadNetworkType(4, 5, 3, 1)
                    .build()
            )
            Log.d(TAG, "init success appId:$appId")
            inited = true
        } catch (e: Exception) {
            e.reportException()
        }
    }

    // 记录展示广告的时间，默认为当前时间
    fun setLastShowAdTime(adPlacement: String, lastShowAdTime: Long = System.currentTimeMillis()) {
        // The key is the prefix plus the placement name, so placement "home" is stored under
        // tt_last_show_ad_placement_time_home.
        HBMMKV.customized("hb_ad_union").putLong(MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX + adPlacement, lastShowAdTime)
    }

    // 获取最后一次展示广告的时间
    fun getLastShowAdTime(adPlacement: String): Long {
        // A placement that has never been recorded reads as 0.
        return HBMMKV.customized("hb_ad_union").getLong(MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX + adPlacement, 0)
    }

    /**
     * Returning null before init is how loaders detect a missing SDK; the banner loader turns that
     * null into onFailed.
     */
    fun createAdNative(context: Context): TTAdNative? {
        return if (inited) {
            TTAdSdk.getAdManager().createAdNative(context)
        } else null
    }

    fun getAdLoader(adPlacementType: AdPlacementType, context: Context, adPlacement: String, adInfo: AdInfo): HBBaseAdLoader<out HBBaseAd> {
        // The when covers every AdPlacementType without an else branch, so each type maps to
        // exactly one TT loader and a new enum value will not compile until it is added here.
        return when (adPlacementType) {
            AdPlacementType.EXPRESS -> HBTTExpressAdLoader(context, adPlacement, adInfo)
            AdPlacementType.BANNER -> HBTTBannerAdLoader(context, adPlacement, adInfo)
            AdPlacementType.INTERSTITIAL -> HBTTInterstitialAdLoader(context, adPlacement, adInfo)
            AdPlacementType.VIDEO -> HBTTVideoAdLoader(context, adPlacement, adInfo)
            AdPlacementType.SPLASH -> HBTTSplashAdLoader(context, adPlacement, adInfo)
            AdPlacementType.REWARD_VIDEO -> HBTTRewardVideoAdLoader(context, adPlacement, adInfo)
        }
    }
}
