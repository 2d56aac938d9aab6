package com.prinotec.cnframework

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Window

/**
 * Base of the app's alerts: a dialog without a title, whose dismiss listener is released again
 * through AntiLeakOnDismissListener.
 */
open class HBAlertDialog(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun setAntiLeakOnDismissListener(listener: (dialog: DialogInterface) -> Unit) {
        setOnDismissListener(AntiLeakOnDismissListener(listener))
    }
}
