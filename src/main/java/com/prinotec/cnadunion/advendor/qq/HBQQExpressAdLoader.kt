/*
 * Requests one QQ native express ad for the placement and hands the caller an HBQQExpressAd
 * wrapping the best returned view. Loading needs the helper to be initialized and the context to
 * be an Activity; otherwise the load listener fails at once. A single anonymous SDK listener
 * serves both the load and the later render phase: onADLoaded or onNoAD resolve the load listener,
 * while click and render callbacks go to the wrapper it built. Exposure, close, overlay and
 * leave-application events only log.
 */
package com.prinotec.cnadunion.advendor.qq

import android.app.Activity
import android.content.Context
import android.util.Log
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import java.lang.ref.WeakReference

class HBQQExpressAdLoader(context: Context, adPlacement: String, adInfo: AdInfo) : HBBaseAdLoader<HBExpressAd>(context, adPlacement, adInfo) {

    companion object {
        const val TAG = "HBQQExpressAdLoader"
    }

    override fun loadAd(listener: HBAdLoadListener<HBExpressAd>, adParams: HBAdParams?) {
        Log.d(TAG, "$adPlacement start loading ad")
        if (!HBQQAdHelper.inited) {
            Log.d(TAG, "$adPlacement not init")
            listener.onFailed("$adPlacement not init")
            return
        }
        if (context !is Activity) {
            Log.d(TAG, "$adPlacement context !is Activity")
            listener.onFailed("$adPlacement context !is Activity")
            return
        }
        // Asks for a full-width ad whose height the SDK sizes automatically.
        val nativeExpressAd = NativeExpressAD(context, ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), adInfo.adId, object : NativeExpressAD.NativeExpressADListener {
            // Stays null until onADLoaded builds the wrapper, so click and render callbacks that
            // arrive earlier are dropped by the safe calls.
            var expressAD: HBQQExpressAd? = null
            override fun onADClicked(adView: NativeExpressADView?) {
                Log.d(TAG, "$adPlacement onADClicked")
                expressAD?.onAdClicked()
            }

            override fun onADCloseOverlay(adView: NativeExpressADView?) {
                Log.d(TAG, "$adPlacement onADCloseOverlay")
            }

            override fun onADClosed(adView: NativeExpressADView?) {
                Log.d(TAG, "$adPlacement onADClosed")
            }

            override fun onADExposure(adView: NativeExpressADView?) {
                Log.d(TAG, "$adPlacement onADExposure")
            }

            override fun onADLeftApplication(adView: NativeExpressADView?) {
                Log.d(TAG, "$adPlacement onADLeftApplication")
            }

            override fun onADLoaded(adList: MutableList<NativeExpressADView>?) {
                Log.d(TAG, "$adPlacement onADLoaded")
                if (adList.isNullOrEmpty()) {
                    listener.onFailed("HBQQExpressAdLoader adList.isNullOrEmpty()")
                    return
                }
                // With several views, sorting by descending eCPM puts the highest value first. For
                // example, eCPMs 30, 80 and 50 become 80, 50 and 30, and the 80 view is wrapped.
                // The other views are not kept.
                if (adList.size > 1) {
                    adList.sortByDescending { (it.boundData.getECPM()) }
                }
                // The wrapper stores the load time and a weak reference to this activity, so its
                // show accepts only this same activity instance.
                expressAD = HBQQExpressAd(adPlacement, adInfo, System.currentTimeMillis(), adList.first(), WeakReference(context))
                listener.onSucceed(expressAD!!)
            }

            override fun onADOpenOverlay(adView: NativeExpressADView?) {
                Log.d(TAG, "$adPlacement onADOpenOverlay")
            }

            override fun onNoAD(adError: AdError?) {
                Log.e(TAG, "$adPlacement onNoAD, errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}")
                listener.onFailed("HBQQExpressAdLoader onNoAD, errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}")
            }

            override fun onRenderFail(adView: NativeExpressADView?) {
                Log.e(TAG, "$adPlacement onRenderFail")
                // Render failure reaches the caller through the wrapper's show listener, not the
                // load listener, which has already succeeded.
                expressAD?.onAdFailed("$adPlacement onRenderFail")
            }

            // The ad is counted as viewed on successful render; onADExposure above only logs.
            override fun onRenderSuccess(adView: NativeExpressADView?) {
                Log.d(TAG, "$adPlacement onRenderSuccess")
                expressAD?.onAdViewed()
            }
        })
        nativeExpressAd.setVideoOption(
            VideoOption.Builder()
                .setAutoPlayPolicy(1)
                .setAutoPlayMuted(true) // 自动播放时为静音
                .setDetailPageMuted(false) // 详情页静音按钮的初始状态为非静音
                .build()
        )
        nativeExpressAd.setMinVideoDuration(0) // 视频的最小时长
        nativeExpressAd.setMaxVideoDuration(60) // 视频的最大时长
        nativeExpressAd.setVideoPlayPolicy(1)
        // Asks for one ad; the result arrives asynchronously through the listener above.
        nativeExpressAd.loadAD(1)
    }
}
