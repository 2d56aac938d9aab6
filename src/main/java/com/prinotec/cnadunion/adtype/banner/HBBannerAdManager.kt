/*
 * Single entry point for banner ads, forwarding every call to one HBAdHelper bound to the BANNER
 * placement type. Because the helper lives in an object, all banner callers in the process share
 * one instance.
 */
package com.prinotec.cnadunion.adtype.banner

import android.content.Context

import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.adtype.HBAdHelper
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams

object HBBannerAdManager {
    /**
     * Each method below passes its arguments to this helper unchanged.
     */
    private val adHelper = HBAdHelper<HBBannerAd>(AdPlacementType.BANNER)
    fun existValidAd(adPlacement: String): Boolean {
        return adHelper.existValidAd(adPlacement)
    }
    /**
     * Unlike the interstitial and reward video managers, adParams has no default here, so callers
     * must pass it, even as null.
     */
    fun preloadAd(context: Context, adPlacement: String, adParams: HBAdParams?) {
        adHelper.preloadAd(context, adPlacement, adParams)
    }
    fun loadAd(context: Context, adPlacement: String, listener: HBAdLoadListener<HBBannerAd>, adParams: HBAdParams?) {
        adHelper.loadAd(context, adPlacement, listener, adParams)
    }

    fun isAdPlacementEnable(adPlacement: String) : Boolean {
        return adHelper.isAdPlacementEnable(adPlacement)
    }
}
