// Stand-in for the OneWay ad SDK (mobi.oneway.export): rewarded ad callbacks.
package mobi.oneway.export.AdListener

import mobi.oneway.export.enums.OnewayAdCloseType
import mobi.oneway.export.enums.OnewaySdkError

interface OWRewardedAdListener {
    fun onAdReady()
    fun onAdShow(tag: String?)
    fun onAdClick(tag: String?)
    fun onAdFinish(tag: String?, type: OnewayAdCloseType?, sessionId: String?)
    fun onAdClose(tag: String?, closeType: OnewayAdCloseType?)
    fun onSdkError(error: OnewaySdkError?, msg: String?)
}
