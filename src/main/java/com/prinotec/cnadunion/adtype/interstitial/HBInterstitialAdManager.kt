/*
 * Single entry point for interstitial ads, forwarding every call to one HBAdHelper bound to the
 * INTERSTITIAL placement type. Because the helper sits in an object, every interstitial caller
 * shares that one instance.
 */
package com.prinotec.cnadunion.adtype.interstitial

import android.content.Context

import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.adtype.HBAdHelper
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams

object HBInterstitialAdManager {
    /**
     * Each method below passes its arguments to this helper unchanged.
     */
    private val adHelper = HBAdHelper<HBInterstitialAd>(AdPlacementType.INTERSTITIAL)
    fun existValidAd(adPlacement: String): Boolean {
        return adHelper.existValidAd(adPlacement)
    }
    /**
     * adParams defaults to null here, so callers may omit it, unlike in the banner and express
     * managers.
     */
    fun preloadAd(context: Context, adPlacement: String, adParams: HBAdParams? = null) {
        adHelper.preloadAd(context, adPlacement, adParams)
    }
    fun loadAd(context: Context, adPlacement: String, listener: HBAdLoadListener<HBInterstitialAd>, adParams: HBAdParams? = null) {
        adHelper.loadAd(context, adPlacement, listener, adParams)
    }

    fun isAdPlacementEnable(adPlacement: String) : Boolean {
        return adHelper.isAdPlacementEnable(adPlacement)
    }
}
