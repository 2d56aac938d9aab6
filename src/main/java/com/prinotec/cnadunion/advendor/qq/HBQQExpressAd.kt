/*
 * Wraps one loaded QQ native express ad view so it can be shown in a caller's container, and
 * forwards its click, view and failure events to a caller listener. The loader's SDK listener
 * calls onAdClicked, onAdViewed and onAdFailed here. Until show has stored a listener, these
 * events only log, and clicks and views still report. release destroys the view and drops the
 * listener.
 */
package com.prinotec.cnadunion.advendor.qq

import android.app.Activity
import android.util.Log
import android.view.ViewGroup
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnadunion.utils.ReportRequestHelper
import com.qq.e.ads.nativ.NativeExpressADView
import java.lang.ref.WeakReference

class HBQQExpressAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, val expressAd: NativeExpressADView, val attachedActivityRef: WeakReference<Activity>): HBExpressAd(adPlacement, adInfo, loadedTime), HBExpressAdListener {

    companion object {
        const val TAG = "HBQQExpressAd"
    }

    var listener: HBExpressAdListener? = null

    /**
     * Held weakly, so this turns null once the activity is collected, and show then rejects any
     * non-null activity.
     */
    override val attachedActivity: Activity?
        get() = attachedActivityRef.get()

    override fun needAttachedActivity(): Boolean {
        return true
    }

    override fun onAdClicked() {
        listener?.onAdClicked()
        Log.d(TAG, "$adPlacement onAdClicked")
        ReportRequestHelper.reportAdClicked(
            adInfo.adPlacementId, adInfo.adId,
            adInfo.adVendorType, adInfo.adPlacementType
        )
    }

    override fun onAdFailed(message: String) {
        listener?.onAdFailed("HBQQExpressAd $adPlacement onAdFailed message:$message")
        Log.d(TAG, "$adPlacement onAdFailed message:$message")
    }

    override fun onAdViewed() {
        listener?.onAdViewed()
        Log.d(TAG, "$adPlacement onAdViewed")
        // A view is counted when the loader reports a successful render; this stores the last show
        // time per placement.
        HBQQAdHelper.setLastShowAdTime(adPlacement)
        ReportRequestHelper.reportAdViewed(
            adInfo.adPlacementId, adInfo.adId,
            adInfo.adVendorType, adInfo.adPlacementType
        )
    }

    override fun release() {
        expressAd.destroy()
        listener = null
    }

    override fun show(container: ViewGroup, listener: HBExpressAdListener, activity: Activity?) {
        Log.d(TAG, "$adPlacement try to show")
        // This compares references, so another instance of the same Activity class is rejected.
        // The failure goes to the passed listener because it is not stored yet.
        if (activity !== attachedActivity) {
            listener.onAdFailed("HBQQExpressAd $adPlacement activity !== attachedActivity")
            Log.d(TAG, "$adPlacement activity !== attachedActivity")
            return
        }
        this.listener = listener
        // Clearing first leaves this ad view as the container's only child.
        container.removeAllViews()
        container.addView(expressAd)
        // The render result comes back through the loader's SDK listener, which calls onAdViewed
        // on success or onAdFailed on failure.
        expressAd.render()
    }
}
