// Stand-in for the Pangle (TT) ad SDK (com.bytedance.sdk.openadsdk): loads answer on the main looper, an error for an empty code id.
package com.bytedance.sdk.openadsdk

import android.content.Context

class TTAdNative internal constructor(private val context: Context) {
    interface NativeExpressAdListener {
        fun onError(code: Int, message: String?)
        fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?)
    }

    interface RewardVideoAdListener {
        fun onError(code: Int, message: String)
        fun onRewardVideoCached()
        fun onRewardVideoAdLoad(videoAd: TTRewardVideoAd)
    }

    interface FullScreenVideoAdListener {
        fun onError(code: Int, message: String)
        fun onFullScreenVideoCached()
        fun onFullScreenVideoAdLoad(videoAd: TTFullScreenVideoAd)
    }

    interface SplashAdListener {
        fun onError(code: Int, message: String)
        fun onTimeout()
        fun onSplashAdLoad(splashAd: TTSplashAd?)
    }

    private fun load(slot: AdSlot, onError: (Int, String) -> Unit, onLoad: () -> Unit) = ttPost {
        // Only an empty code id fails here; Pangle's SDK also fails on network errors or no fill.
        if (slot.codeId.isNullOrEmpty()) onError(40004, "empty code id") else onLoad()
    }

    private fun loadExpress(slot: AdSlot, listener: NativeExpressAdListener) = load(slot, listener::onError) {
        listener.onNativeExpressAdLoad(MutableList(slot.adCount) { TTNativeExpressAd(context, slot) })
    }

    fun loadNativeExpressAd(slot: AdSlot, listener: NativeExpressAdListener) = loadExpress(slot, listener)

    fun loadBannerExpressAd(slot: AdSlot, listener: NativeExpressAdListener) = loadExpress(slot, listener)

    fun loadInteractionExpressAd(slot: AdSlot, listener: NativeExpressAdListener) = loadExpress(slot, listener)

    fun loadRewardVideoAd(slot: AdSlot, listener: RewardVideoAdListener) = load(slot, listener::onError) {
        listener.onRewardVideoAdLoad(TTRewardVideoAd(slot))
        listener.onRewardVideoCached()
    }

    fun loadFullScreenVideoAd(slot: AdSlot, listener: FullScreenVideoAdListener) = load(slot, listener::onError) {
        listener.onFullScreenVideoAdLoad(TTFullScreenVideoAd())
        listener.onFullScreenVideoCached()
    }

    /**
     * The timeout is ignored and onTimeout is never called here; Pangle's SDK calls it when
     * loading outlasts the timeout.
     */
    fun loadSplashAd(slot: AdSlot, listener: SplashAdListener, timeout: Int) = load(slot, listener::onError) {
        listener.onSplashAdLoad(TTSplashAd(context))
    }
}
