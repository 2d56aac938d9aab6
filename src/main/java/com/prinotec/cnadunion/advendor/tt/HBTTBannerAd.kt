/*
 * Shows one TT express banner that was already loaded. show attaches the interaction callbacks
 * and, when an Activity is given, a dislike callback, then calls render; the rendered view reaches
 * the container only through onRenderSuccess. Clicks and shows go to both the HBBannerAdListener
 * and ReportRequestHelper, and a show also records the placement's last-show time in HBTTAdHelper.
 */
package com.prinotec.cnadunion.advendor.tt

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.banner.HBBannerAd
import com.prinotec.cnadunion.adtype.banner.HBBannerAdListener
import com.prinotec.cnadunion.utils.ReportRequestHelper

class HBTTBannerAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, val bannerAd: TTNativeExpressAd) : HBBannerAd(adPlacement, adInfo, loadedTime) {
    private companion object {
        const val TAG = "HBTTBannerAd"
    }

    /**
     * The interaction listener, which captures the container and the caller's listener, is
     * detached before destroy so the SDK object no longer holds them.
     */
    override fun release() {
        bannerAd.setExpressInteractionListener(null)
        bannerAd.destroy()
    }

    override fun show(container: ViewGroup, listener: HBBannerAdListener, activity: Activity?) {
        // Setting this again on a second show replaces the earlier listener, so callbacks then go
        // to the newest container and listener.
        bannerAd.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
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

            // 渲染成功后用渲染出的view替换容器中的内容
            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                container.removeAllViews()
                container.addView(view)
                Log.d(TAG, "$adPlacement onRenderSuccess width:$width, height:$height")
            }

        })

        //使用默认模板中的Dislike弹窗，需要Activity
        activity?.let {
            bannerAd.setDislikeCallback(it, object : TTAdDislike.DislikeInteractionCallback {
                override fun onSelected(position: Int, value: String) {
                    container.removeAllViews()
                    listener.onAdClosed()
                }

                override fun onRefuse() {

                }

                override fun onCancel() {

                }

            })
        }
        // render must come after the listener is set, because the render result arrives only
        // through onRenderSuccess or onRenderFail.
        bannerAd.render()
    }
}
