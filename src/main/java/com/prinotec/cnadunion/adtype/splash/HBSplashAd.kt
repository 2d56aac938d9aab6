/*
 * Base class for splash ads. Once loaded, a splash ad draws itself into a container the caller
 * supplies and reports events to a splash listener.
 */
package com.prinotec.cnadunion.adtype.splash

import android.view.ViewGroup

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBBaseAd

abstract class HBSplashAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long) : HBBaseAd(adPlacement, adInfo, loadedTime) {
    abstract fun show(container: ViewGroup, listener: HBSplashAdListener)
}
