package com.prinotec.cnframework.utils

import android.content.Context
import android.content.res.Resources

/**
 * Unit conversions by the context's display metrics; a null context uses the system's.
 */
object HBDisplayUtil {

    private fun metrics(context: Context?) = (context?.resources ?: Resources.getSystem()).displayMetrics

    fun dp2Px(context: Context?, dp: Float): Float = dp * metrics(context).density

    fun px2Dp(context: Context?, px: Float): Float = px / metrics(context).density

    fun sp2Px(context: Context?, sp: Float): Float = sp * metrics(context).scaledDensity

    fun screenWidth(context: Context?): Int = metrics(context).widthPixels
}
