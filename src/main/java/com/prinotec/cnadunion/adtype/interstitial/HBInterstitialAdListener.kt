/*
 * Callbacks a shown interstitial sends: viewed, closed, clicked, and failure.
 */
package com.prinotec.cnadunion.adtype.interstitial

interface HBInterstitialAdListener {
    fun onAdViewed()
    fun onAdClosed()
    fun onAdClicked()
    fun onAdFailed(message: String)
}
