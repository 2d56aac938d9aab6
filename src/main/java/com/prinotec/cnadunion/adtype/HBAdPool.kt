/*
 * Keeps loaded ads per placement, with each list sorted by adSortWeight descending so that popAd
 * returns the highest-weight ad. An ad expires adExpireTime seconds after its loadedTime. addAd
 * and popAd prune expired ads first, while existValidAd only checks and removes nothing.
 */
package com.prinotec.cnadunion.adtype

import android.util.Log
import com.prinotec.cnadunion.AdVenderType

class HBAdPool<T: HBBaseAd> {
    val adsMap = mutableMapOf<String, MutableList<T>>()

    private fun removeInvalidAd() {
        val iterator: MutableIterator<MutableMap.MutableEntry<String, MutableList<T>>> = adsMap.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            entry.value.removeAll {
                // Example: with adExpireTime 1800, an ad loaded more than 1800000 ms ago is
                // dropped.
                System.currentTimeMillis() - it.loadedTime > 1000L * it.adInfo.adExpireTime
            }
            // Also removes lists that popAd left empty, so popAd never calls removeAt on an empty
            // list.
            if (entry.value.isEmpty()) {
                iterator.remove()
            }
        }
    }

    fun addAd(ad: T) {
        Log.d(HBAdHelper.TAG, "start add ad, adInfo:${ad.adInfo}")
        printAdInfo()
        removeInvalidAd()
        if (adsMap.containsKey(ad.adPlacement)) {
            // A new OneWay ad replaces any OneWay ad already pooled for this placement
            if (ad.adInfo.adVendorType == AdVenderType.ONEWAY.typeId) {
                adsMap[ad.adPlacement]?.removeAll { it.adInfo.adVendorType == AdVenderType.ONEWAY.typeId }
            }
            adsMap[ad.adPlacement]?.add(ad)
            if ((adsMap[ad.adPlacement]?.size ?: 0) > 1) {
                // The sort is stable, so ads with equal weight keep their insertion order.
                adsMap[ad.adPlacement]?.sortByDescending { it.adInfo.adSortWeight }
            }
        } else {
            adsMap[ad.adPlacement] = mutableListOf(ad)
        }
        Log.d(HBAdHelper.TAG, "end add ad, adInfo:${ad.adInfo}")
        printAdInfo()
    }

    fun existValidAd(adPlacement: String): Boolean {
        adsMap[adPlacement]?.let {
            it.forEach {
                // An ad exactly at its expiry counts as invalid here but is not pruned, because
                // removeInvalidAd uses >.
                if (System.currentTimeMillis() - it.loadedTime < 1000L * it.adInfo.adExpireTime) {
                    return true
                }
            }
        }
        return false
    }

    fun existValidAd(adPlacement: String, adVendorType: Int): Boolean {
        adsMap[adPlacement]?.let {
            it.forEach {
                if (System.currentTimeMillis() - it.loadedTime < 1000L * it.adInfo.adExpireTime && it.adInfo.adVendorType == adVendorType) {
                    return true
                }
            }
        }
        return false
    }

    fun popAd(adPlacement: String): T? {
        removeInvalidAd()
        // Returns null when the placement has no list; the popped ad leaves the pool for good
        // unless the caller adds it back.
        return adsMap[adPlacement]?.removeAt(0)
    }

    fun printAdInfo() {
        adsMap.forEach { entry ->
            entry.value.forEach {
                Log.d(HBAdHelper.TAG, "adPool adPlacement: ${entry.key}, ad.adInfo: ${it.adInfo}, ad.loadedTime: ${it.loadedTime}")
            }
        }
    }

}
