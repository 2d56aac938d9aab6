/*
 * Groups stateless helpers for drawable tinting, the install timestamp, step-based distance,
 * calorie and duration estimates, and thousands-grouped number formatting. All three step helpers
 * assume a 0.6 metre stride, and getTimeByStep derives its result from getDistanceByStep.
 */
package com.ixvorix.waterduo.common

import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat
import com.prinotec.cnframework.HBApplication
import com.ixvorix.waterduo.BuildConfig
import java.text.DecimalFormat

object CommonUtils {
    val DEBUG= BuildConfig.DEBUG

    fun tintDrawable(drawable: Drawable, colors: ColorStateList): Drawable {
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTintList(wrappedDrawable, colors)
        return wrappedDrawable
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getInstalledTime(): Long {
        val packageManager = HBApplication.context.packageManager
        val packageInfo = packageManager.getPackageInfo(HBApplication.context.packageName, 0)

        return packageInfo.firstInstallTime
    }

    data class TimeByStep(val hour: Int, val min: Int, val second: Int)

    /**
     * 1步 0.6米
     */
    fun getDistanceByStep(steps: Int): Float {
        /**
         * Result is in kilometres, so 10000 steps gives 6.0.
         */
        return steps*0.6f/1000f
    }

    /**
     * 行走消耗卡路里：距离（千米）*体重（千克）*1.036
     */
    fun getCalorieByStep(steps: Int): Float {
       // Uses a fixed 60 kg weight: 10000 steps is 6 km, times 60, times 1.036, about 373.
       return steps*0.6f*60f*1.036f/1000f
    }

    fun getTimeByStep(steps: Int):TimeByStep{
        // Distance in metres is used directly as seconds, one metre per second: 10000 steps gives
        // 6000, split as 1 h 40 min 0 s.
        val allSecond=getDistanceByStep(steps)*1000
        val hour=(allSecond/3600).toInt()
        val min=((allSecond/60)% 60).toInt()
        val second=(allSecond% 60).toInt()
        return TimeByStep(hour,min,second)
    }


    fun formatString(num:Int):String{
        // Groups thousands with the default locale's separator, so 1234567 becomes 1,234,567.
        val df = DecimalFormat("#,###")
        return df.format(num)
    }
}
