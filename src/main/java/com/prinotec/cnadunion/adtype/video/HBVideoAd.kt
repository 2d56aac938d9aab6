/*
 * Base class for video ads. Once loaded, a video ad is shown over a given Activity and reports
 * events to a video listener.
 */
package com.prinotec.cnadunion.adtype.video

import android.app.Activity

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBBaseAd

abstract class HBVideoAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long) : HBBaseAd(adPlacement, adInfo, loadedTime) {
    abstract fun show(listener: HBVideoAdListener, activity: Activity)
}
