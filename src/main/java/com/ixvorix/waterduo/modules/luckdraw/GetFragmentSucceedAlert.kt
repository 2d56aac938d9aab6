/*
 * Shows a full-width dialog reporting a fragment gain, optionally with an express ad inside it.
 * onCreate widens the window, fills the texts and buttons, starts loadExpressAd when the placement
 * is enabled, and registers a dismiss hook. The load callback fills the ad container later and
 * asynchronously. The dismissed flag and the expressAd field are shared by that hook and the
 * callback, so an ad is released whether it arrives before or after the dialog closes.
 */
package com.ixvorix.waterduo.modules.luckdraw

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.common.view.RainbowFrameView

class GetFragmentSucceedAlert(
        context: Context,
        private val incFragment: String,
        private val continueString: String? = null,
        private val continueListener: (() -> Unit)? = null
) : HBAlertDialog(context) {

    companion object {
        const val TAG = "GetFragmentSucceedAlert"
    }

    /**
     * Holds the ad currently shown, so the dismiss hook can release it; it is only assigned in
     * onSucceed while the dialog is still open.
     */
    var expressAd: HBExpressAd? = null

    /**
     * Set by the dismiss hook and read by the load callback to tell whether a loaded ad still has
     * a place to go.
     */
    private var dismissed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Widen the window to the full screen width. If there is no window, layoutParams is null and
        // nothing changes.
        val layoutParams = window?.attributes
        layoutParams?.width = HBDisplayUtil.screenWidth(context)
        window?.attributes = layoutParams

        setContentView(R.layout.alert_get_fragment_succeed)

        // When the placement is off, no load is started and the container is hidden, so the dialog
        // shows no empty ad area.
        if (HBExpressAdManager.isAdPlacementEnable("alert_express")) {
            loadExpressAd()
            findViewById<RelativeLayout>(R.id.container).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.container).visibility = View.GONE
        }

        // The amount is shown with an X prefix, e.g. "3" becomes "X3".
        findViewById<TextView>(R.id.incFragmentTextView).text = "X$incFragment"
        findViewById<TextView>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
        // A null label keeps the button text from the layout.
        if (continueString != null) {
            findViewById<TextView>(R.id.continueButton).text = continueString
        }
        // The optional callback runs before the dialog closes; with no callback the button just
        // dismisses.
        findViewById<TextView>(R.id.continueButton).setOnClickListener {
            continueListener?.invoke()
            dismiss()
        }

        // If no ad has arrived yet, expressAd is null and nothing is released here; the flag then
        // makes a late onSucceed release it.
        setAntiLeakOnDismissListener {
            dismissed = true
            findViewById<RainbowFrameView>(R.id.rainbowFrameView).stopAnimation()
            expressAd?.release()
        }

        // Logged on every onCreate, whether or not an ad is loaded.
        HBAnalytics.logEvent(context, "get_fragment_succeed", "alert", "viewed")
    }

    private fun loadExpressAd() {
        // Ad width in dp is the screen width less 24 dp on each side, e.g. 1080 px at density 3
        // gives 1080 − 144 = 936 px, which is 312 dp.
        val adWidth = HBDisplayUtil.px2Dp(context,
                HBDisplayUtil.screenWidth(context).toFloat() - 2 * HBDisplayUtil.dp2Px(context, 24f))
        HBAnalytics.logEvent(context, "ad", "alert_express", "load")
        // ownerActivity must be set before the dialog is shown, otherwise the !! throws.
        HBExpressAdManager.loadAd(ownerActivity!!,
                "alert_express",
                object : HBAdLoadListener<HBExpressAd> {
                    override fun onSucceed(ad: HBExpressAd) {
                        // An ad that loads after the dialog closed missed the cleanup above, so it
                        // is released unshown.
                        if (dismissed) {
                            ad.release()
                            return
                        }
                        // Clears any earlier view so only the new ad is in the container.
                        findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                        expressAd = ad
                        expressAd?.show(findViewById<FrameLayout>(R.id.adContainer), object : HBExpressAdListener {
                            override fun onAdViewed() {
                                Log.d(TAG, "广告展示")
                                // Each ad event is logged twice: once under the vendor-specific
                                // "ad_" category and once under the generic "ad" category.
                                HBAnalytics.logEvent(context, "ad_" + ad.adInfo.adVendorTypeName, "alert_express", "viewed")
                                HBAnalytics.logEvent(context, "ad", "alert_express", "viewed")
                            }

                            override fun onAdClicked() {
                                Log.d(TAG, "广告被点击")
                                HBAnalytics.logEvent(context, "ad_" + ad.adInfo.adVendorTypeName, "alert_express", "clicked")
                                HBAnalytics.logEvent(context, "ad", "alert_express", "clicked")
                            }

                            override fun onAdFailed(message: String) {
                                Log.d(TAG, "message: $message")
                                HBAnalytics.logEvent(context, "ad_" + ad.adInfo.adVendorTypeName, "alert_express", "failed")
                                HBAnalytics.logEvent(context, "ad", "alert_express", "failed")
                            }
                        }, ownerActivity)
                    }

                    // A load failure is logged as "ad_failed", which is distinct from "failed" for
                    // a render failure; the container then stays visible but empty.
                    override fun onFailed(message: String) {
                        Log.d(TAG, "message $message")
                        HBAnalytics.logEvent(context, "ad", "alert_express", "ad_failed")
                    }
                },
                HBAdParams(adWidth, 0f))
    }
}
