/*
 * Base for loaders that fetch one ad type T for a placement and hand the result to an
 * HBAdLoadListener.
 */
package com.prinotec.cnadunion.adtype

import android.content.Context

import com.prinotec.cnadunion.AdInfo

abstract class HBBaseAdLoader<T : HBBaseAd> (
        val context: Context,
        val adPlacement : String,
        val adInfo : AdInfo
) {
    abstract fun loadAd(listener: HBAdLoadListener<T>, adParams: HBAdParams? = null)
}
