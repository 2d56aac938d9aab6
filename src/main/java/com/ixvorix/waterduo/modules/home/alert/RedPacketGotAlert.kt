/*
 * Shows a non-cancelable, screen-wide dialog with a reward amount. The coins are converted to yuan
 * through UserInfoManager.rate and drawn with a gradient. Tapping the background dismisses the
 * dialog and then calls the listener.
 */
package com.ixvorix.waterduo.modules.home.alert

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.UserInfoManager

class RedPacketGotAlert(context: Context, val coins: Int) : HBAlertDialog(context) {
    var listener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        layoutParams?.width = HBDisplayUtil.screenWidth(context)
        window?.attributes = layoutParams
        setContentView(R.layout.alert_red_packet_got)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)

        val textSize = findViewById<TextView>(R.id.getMoney).textSize
        // The gradient runs vertically from y = 0 to the text size in pixels. CLAMP repeats the
        // end colour beyond that range.
        val linearGradient = LinearGradient(
            0f, 0f,
            0f, textSize, Color.parseColor("#FFCC82"), Color.parseColor("#FF9D4B"), Shader.TileMode.CLAMP
        )

        findViewById<TextView>(R.id.getMoney).apply {
            paint.shader = linearGradient
            // Coins are divided by the rate and formatted to one decimal. For example, 150 coins
            // at rate 100 show "¥1.5". String.format uses the default locale, so the decimal
            // separator can be a comma.
            text = "¥${String.format("%.1f", coins.toFloat() / UserInfoManager.rate)}"
        }

        findViewById<ImageView>(R.id.alertBg).apply {
            setOnClickListener {
                dismiss()
                listener?.invoke()
            }
        }
    }
}
