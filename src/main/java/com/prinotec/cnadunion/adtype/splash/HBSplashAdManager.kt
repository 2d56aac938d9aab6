/*
 * Thin facade over one HBAdHelper fixed to the SPLASH placement type. Each method passes its
 * arguments straight through, so callers can check, preload and load splash ads without building a
 * helper of their own.
 */
package com.prinotec.cnadunion.adtype.splash

import android.content.Context

import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.adtype.HBAdHelper
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams

object HBSplashAdManager {
    /**
     * Held by a singleton object, so every splash call in the process goes through this one helper
     * instance.
     */
    private val adHelper = HBAdHelper<HBSplashAd>(AdPlacementType.SPLASH)
    fun existValidAd(adPlacement: String): Boolean {
        return adHelper.existValidAd(adPlacement)
    }

    fun isAdPlacementEnable(adPlacement: String): Boolean {
        return adHelper.isAdPlacementEnable(adPlacement)
    }

    fun preloadAd(context: Context, adPlacement: String, adParams: HBAdParams? = null) {
        adHelper.preloadAd(context, adPlacement, adParams)
    }

    fun loadAd(context: Context, adPlacement: String, listener: HBAdLoadListener<HBSplashAd>, adParams: HBAdParams? = null) {
        adHelper.loadAd(context, adPlacement, listener, adParams)
    }

}
