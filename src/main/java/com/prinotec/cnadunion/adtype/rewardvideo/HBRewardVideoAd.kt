/*
 * Reward video ad type, shown with a required Activity, which may also hold a weak reference to an
 * attached Activity.
 */
package com.prinotec.cnadunion.adtype.rewardvideo

import android.app.Activity

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBBaseAd

import java.lang.ref.WeakReference

abstract class HBRewardVideoAd(
    adPlacement: String,
    adInfo: AdInfo,
    loadedTime : Long,
    val attachedActivityRef: WeakReference<Activity>? = null
): HBBaseAd(adPlacement, adInfo, loadedTime) {
    abstract fun show(listener: HBRewardVideoAdListener, activity: Activity)
    /**
     * Open with an empty body, so subclasses need not override it, unlike the other ad types where
     * release is abstract.
     */
    open fun release() {
        // no-op by default
    }
}
