/*
 * Shows a simple login dialog: the close icon only dismisses it, while the login text shows a wait
 * toast, dismisses, and then calls WXManager.tryToLogin with the dialog's context.
 */
package com.ixvorix.waterduo.modules.login

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.prinotec.cnframework.HBAlertDialog
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.common.WXManager

class WeixinLoginAlert(context: Context) : HBAlertDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.alert_weixin_login)

        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            dismiss()
        }

        // The toast and dismiss come before the login call, so the dialog is already closing when
        // tryToLogin runs.
        findViewById<TextView>(R.id.loginTextView).setOnClickListener {
            Toast.makeText(context, "正在登录，请稍后", Toast.LENGTH_SHORT).show()
            dismiss()
            WXManager.tryToLogin(context)
        }
    }
}
