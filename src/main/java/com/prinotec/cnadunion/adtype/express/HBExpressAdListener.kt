/*
 * Callbacks a shown express ad sends; there is no close event, unlike banners.
 */
package com.prinotec.cnadunion.adtype.express

interface HBExpressAdListener {
    fun onAdViewed()
    fun onAdClicked()
    fun onAdFailed(message: String)
}
