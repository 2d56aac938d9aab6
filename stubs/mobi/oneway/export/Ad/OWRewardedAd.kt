// Stand-in for the OneWay ad SDK (mobi.oneway.export): a rewarded ad with no player; showing plays through at once.
package mobi.oneway.export.Ad

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import mobi.oneway.export.AdListener.OWRewardedAdListener
import mobi.oneway.export.enums.OnewayAdCloseType
import mobi.oneway.export.enums.OnewaySdkError

class OWRewardedAd(context: Context, private val placementId: String?, private val listener: OWRewardedAdListener) {
    var isReady = false
        private set

    private fun post(run: () -> Unit) {
        Handler(Looper.getMainLooper()).post(run)
    }

    fun loadAd() = post {
        when {
            OnewaySdk.appId == null -> listener.onSdkError(OnewaySdkError.INITIALIZE_ERROR, "OnewaySdk not configured")
            placementId.isNullOrEmpty() -> listener.onSdkError(OnewaySdkError.LOAD_ERROR, "empty placement id")
            else -> {
                isReady = true
                listener.onAdReady()
            }
        }
    }

    /**
     * The activity is ignored and onAdClick never fires; the OneWay SDK shows the ad in it and
     * reports clicks.
     */
    fun show(activity: Activity) = post {
        if (!isReady) return@post listener.onSdkError(OnewaySdkError.SHOW_ERROR, "ad not ready")
        isReady = false
        listener.onAdShow(placementId)
        listener.onAdFinish(placementId, OnewayAdCloseType.COMPLETED, null)
        listener.onAdClose(placementId, OnewayAdCloseType.COMPLETED)
    }
}
