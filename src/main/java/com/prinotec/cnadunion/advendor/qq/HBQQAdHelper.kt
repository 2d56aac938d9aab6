/*
 * Initializes the QQ (GDT) ad SDK once, picks the QQ loader for each placement type, and records
 * when each placement last showed an ad in the MMKV store "hb_ad_union".
 */
package com.prinotec.cnadunion.advendor.qq

import android.content.Context
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.adtype.HBBaseAd
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnframework.mmkv.HBMMKV
import com.qq.e.comm.managers.GDTADManager

object HBQQAdHelper {
    const val TAG = "HBQQAdHelper"
    var inited: Boolean = false
    fun init(context: Context, appId: String) {
        Log.d(TAG, "init start")
        if (inited) {
            Log.d(TAG, "already init")
            return
        }
        GDTADManager.getInstance().initWith(context, appId)
        Log.d(TAG, "init success appId:$appId")
        // The flag is set only after initWith returns, so if initWith throws, a later call
        // retries.
        inited = true
    }

    fun getAdLoader(adPlacementType: AdPlacementType, context: Context, adPlacement: String, adInfo: AdInfo ): HBBaseAdLoader<HBBaseAd>? {
        val loader = when (adPlacementType) {
            AdPlacementType.EXPRESS -> HBQQExpressAdLoader(
                context, adPlacement, adInfo
            )
            AdPlacementType.BANNER -> HBQQBannerAdLoader(
                context, adPlacement, adInfo
            )
            AdPlacementType.INTERSTITIAL -> HBQQInterstitialAdLoader(
                context, adPlacement, adInfo
            )
            AdPlacementType.REWARD_VIDEO -> HBQQRewardVideoAdLoader(
                context, adPlacement, adInfo
            )
            AdPlacementType.SPLASH -> HBQQSplashAdLoader(
                context, adPlacement, adInfo
            )
            // No QQ loader serves the full-screen video type.
            AdPlacementType.VIDEO -> null
        }
        // Generics are erased at runtime, so this cast of a loader for a specific ad type to
        // HBBaseAdLoader<HBBaseAd> cannot fail; a null loader passes through.
        return loader as HBBaseAdLoader<HBBaseAd>?
    }

    /**
     * For placement "home" the key is "qq_last_show_ad_placement_time_home".
     */
    const val MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX = "qq_last_show_ad_placement_time_"
    fun setLastShowAdTime(adPlacement: String, time: Long = System.currentTimeMillis()) {
        HBMMKV.customized("hb_ad_union").putLong(MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX + adPlacement, time)
    }
    fun getLastShowAdTime(adPlacement: String): Long {
        // Gives 0 for a placement that has never recorded a show.
        return HBMMKV.customized("hb_ad_union").getLong(MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX + adPlacement, 0L)
    }
}
