package com.prinotec.cnadunion.utils

import android.content.Context

object DisplayUtil {

    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /**
     * displayMetrics leaves the navigation bar out of the height.
     */
    fun screenWithOutNavigationBarHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
