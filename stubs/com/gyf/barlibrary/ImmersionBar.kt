// Stand-in for the ImmersionBar library: sets the status bar's text colour on the activity window.
package com.gyf.barlibrary

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment

class ImmersionBar private constructor(private val activity: Activity) {
    private var darkFont = false

    fun statusBarDarkFont(isDarkFont: Boolean): ImmersionBar {
        darkFont = isDarkFont
        return this
    }

    @Suppress("DEPRECATION")
    fun init() {
        // Only the light-status-bar flag changes here; ImmersionBar's own init also sets the bar's
        // colour and layout.
        val decorView = activity.window.decorView
        val flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility =
            if (darkFont) decorView.systemUiVisibility or flag else decorView.systemUiVisibility and flag.inv()
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = ImmersionBar(activity)

        @JvmStatic
        fun with(fragment: Fragment) = ImmersionBar(fragment.requireActivity())
    }
}
