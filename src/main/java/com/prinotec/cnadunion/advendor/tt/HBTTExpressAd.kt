/*
 * Wraps one loaded TTNativeExpressAd so the shared express-ad interface can render it into a
 * caller's container and relay its events. show attaches an interaction listener, adds a dislike
 * callback only when an activity is given, and calls render last; the rendered view reaches the
 * container only in onRenderSuccess. Shows and clicks go to the HBExpressAdListener and are
 * reported through ReportRequestHelper, and a show also records the placement's last show time
 * through HBTTAdHelper. release detaches the listener and destroys the native ad.
 */
package com.prinotec.cnadunion.advendor.tt

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnadunion.utils.ReportRequestHelper

class HBTTExpressAd(
    adPlacement: String,
    adInfo: AdInfo,
    loadedTime: Long,
    private val expressAd: TTNativeExpressAd
) : HBExpressAd(adPlacement, adInfo, loadedTime) {
    private companion object {
        const val TAG = "HBTTExpressAd"
    }

    /**
     * Clears the listener set in show before destroying, so release works whether or not show was
     * ever called.
     */
    override fun release() {
        expressAd.setExpressInteractionListener(null)
        expressAd.destroy()
    }

    override fun show(container: ViewGroup, listener: HBExpressAdListener, activity: Activity?) {
        expressAd.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                Log.d(TAG, "$adPlacement onAdClicked")
                listener.onAdClicked()
                ReportRequestHelper.reportAdClicked(adInfo.adPlacementId, adInfo.adId, adInfo.adVendorType, adInfo.adPlacementType)
            }

            override fun onAdShow(view: View, type: Int) {
                Log.d(TAG, "$adPlacement onAdShow")
                listener.onAdViewed()
                HBTTAdHelper.setLastShowAdTime(adPlacement)
                ReportRequestHelper.reportAdViewed(adInfo.adPlacementId, adInfo.adId, adInfo.adVendorType, adInfo.adPlacementType)
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
                Log.d(TAG, "$adPlacement onRenderFail msg:$msg, code:$code")
                listener.onAdFailed("$adPlacement onRenderFail msg:$msg, code:$code")
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                // Existing children are removed first so the container holds only this ad's view;
                // if rendering fails nothing is added and the container keeps its old content.
                container.removeAllViews()
                container.addView(view)
                Log.d(TAG, "$adPlacement onRenderSuccess width:$width, height:$height")
            }

        })
        // The dislike callback needs an activity; with a null activity no dislike handling is set
        // up, so a dislike choice does not clear the container.
        activity?.let {
            expressAd.setDislikeCallback(it, object : TTAdDislike.DislikeInteractionCallback{
                override fun onSelected(position: Int, value: String) {
                    // A dislike choice only empties the container; the native ad is not destroyed
                    // here and still needs release.
                    container.removeAllViews()
                }

                override fun onCancel() {
                }

                override fun onRefuse() {
                }

            })
        }
        // Render is started only after both callbacks are in place.
        expressAd.render()
    }
}
