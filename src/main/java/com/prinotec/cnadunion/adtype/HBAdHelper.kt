/*
 * Loads ads of one placement type for named placements. It serves a pooled, preloaded ad when it
 * can, and otherwise tries the placement's configured vendor ad infos in turn until a loader
 * succeeds. loadAd registers the caller's listener in loadingAdListeners before starting that
 * chain. loopLoad's success callback then hands the ad to the pending listener if there is one, or
 * stores it in adPool. preloadAd runs the same chain without a listener, either as one chain per
 * vendor or as a single serial chain, so its results normally fill the pool.
 */
package com.prinotec.cnadunion.adtype

import android.content.Context
import android.util.Log
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.AdVenderType
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnadunion.advendor.oneway.HBOneWayAdHelper
import com.prinotec.cnadunion.advendor.qq.HBQQAdHelper
import com.prinotec.cnadunion.advendor.tt.HBTTAdHelper
import com.prinotec.cnadunion.getAdVenderTypeName
import com.prinotec.cnadunion.utils.reportException
import java.util.LinkedList

class HBAdHelper<T: HBBaseAd>(val adPlacementType: AdPlacementType) {
    companion object {
        const val TAG = "HBAdHelper"
    }

    /**
     * Holds at most one pending caller per placement: a later loadAd for the same placement
     * replaces the entry, and the entry is removed when a chain succeeds or runs out of ad infos.
     */
    val loadingAdListeners = mutableMapOf<String, HBAdLoadListener<T>>()
    val adPool = HBAdPool<T>()

    fun existValidAd(adPlacement: String): Boolean {
        return adPool.existValidAd(adPlacement)
    }

    /**
     * A placement counts as enabled when the config lists at least one ad info for this type; pool
     * and vendor state are not checked.
     */
    fun isAdPlacementEnable(adPlacement: String): Boolean {
        return HBAdConfigManager.getAdPlacementAdInfos(adPlacementType.typeId, adPlacement).isNotEmpty()
    }

    fun loadAd(context: Context, adPlacement: String, listener: HBAdLoadListener<T>, adParams: HBAdParams?) {
        try {
            Log.d(TAG, "$adPlacement start load ${adPlacementType.typeName} ad, adParams:$adParams")

            // Pooled ads still inside their vendor's request interval are held here and put back
            // into the pool, unless one of them is handed out below.
            val poppedAds = mutableListOf<T>()
            // Each pass pops the highest-weight ad, because the pool keeps every list sorted by
            // adSortWeight descending.
            while (adPool.existValidAd(adPlacement)) {
                Log.d(TAG, "$adPlacement start check adPool")
                adPool.printAdInfo()

                val ad = adPool.popAd(adPlacement) ?: break
                // An ad bound to a different activity than the loading one is neither delivered
                // nor put back.
                if (ad.needAttachedActivity() && (ad.attachedActivity != context)) {
                    Log.d(TAG, "$adPlacement adPool ad attachedActivity not good")
                    continue
                }
                val lastShowAdTime = when (ad.adInfo.adVendorType) {
                    AdVenderType.TT.typeId -> HBTTAdHelper.getLastShowAdTime(adPlacement)
                    AdVenderType.QQ.typeId -> HBQQAdHelper.getLastShowAdTime(adPlacement)
                    AdVenderType.ONEWAY.typeId -> HBOneWayAdHelper.getLastShowAdTime(adPlacement)
                    else -> 0L
                }
                // adRequestInterval is in seconds: with an interval of 30 and a last show 12000 ms
                // ago, 12000 <= 30000, so the ad is set aside and the next one is tried.
                if (System.currentTimeMillis() - lastShowAdTime <= 1000L * ad.adInfo.adRequestInterval) {
                    Log.d(TAG, "$adPlacement adPool adRequestInterval not satisfy, continue")
                    poppedAds.add(ad)
                    continue
                }
                Log.d(TAG, "$adPlacement use a preloaded ${adPlacementType.typeName} ad, adInfo:${ad.adInfo}, adParams:${adParams}")
                listener.onSucceed(ad)
                // Held ads return to the pool only after the chosen ad is delivered, so this loop
                // never pops them twice.
                poppedAds.forEach { adPool.addAd(it) }
                return
            }
            // Every valid ad was interval-limited, so the highest-weight held ad is used anyway
            // instead of starting a network load.
            if (poppedAds.isNotEmpty()) {
                Log.d(TAG, "$adPlacement adPool adRequestInterval not satisfy, but use poppedAds")
                listener.onSucceed(poppedAds.removeAt(0))
                poppedAds.forEach { adPool.addAd(it) }
                return
            }

            // Registered before loopLoad so that the chain's success or final failure can find and
            // remove this listener.
            loadingAdListeners[adPlacement] = listener
            loopLoad(
                context, adPlacement, LinkedList(HBAdConfigManager.getAdPlacementAdInfos(adPlacementType.typeId, adPlacement)), adParams, LinkedList(), false
            )
        } catch (e: Exception) {
            reportException(e)
            // Only this caller is failed; another caller's pending listener is left in place.
            if (loadingAdListeners[adPlacement] === listener) loadingAdListeners.remove(adPlacement)
            listener.onFailed(e.message ?: "exception")
        }
    }

    fun preloadAd(context: Context, adPlacement: String, adParams: HBAdParams?) {
        try {
            Log.d(TAG, "$adPlacement start preload ${adPlacementType.typeName} ad, adParams:${adParams}")
            adPool.printAdInfo()
            val adInfos = HBAdConfigManager.getAdPlacementAdInfos(adPlacementType.typeId, adPlacement)
            // Parallel mode starts an independent single-item chain per vendor ad info and skips
            // vendors that already have an unexpired pooled ad; serial mode tries the ad infos one
            // after another.
            if (HBAdConfigManager.isAdPlacementParallelEnable(adPlacement)) {
                Log.d(TAG, "$adPlacement start parallel preload")
                adInfos.forEach {
                    if (adPool.existValidAd(adPlacement, it.adVendorType)) {
                        Log.d(TAG, "$adPlacement preload exist valid ${it.adVendorTypeName} ${adPlacementType.typeName} ad, adParams:${adParams}")
                        return@forEach
                    }
                    Log.d(TAG, "$adPlacement start preload ${it.adVendorTypeName} ${adPlacementType.typeName} ad, adParams:${adParams}")
                    loopLoad(
                        context, adPlacement, LinkedList<AdInfo>().apply { add(it) }, adParams, LinkedList(), true
                    )
                }
            } else {
                Log.d(TAG, "$adPlacement start serial preload")
                loopLoad(
                    context, adPlacement, LinkedList(adInfos), adParams, LinkedList(), true
                )
            }
        } catch (e: Exception) {
            reportException(e)
        }
    }

    /**
     * Picks a loader from adInfoQueue and defers ad infos whose vendor was shown within
     * adRequestInterval seconds to limitedAdInfoQueue. Deferred ad infos are taken, and forced
     * through, only once adInfoQueue is empty. Example: with [TT interval 60, QQ interval 0] and
     * TT shown 10 s ago, TT is deferred and QQ loads; if QQ fails, the recursive call finds
     * adInfoQueue empty and loads TT forced. Both queues are shared across recursive calls, so
     * each ad info is tried at most once per chain.
     */
    private fun loopLoad(context: Context, adPlacement: String, adInfoQueue: LinkedList<AdInfo>, adParams: HBAdParams?, limitedAdInfoQueue: LinkedList<AdInfo>, isPreload: Boolean) {
        var loader: HBBaseAdLoader<T>? = null
        while (loader == null) {
            var adInfo: AdInfo? = adInfoQueue.poll()
            // Ad infos taken from the limited queue are used regardless of the request interval
            var forceUse = false
            Log.d(TAG, "loopLoad $adPlacement try to use adInfoQueue")
            if (adInfo == null) {
                adInfo = limitedAdInfoQueue.poll()
                forceUse = adInfo != null
                Log.d(TAG, "loopLoad $adPlacement try to use limitedAdInfoQueue")
                if (adInfo == null) {
                    // Both queues are exhausted, so the pending listener, if any, is removed and
                    // failed; a preload may have none.
                    loadingAdListeners.remove(adPlacement)?.onFailed("loopLoad $adPlacement end, adInfo == null")
                    return
                }
            }
            // A null result, from an unknown vendor or a loader that doesn't cast to
            // HBBaseAdLoader<T>, drops this ad info and the loop polls the next one.
            loader = when (adInfo.adVendorType) {
                AdVenderType.TT.typeId -> {
                    if (System.currentTimeMillis() - HBTTAdHelper.getLastShowAdTime(adPlacement) > 1000L * adInfo.adRequestInterval || forceUse) {
                        Log.d(TAG, "loopLoad $adPlacement use tt ${adPlacementType.typeName} ad loader")
                        HBTTAdHelper.getAdLoader(adPlacementType, context, adPlacement, adInfo) as? HBBaseAdLoader<T>
                    } else {
                        Log.d(TAG, "loopLoad $adPlacement try to use tt ${adPlacementType.typeName} ad loader, but adRequestInterval limited")
                        limitedAdInfoQueue.addLast(adInfo)
                        null
                    }
                }
                AdVenderType.QQ.typeId -> {
                    if (System.currentTimeMillis() - HBQQAdHelper.getLastShowAdTime(adPlacement) > 1000L * adInfo.adRequestInterval || forceUse) {
                        Log.d(TAG, "loopLoad $adPlacement use qq ${adPlacementType.typeName} ad loader")
                        HBQQAdHelper.getAdLoader(adPlacementType, context, adPlacement, adInfo) as? HBBaseAdLoader<T>
                    } else {
                        Log.d(TAG, "loopLoad $adPlacement try to use qq ${adPlacementType.typeName} ad loader, but adRequestInterval limited")
                        limitedAdInfoQueue.addLast(adInfo)
                        null
                    }
                }
                AdVenderType.ONEWAY.typeId -> {
                    if (System.currentTimeMillis() - HBOneWayAdHelper.getLastShowAdTime(adPlacement) > 1000L * adInfo.adRequestInterval || forceUse) {
                        Log.d(TAG, "loopLoad $adPlacement use oneway ${adPlacementType.typeName} ad loader")
                        HBOneWayAdHelper.getAdLoader(adPlacementType, context, adPlacement, adInfo) as? HBBaseAdLoader<T>
                    } else {
                        Log.d(TAG, "loopLoad $adPlacement try to use oneway ${adPlacementType.typeName} ad loader, but adRequestInterval limited")
                        limitedAdInfoQueue.addLast(adInfo)
                        null
                    }
                }
                else -> {
                    Log.d(TAG, "loopLoad $adPlacement adInfo.adVendorType not exist right loader")
                    null
                }
            }
        }
        loader.loadAd(object : HBAdLoadListener<T> {
            override fun onFailed(message: String) {
                Log.e(TAG, "loopLoad $adPlacement ${getAdVenderTypeName(loader.adInfo.adVendorType)} ${adPlacementType.typeName} ad failed, message:$message")
                // The chain ends only when both queues are empty; otherwise it continues on the
                // same queues.
                if (adInfoQueue.size <= 0 && limitedAdInfoQueue.size <= 0) {
                    loadingAdListeners.remove(adPlacement)?.onFailed("loopLoad $adPlacement ${getAdVenderTypeName(loader.adInfo.adVendorType)} ${adPlacementType.typeName} ad failed, message:$message, callback listener")
                    return
                }
                loopLoad(context, adPlacement, adInfoQueue, adParams, limitedAdInfoQueue, isPreload)
            }

            override fun onSucceed(ad: T) {
                // Whichever chain succeeds first for a placement, whether from loadAd or a
                // preload, serves the pending listener; later successes go to the pool.
                if (loadingAdListeners.containsKey(adPlacement)) {
                    loadingAdListeners.remove(adPlacement)?.onSucceed(ad)
                    Log.d(TAG, "loopLoad $adPlacement ${getAdVenderTypeName(loader.adInfo.adVendorType)} ${adPlacementType.typeName} ad success, callback listener")
                } else {
                    adPool.addAd(ad)
                    Log.d(TAG, "loopLoad $adPlacement ${getAdVenderTypeName(loader.adInfo.adVendorType)} ${adPlacementType.typeName} ad success, add to adPool")
                }
            }
        }, adParams)
    }
}
