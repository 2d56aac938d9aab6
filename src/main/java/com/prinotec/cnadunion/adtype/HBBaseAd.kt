/*
 * Base for pooled ads: placement, config ad info and the load time that drives pool expiry, with
 * no activity binding by default.
 */
package com.prinotec.cnadunion.adtype

import android.app.Activity
import com.prinotec.cnadunion.AdInfo

abstract class HBBaseAd(val adPlacement:String, val adInfo:AdInfo, var loadedTime: Long) {

    open fun needAttachedActivity(): Boolean = false

    open val attachedActivity: Activity? get() = null
}
