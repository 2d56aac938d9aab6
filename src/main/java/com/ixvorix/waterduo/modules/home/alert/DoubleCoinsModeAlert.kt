/*
 * A dialog whose buttons depend on closeMode. In close mode, the confirm and cancel buttons both
 * show at a fixed width, and each runs its optional callback and then dismisses. In the other mode
 * only the confirm button is wired. The close button always dismisses without calling either
 * callback.
 */
package com.ixvorix.waterduo.modules.home.alert

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.ixvorix.waterduo.R

class DoubleCoinsModeAlert(
    context: Context,
    private val closeMode: Boolean,
    private val confirmListener: (() -> Unit)? = null,
    private val cancelListener: (() -> Unit)? = null
) : HBAlertDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.alert_double_coins_mode)

        // Close button click listener
        findViewById<View>(R.id.closeButton).setOnClickListener {
            dismiss()
        }

        // The cancel button's visibility and listener are set only in this branch, so in the other
        // mode it keeps whatever the layout declares.
        if (closeMode) {
            // Confirm button click listener for close mode
            findViewById<TextView>(R.id.confirmButton).setOnClickListener {
                // The callback runs before dismiss. A null listener makes the button just dismiss.
                confirmListener?.invoke()
                dismiss()
            }

            // Show cancel button for close mode
            findViewById<TextView>(R.id.cancelButton).visibility = View.VISIBLE

            // Cancel button click listener
            findViewById<TextView>(R.id.cancelButton).setOnClickListener {
                cancelListener?.invoke()
                dismiss()
            }

            // Set width for both buttons when in close mode
            val confirmButtonLayoutParams =
                findViewById<TextView>(R.id.confirmButton).layoutParams as ConstraintLayout.LayoutParams
            val cancelButtonLayoutParams =
                findViewById<TextView>(R.id.cancelButton).layoutParams as ConstraintLayout.LayoutParams

            // The 120dp width is turned into pixels by HBDisplayUtil and cut to an Int. The params
            // objects are changed in place, not reassigned.
            confirmButtonLayoutParams.width = HBDisplayUtil.dp2Px(context, 120f).toInt()
            cancelButtonLayoutParams.width = HBDisplayUtil.dp2Px(context, 120f).toInt()
        } else {
            // Confirm button click listener for non-close mode with dismiss
            findViewById<TextView>(R.id.confirmButton).setOnClickListener {
                // Same order as close mode, callback then dismiss. cancelListener is never invoked
                // on this path.
                confirmListener?.invoke()
                dismiss()
            }
        }
    }
}
