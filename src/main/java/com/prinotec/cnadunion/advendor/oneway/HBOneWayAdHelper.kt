/*
 * Glue for the OneWay SDK. It configures the SDK once, builds loaders for the placement types this
 * vendor serves, and keeps a last-show time for each placement in the "hb_ad_union" key-value
 * store. The reward video ad writes that time when it is viewed or when it fails.
 */
package com.prinotec.cnadunion.advendor.oneway

import android.content.Context
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnadunion.adtype.HBBaseAd
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnframework.mmkv.HBMMKV

import mobi.oneway.export.Ad.OnewaySdk

object HBOneWayAdHelper {
    /**
     * Set only after configure and setDebugMode return, so if either throws, this stays false and
     * a later init call tries again.
     */
    var inited = false
    private const val MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX = "oneway_last_show_ad_placement_time_"
    private const val TAG = "HBOneWayAdHelper"

    /**
     * Only REWARD_VIDEO gets a loader. Every other type returns null, so callers must handle null.
     */
    fun getAdLoader(adPlacementType: AdPlacementType, context: Context, adPlacement: String, adInfo: AdInfo): HBBaseAdLoader<out HBBaseAd>? {
        return when (adPlacementType) {
            AdPlacementType.REWARD_VIDEO -> HBOneWayRewardVideoAdLoader(context, adPlacement, adInfo)
            else -> null
        }
    }

    fun setLastShowAdTime(adPlacement: String, time: Long = System.currentTimeMillis()){
        HBMMKV.customized("hb_ad_union").putLong(MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX + adPlacement, time)
    }

    fun getLastShowAdTime(adPlacement: String): Long {
        // Returns 0 for a placement that has never been recorded.
        return HBMMKV.customized("hb_ad_union").getLong(MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX + adPlacement, 0L)
    }

    fun init(context: Context, appId: String) {
        Log.d(TAG, "init start")
        if (inited) {
            Log.d(TAG, "already init")
            return
        }
        OnewaySdk.configure(context, appId)
        OnewaySdk.setDebugMode(HBAdConfigManager.debug)
        Log.d(TAG, "init success")
        inited = true
    }
}
