/*
 * Shows a dialog with a message, a confirm button and an optional cancel button, all labelled from
 * constructor text. The listeners and dismissEnable are read only when a button is tapped, so they
 * can be set at any time before then. Each button runs its listener first and then closes the
 * dialog only if dismissEnable is true.
 */
package com.ixvorix.waterduo.common.view

import android.content.Context
import android.os.Bundle
import android.view.View
import com.prinotec.cnframework.HBAlertDialog
import com.ixvorix.waterduo.R
import kotlinx.android.synthetic.main.alert_simple.*

class SimpleAlert(context: Context, private val descText: String, private val confirmButtonText: String, private val cancelButtonText: String? = null): HBAlertDialog(context) {
    var confirmListener: (() -> Unit)? = null
    var cancelListener: (() -> Unit)? = null
    // Set to false to keep the dialog open after either button, and the caller must then dismiss
    // it.
    var dismissEnable = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_simple)
        // These synthetic view references resolve only after setContentView has inflated
        // alert_simple.
        descTextView.text = descText
        confirmButton.text = confirmButtonText
        confirmButton.setOnClickListener {
            confirmListener?.invoke()
            if (dismissEnable) {
                dismiss()
            }
        }
        // A null label hides the cancel button, so cancelListener can never fire.
        if (cancelButtonText == null) {
            cancelButton.visibility = View.GONE
        } else {
            cancelButton.visibility = View.VISIBLE
            cancelButton.text = cancelButtonText
            cancelButton.setOnClickListener {
                cancelListener?.invoke()
                if (dismissEnable) {
                    dismiss()
                }
            }
        }
    }
}
