/*
 * Shows a full-width modal after coins are earned, with the amount, the user's coin total and
 * money balance, a rotating shine and an optional express ad. onCreate builds everything, starts
 * the animations and chooses how the confirm button behaves. If the express ad placement is
 * enabled, the close button stays locked behind a three-second countdown while the ad loads;
 * otherwise it works at once. Callers register the close and double-coin callbacks, which run
 * before dismiss. The dismiss listener stops animators and the timer, releases the ad and sets a
 * flag that a late ad load checks.
 */
package com.ixvorix.waterduo.modules.home.alert

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator

import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.ixvorix.waterduo.Constants
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.UserInfoManager
import com.ixvorix.waterduo.common.view.RainbowFrameView
import kotlinx.android.synthetic.main.alert_get_coins_success.*

class GetCoinsSuccessAlert(context: Context, val coins: Int, private val doubleCoinsEnable: Boolean, private val coinsMultiple: String = "") : HBAlertDialog(context) {

    // Invoked by the close button, and by the confirm button when doubling is not offered; while
    // null, the buttons only dismiss.
    private var closeButtonClickedListener: (() -> Unit)? = null
    // Invoked only if the double-coin branch in onCreate wired the confirm button.
    private var doubleCoinButtonClickedListener: (() -> Unit)? = null
    private var doubleCoinsButtonScaleAnimator: ValueAnimator? = null
    private var shineBgRotateAnimator: ValueAnimator? = null

    // Counts down on the close button before it becomes clickable
    private val timer = object : CountDownTimer(2999, 100) {
        // millisUntilFinished / 1000 + 1 rounds up to whole seconds: 2999 shows "3s", 1500 shows
        // "2s" and 50 shows "1s", refreshed every 100 ms.
        override fun onTick(millisUntilFinished: Long) {
            closeButton.text = (millisUntilFinished / 1000 + 1).toString() + "s"
        }

        // Unlocks closing by replacing the countdown text with the close icon and turning back on
        // the cancelling that onCreate turned off.
        override fun onFinish() {
            closeButton.setBackgroundResource(R.drawable.ic_alert_close)
            closeButton.isClickable = true
            closeButton.text = null
            setCancelable(true)
        }
    }

    private companion object {
        const val TAG = "GetCoinSuccessAlert"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The width is set to the full screen width before setContentView, so the layout is sized
        // against it.
        val layoutParams = window?.attributes
        layoutParams?.width = HBDisplayUtil.screenWidth(context)
        window?.attributes = layoutParams
        setContentView(R.layout.alert_get_coins_success)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setDimAmount(1f)
        // Stays non-cancelable until the timer finishes or the no-ad branch below turns cancelling
        // back on.
        setCancelable(false)

        coinsTextView.text = coins.toString()
        totalCoinsTextView.text = UserInfoManager.coins.toString()
        // The total and the money are read once at creation and are not updated while the alert is
        // shown.
        moneyTextView.text = UserInfoManager.money + "元"

        closeButton.setOnClickListener {
            closeButtonClickedListener?.invoke()
            dismiss()
        }
        closeButton.isClickable = false

        // Runs on every way of dismissing; dismissed must be set here so that an ad arriving later
        // is released rather than shown.
        setAntiLeakOnDismissListener {
            dismissed = true
            doubleCoinsButtonScaleAnimator?.cancel()
            rainbowFrameView.stopAnimation()
            shineBgRotateAnimator?.cancel()
            expressAd?.release()
            timer.cancel()
        }

        shineBgRotateAnimator = ValueAnimator.ofFloat(0F, 360F)
        shineBgRotateAnimator?.repeatCount = ValueAnimator.INFINITE
        shineBgRotateAnimator?.repeatMode = ValueAnimator.RESTART
        shineBgRotateAnimator?.interpolator = LinearInterpolator()
        shineBgRotateAnimator?.duration = 6000
        // A linear 0 to 360 sweep over 6000 ms that restarts turns the shine at a steady 60
        // degrees per second.
        shineBgRotateAnimator?.addUpdateListener {
            sunLight.rotation = it.animatedValue as Float
        }
        shineBgRotateAnimator?.start()

        // Doubling is offered only when the caller allows it and the reward video placement is
        // enabled; otherwise the confirm button acts like close.
        if (doubleCoinsEnable && HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
            // Pulses the layout between 100% and 110% scale, taking 800 ms each way.
            doubleCoinsButtonScaleAnimator = ValueAnimator.ofFloat(1F, 1.1F)
            doubleCoinsButtonScaleAnimator?.repeatCount = ValueAnimator.INFINITE
            doubleCoinsButtonScaleAnimator?.repeatMode = ValueAnimator.REVERSE
            doubleCoinsButtonScaleAnimator?.duration = 800
            doubleCoinsButtonScaleAnimator?.addUpdateListener {
                descLayout2.setScaleX(it.animatedValue as Float)
                descLayout2.setScaleY(it.animatedValue as Float)
            }
            doubleCoinsButtonScaleAnimator?.start()
            confirmButton.setOnClickListener {
                doubleCoinButtonClickedListener?.invoke()
                dismiss()
            }
            confirmButton.text = "金币翻倍"
            doubleCoinBubble.visibility = View.VISIBLE
            // coinsMultiple defaults to an empty string, so in that case the bubble shows only
            // "x".
            doubleCoinBubble.text = "x" + coinsMultiple
        } else {
            confirmButton.setOnClickListener {
                closeButtonClickedListener?.invoke()
                dismiss()
            }
            confirmButton.setTextColor(context.resources.getColor(R.color.white))
            confirmButton.text = "我知道了"
            doubleCoinBubble.visibility = View.GONE
        }
        // With the ad placement enabled, closing waits for the timer's onFinish; with it disabled,
        // the close icon and cancelling are available at once.
        if (HBExpressAdManager.isAdPlacementEnable("alert_express")) {
            loadExpressAd()
            closeButton.isClickable = false
            timer.start()
            container.visibility = View.VISIBLE
        } else {
            closeButton.text = null
            closeButton.isClickable = true
            closeButton.setBackgroundResource(R.drawable.ic_alert_close)
            setCancelable(true)
            container.visibility = View.GONE
        }

        HBAnalytics.logEvent(context, "get_coin_success_alert", "page_viewed")
    }

    fun setDoubleCoinButtonClickedListener(listener: () -> Unit) {
        doubleCoinButtonClickedListener = listener
    }

    fun setCloseButtonClickedListener(listener: () -> Unit) {
        closeButtonClickedListener = listener
    }

    // Set only after a successful load and released by the dismiss listener.
    var expressAd: HBExpressAd? = null
    private var dismissed = false

    // ownerActivity must be set before this runs, or the !! throws.
    private fun loadExpressAd() {
        Log.d(TAG, "开始加载广告")
        // The ad width in dp is the screen width less 24 dp on each side: a 1080 px screen at
        // density 3 gives 1080 - 144 = 936 px, which is 312 dp.
        val adWidth = HBDisplayUtil.px2Dp(context, (HBDisplayUtil.screenWidth(context) - 2 * HBDisplayUtil.dp2Px(context, 24f)).toFloat())
        HBAnalytics.logEvent(context, "ad", "alert_express", "load")
        HBExpressAdManager.loadAd(ownerActivity!!, "alert_express", object : HBAdLoadListener<HBExpressAd> {
            override fun onSucceed(ad: HBExpressAd) {
                // An ad that loads after dismiss is released at once, as the dismiss listener has run.
                if (dismissed) { ad.release(); return }
                adContainer.removeAllViews()
                expressAd = ad
                expressAd?.show(adContainer, object : HBExpressAdListener {
                    override fun onAdViewed() {
                        Log.d(TAG, "广告展示")
                        // Each event is logged twice, once under a vendor-specific category and
                        // once under the generic "ad" category.
                        HBAnalytics.logEvent(context, "ad_" + ad.adInfo.adVendorTypeName, "alert_express", "viewed")
                        HBAnalytics.logEvent(context, "ad", "alert_express", "viewed")
                    }

                    override fun onAdClicked() {
                        Log.d(TAG, "广告被点击")
                        HBAnalytics.logEvent(context, "ad_" + ad.adInfo.adVendorTypeName, "alert_express", "clicked")
                        HBAnalytics.logEvent(context, "ad", "alert_express", "clicked")
                    }

                    override fun onAdFailed(message: String) {
                        Log.d(TAG, "message: $message")
                        HBAnalytics.logEvent(context, "ad_" + ad.adInfo.adVendorTypeName, "alert_express", "failed")
                        HBAnalytics.logEvent(context, "ad", "alert_express", "failed")
                    }

                }, ownerActivity)
                // After a successful show, another ad for the same placement and width is
                // preloaded for later use.
                HBExpressAdManager.preloadAd(ownerActivity!!, "alert_express", HBAdParams(adWidth.toFloat(), 0F))
            }

            // A failed load is only logged and does not stop the close countdown.
            override fun onFailed(message: String) {
                Log.d(TAG, "message " + message)
                HBAnalytics.logEvent(context, "ad", "alert_express", "failed")
            }

        }, HBAdParams(adWidth.toFloat(), 0F))
    }
}
