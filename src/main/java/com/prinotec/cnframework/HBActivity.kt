/*
 * Base activity that wraps its context through HBLanguageUtil, recreates itself on resume after
 * the stored country value changes, and keeps at most one dialog, which it dismisses before
 * showing another and on destroy. The country watch is registered in onCreate and removed in
 * onDestroy.
 */
package com.prinotec.cnframework

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.prinotec.cnframework.mmkv.HBMMKV
import com.prinotec.cnframework.utils.HBLanguageUtil

open class HBActivity: AppCompatActivity() {
    private var dialog: Dialog? = null

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(HBLanguageUtil.attachBaseContext(context))
    }

    private var isLanguageChanged = false
    private var observer: ContentObserver? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Handler is made on the thread running onCreate, and onChange only sets a flag, so
        // the recreate waits for the next onResume.
        observer = object : ContentObserver(Handler()) {
            override fun onChange(selfChange: Boolean) {
                isLanguageChanged = true
            }
        }
        HBMMKV.registerObserver(this, observer!!, HBLanguageUtil.MMKV_COUNTRY)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            setIntent(it)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isLanguageChanged) {
            isLanguageChanged = false
            recreate()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissDialog()
        observer?.let {
            HBMMKV.unregisterObserver(this, it)
        }
    }

    /**
     * Returns false if the activity is finishing or showing throws; otherwise the old dialog is
     * dismissed, the new one stored and true returned, even when it is null.
     */
    fun showDialog(dialog: Dialog?): Boolean {
        return try {
            if (isFinishing) {
                return false
            }
            dismissDialog()
            this.dialog = dialog
            dialog?.show()
            true
        } catch (e: Exception) {
            false
        }
    }

    fun isDialogShowing(): Boolean {
        return dialog?.isShowing ?: false
    }

    private fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }
}
