/*
 * A full-width dialog that cannot be cancelled, shown when a coin exchange hits a limit. limitType
 * picks the title, the description and the confirm text: the step case shows the passed coins, and
 * the random case shows GetCoinsLimitHelper.limitedRandomCoins. The confirm button pulses until
 * the dialog is dismissed. Every button logs an analytics event tagged with limitType, and a view
 * event is logged on creation. The caller's confirm action is stored by
 * setConfirmButtonClickedListener and runs only on a confirm click.
 */
package com.ixvorix.waterduo.modules.home.alert

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.UserInfoManager
import com.ixvorix.waterduo.modules.home.GetCoinsLimitHelper

class GetCoinsLimitAlert(
    context: Context,
    private val limitType: LimitType,
    private val coins: Int
) : HBAlertDialog(context) {

    enum class LimitType(val type: String) {
        STEPS_LIMIT("Step"),
        RANDOM_COINS_LIMIT("Random")
    }

    /**
     * Held so that the dismiss listener can stop this animation, which repeats forever.
     */
    private var confirmButtonScaleAnimator: ValueAnimator? = null
    /**
     * Read only when confirm is clicked, so it can be set before or after the dialog is shown. If
     * null, confirm just dismisses.
     */
    private var listener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The attributes are changed and then reassigned to the window so that the full screen
        // width takes effect.
        val layoutParams = window?.attributes
        layoutParams?.width = HBDisplayUtil.screenWidth(context)
        window?.attributes = layoutParams
        setContentView(R.layout.alert_get_coins_limit)

        when (limitType) {
            LimitType.STEPS_LIMIT -> {
                findViewById<TextView>(R.id.titleTextView).text = "步数兑换超过限额"
                findViewById<TextView>(R.id.descTextView).text = "需要观看视频才能继续兑换"
                findViewById<TextView>(R.id.confirmButton).text = "看视频兑换${coins}金币"
            }
            LimitType.RANDOM_COINS_LIMIT -> {
                findViewById<TextView>(R.id.titleTextView).text = "随机金币兑换超过限额"
                findViewById<TextView>(R.id.descTextView).text =
                    "当天领取随机金币超过${GetCoinsLimitHelper.limitedRandomCoins}，需要看视频才能继续兑换"
                findViewById<TextView>(R.id.confirmButton).text = "看视频继续兑换"
            }
        }

        // A dim amount of 1 makes everything behind the dialog fully dark.
        window?.setDimAmount(1f)
        window?.setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false)

        // Close button click listener
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
            // limitType.toString() gives the enum constant name, such as "STEPS_LIMIT", and not
            // its type string.
            HBAnalytics.logEvent(context, "get_coins_limit_alert", limitType.toString(), "close_button_clicked")
        }

        // Give up button click listener
        findViewById<TextView>(R.id.giveUpButton).setOnClickListener {
            dismiss()
            HBAnalytics.logEvent(context, "get_coins_limit_alert", limitType.toString(), "give_up_button_clicked")
        }

        // Confirm button click listener
        findViewById<TextView>(R.id.confirmButton).setOnClickListener {
            // The listener runs first. Dismiss then fires the dismiss listener, which stops the
            // animation.
            listener?.invoke()
            dismiss()
            HBAnalytics.logEvent(context, "get_coins_limit_alert", limitType.toString(), "confirm_button_clicked")
        }

        // 开始确认按钮的缩放动画
        confirmButtonScaleAnimator = ValueAnimator.ofFloat(1f, 1.1f).apply {
            // With REVERSE and 800 ms per pass, the scale goes 1.0→1.1→1.0 every 1.6 seconds.
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            duration = 800
            addUpdateListener { animation ->
                findViewById<TextView>(R.id.confirmButton).scaleX = animation.animatedValue as Float
                findViewById<TextView>(R.id.confirmButton).scaleY = animation.animatedValue as Float
            }
            start()
        }

        // 在对话框消失时停止动画
        setOnDismissListener {
            // A Dialog holds a single dismiss listener, so this one replaces any listener set on
            // the dialog before onCreate.
            confirmButtonScaleAnimator?.cancel()
        }

        // 设置显示的金币和钱的文本
        findViewById<TextView>(R.id.totalCoinsTextView).text = "${UserInfoManager.coins}"
        // The money text is shown exactly as UserInfoManager gives it, while the coins text is
        // formatted with a string template.
        findViewById<TextView>(R.id.moneyTextView).text = UserInfoManager.money

        // This is logged each time onCreate runs.
        HBAnalytics.logEvent(context, "get_coins_limit_alert", limitType.toString(), "page_viewed")
    }

    // Method to set the confirm button click listener
    fun setConfirmButtonClickedListener(listener: () -> Unit) {
        this.listener = listener
    }
}
