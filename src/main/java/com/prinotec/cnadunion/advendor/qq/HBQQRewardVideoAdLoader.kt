/*
 * Loads a QQ rewarded video ad and delivers it to an HBAdLoadListener, wrapped as an
 * HBQQRewardVideoAd. It makes the same init and Activity checks as the interstitial loader, then
 * stores a new RewardVideoAD in rewardVideoAD and calls loadAD. The anonymous SDK listener creates
 * the wrapper on onADLoad and then relays show, reward, click, completion and close events to it.
 * The wrapper passes these on to the listener given to show(). Events before onADLoad are dropped
 * because the wrapper is still null.
 */
package com.prinotec.cnadunion.advendor.qq

import android.app.Activity
import android.content.Context
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError

import java.lang.ref.WeakReference

class HBQQRewardVideoAdLoader(
    context: Context,
    adPlacement: String,
    adInfo: AdInfo,
) : HBBaseAdLoader<HBRewardVideoAd>(context, adPlacement, adInfo) {

    private companion object {
        const val TAG = "HBQQRewardVideoAdLoader"
    }

    /**
     * Assigned from the constructor's return value, so it is set before loadAD runs. onError
     * clears it.
     */
    var rewardVideoAD: RewardVideoAD? = null

    override fun loadAd(listener: HBAdLoadListener<HBRewardVideoAd>, adParams: HBAdParams?) {
        Log.d(TAG, "$adPlacement start loading ad")
        if (!HBQQAdHelper.inited) {
            Log.d(TAG, "$adPlacement not init")
            listener.onFailed("$adPlacement not init")
            return
        }
        if (context is Activity) {
            rewardVideoAD = RewardVideoAD(context, adInfo.adId, object : RewardVideoADListener {
                var videoAD: HBQQRewardVideoAd? = null
                override fun onADLoad() {
                    Log.d(TAG, "$adPlacement onADLoad")
                    // Reads the loader's field at callback time, not a local of this call. The
                    // wrapper gets whatever object the field holds at that moment.
                    if (rewardVideoAD == null) {
                        listener.onFailed("$adPlacement rewardVideoAD == null")
                        return
                    } else {
                        videoAD = HBQQRewardVideoAd(
                            adPlacement,
                            adInfo,
                            System.currentTimeMillis(),
                            rewardVideoAD!!, WeakReference(context))
                        listener.onSucceed(videoAD!!)
                    }
                }

                // onVideoCached and onADExpose are ignored. onADShow is what counts as viewed.
                override fun onVideoCached() {
                }

                override fun onADShow() {
                    videoAD?.onAdViewed()
                }

                override fun onADExpose() {

                }

                override fun onReward() {
                    //触发奖励
                    videoAD?.onRewardVerify()
                }

                override fun onADClick() {
                    videoAD?.onAdClicked()
                }

                override fun onVideoComplete() {
                    videoAD?.onVideoComplete()
                }

                override fun onADClose() {
                    videoAD?.onAdClose()
                }

                // The failure goes to the load listener. If a wrapper was already delivered, it
                // also reaches the show listener through onAdFailed. The field is cleared first,
                // so a later onADLoad would take the null branch.
                override fun onError(adError: AdError?) {
                    Log.e(TAG, "$adPlacement onNoAD, errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}")
                    rewardVideoAD = null
                    listener.onFailed("$adPlacement onNoAD, errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}")
                    videoAD?.onAdFailed("$adPlacement onNoAD, errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}")
                }
            })
            rewardVideoAD?.loadAD()
            return
        } else {
            Log.d(TAG, "$adPlacement context !is Activity")
            listener.onFailed("$adPlacement context !is Activity")
        }
    }
}
