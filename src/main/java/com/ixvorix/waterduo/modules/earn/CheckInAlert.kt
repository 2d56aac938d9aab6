/*
 * Shows a full-width check-in reward dialog with the signed-in day count, the coins earned and the
 * user's balances, plus an optional express ad and an optional pulsing double-coin button.
 * onCreate builds the whole view and decides both options from ad placement switches. When the ad
 * is enabled, a three-second countdown keeps the dialog from being closed. The host registers the
 * close and double-coin callbacks, which run on the matching clicks. One dismiss listener stops
 * the countdown and the animation, releases any ad, and sets a flag that the asynchronous ad load
 * checks.
 */
package com.ixvorix.waterduo.modules.earn

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.TextView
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
import kotlinx.android.synthetic.main.alert_check_in.*
import java.text.DecimalFormat

class CheckInAlert(context: Context, private val checkInfo: CheckInfo, private val signDays: Int, private val doubleCoinsEnable: Boolean) : HBAlertDialog(context) {

    private var closeButtonClickedListener: (() -> Unit)? = null
    private var doubleCoinButtonClickedListener: (() -> Unit)? = null
    private var doubleCoinButtonScaleAnimator: ValueAnimator? = null

    private companion object {
        const val TAG = "CheckInAlert"
    }

    // 关闭按钮倒计时，结束后才允许关闭
    private val timer = object : CountDownTimer(2999, 100) {

        // Called every 100 ms over 2999 ms; integer division plus one rounds the remaining time
        // up, so 2950 ms shows 3s, 1500 ms shows 2s and 400 ms shows 1s.
        override fun onTick(millisUntilFinished: Long) {
            closeButton.text = ((millisUntilFinished / 1000) + 1).toString() + "s"
        }

        // Restores the close icon and unlocks both the button and back or outside cancellation
        // once the countdown ends.
        override fun onFinish() {
            closeButton.setBackgroundResource(R.drawable.ic_alert_close)
            closeButton.isClickable = true
            closeButton.text = null
            setCancelable(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stretches the dialog to the full screen width and fully dims the content behind it.
        val params = window?.attributes
        params?.width = HBDisplayUtil.screenWidth(context)
        window?.attributes = params
        window?.setDimAmount(1f)
        setContentView(R.layout.alert_check_in)

        // The close callback runs before dismiss. Setting it makes the button clickable, so it is
        // set before the countdown below locks the button.
        closeButton.setOnClickListener {
            closeButtonClickedListener?.invoke()
            dismiss()
        }

        // With the ad enabled, the close button and cancellation stay locked until the timer's
        // onFinish; otherwise they are unlocked at once with the plain close icon.
        if (HBExpressAdManager.isAdPlacementEnable("alert_express")) {
            loadExpressAd()
            closeButton.isClickable = false
            setCancelable(false)
            timer.start()
        } else {
            closeButton.text = null
            closeButton.isClickable = true
            closeButton.setBackgroundResource(R.drawable.ic_alert_close)
            setCancelable(true)
        }

        getMoney.text = "已签到${signDays}天, 获得"
        getMoneyCoins.text = "${checkInfo.coins}金币"

        // Groups the coin balance in thousands, so 12345 is shown as 12,345.
        val df = DecimalFormat("#,###")
        coinCountTextView.text = df.format(UserInfoManager.coins)
        currentMoneyTextView.text = "${UserInfoManager.money}元"

        // The button appears only when the caller allows doubling and the reward video placement
        // is enabled; otherwise GONE removes it from the layout.
        if (doubleCoinsEnable && HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
            doubleCoinButton.setOnClickListener {
                dismiss()
                doubleCoinButtonClickedListener?.invoke()
                HBAnalytics.logEvent(context, "check_in", "alert", "double_coin_button_clicked")
            }
            // Pulses the button between normal size and 110%, 800 ms each way, repeating until the
            // dismiss listener cancels it.
            doubleCoinButtonScaleAnimator = ValueAnimator.ofFloat(1f, 1.1f).apply {
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                duration = 800
                addUpdateListener {
                    doubleCoinButton.scaleX = it.animatedValue as Float
                    doubleCoinButton.scaleY = it.animatedValue as Float
                }
            }
            doubleCoinButtonScaleAnimator?.start()
        } else {
            doubleCoinButton.visibility = View.GONE
        }

        // Setting dismissed makes a late ad load release its ad instead of showing it, and
        // cancelling the timer keeps onFinish from touching a closed dialog.
        setAntiLeakOnDismissListener {
            dismissed = true
            doubleCoinButtonScaleAnimator?.cancel()
            expressAd?.release()
            timer.cancel()
        }
        HBAnalytics.logEvent(context, "check_in", "alert", "viewed")
    }

    fun setDoubleCoinButtonClickedListener(listener: () -> Unit) {
        this.doubleCoinButtonClickedListener = listener
    }

    fun setCloseButtonClickedListener(listener: () -> Unit) {
        this.closeButtonClickedListener = listener
    }

    /**
     * This stays null until an ad loads. It is released on dismiss; one that loads after dismiss is
     * released at once.
     */
    internal var expressAd: HBExpressAd? = null
    /**
     * Set only by the dismiss listener and read in onSucceed; nothing resets it.
     */
    private var dismissed = false

    private fun loadExpressAd() {
        // The ad width is the screen width less 24 dp on each side, computed in pixels and
        // converted to dp; the height passed is 0.
        val adWidth = HBDisplayUtil.px2Dp(context, HBDisplayUtil.screenWidth(context).toFloat() - HBDisplayUtil.dp2Px(context, 24f) * 2)
        val params = HBAdParams(adWidth, 0f)
        val adPlacementId = "alert_express"
        HBAnalytics.logEvent(context, "ad", adPlacementId, "load")
        HBExpressAdManager.loadAd(ownerActivity!!, adPlacementId, object : HBAdLoadListener<HBExpressAd> {
            override fun onSucceed(ad: HBExpressAd) {
                if (dismissed) { ad.release(); return }
                // Clears the container before showing the new ad, and keeps the ad so the dismiss
                // listener can release it.
                adContainer.removeAllViews()
                expressAd = ad
                expressAd?.let {
                    expressAd!!.show(adContainer, object : HBExpressAdListener {
                        override fun onAdViewed() {
                            divisionLine.visibility = View.VISIBLE
                            Log.d(TAG, "广告展示")
                            // Each ad event is logged twice, once under a vendor-specific category
                            // and once under the generic ad category.
                            HBAnalytics.logEvent(context, "ad_${ad.adInfo.adVendorTypeName}", adPlacementId, "viewed")
                            HBAnalytics.logEvent(context, "ad", adPlacementId, "viewed")
                        }

                        override fun onAdClicked() {
                            Log.d(TAG, "广告被点击")
                            HBAnalytics.logEvent(context, "ad_${ad.adInfo.adVendorTypeName}", adPlacementId, "clicked")
                            HBAnalytics.logEvent(context, "ad", adPlacementId, "clicked")
                        }

                        override fun onAdFailed(message: String) {
                            Log.d(TAG, "message: $message")
                            HBAnalytics.logEvent(context, "ad_${ad.adInfo.adVendorTypeName}", adPlacementId, "failed")
                            HBAnalytics.logEvent(context, "ad", adPlacementId, "failed")
                        }

                    }, ownerActivity)
                }
            }

            // A failed load leaves the container empty; the close countdown keeps running
            // regardless.
            override fun onFailed(message: String) {
                Log.d(TAG, "message $message")
                HBAnalytics.logEvent(context, "ad", adPlacementId, "ad_failed")
            }

        }, params)
    }
}
