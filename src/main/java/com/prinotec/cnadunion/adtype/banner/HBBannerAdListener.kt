/*
 * Callbacks a shown banner sends: viewed, closed, clicked, and failure with a message.
 */
package com.prinotec.cnadunion.adtype.banner

interface HBBannerAdListener {
    fun onAdViewed()
    fun onAdClosed()
    fun onAdClicked()
    fun onAdFailed(message: String)
}
