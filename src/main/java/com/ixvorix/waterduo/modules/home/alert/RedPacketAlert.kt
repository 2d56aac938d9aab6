/*
 * Shows a non-cancelable red packet dialog as wide as the screen. Tapping the background image
 * dismisses it and then calls the listener.
 */
package com.ixvorix.waterduo.modules.home.alert

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.ixvorix.waterduo.R

class RedPacketAlert(context: Context) : HBAlertDialog(context) {
    var listener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The width is written into the window attributes before setContentView. Assigning the
        // attributes back makes the window apply it. With a null window, nothing changes.
        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        layoutParams?.width = HBDisplayUtil.screenWidth(context)
        window?.attributes = layoutParams
        setContentView(R.layout.alert_red_packet)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)

        findViewById<ImageView>(R.id.alertBg).apply {
            setOnClickListener {
                dismiss()
                listener?.invoke()
            }
        }
    }
}
