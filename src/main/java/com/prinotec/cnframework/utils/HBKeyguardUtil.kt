/*
 * Wraps KeyguardManager queries and starts HBDismissKeyguardActivity to try to unlock.
 * inKeyGuardMode tells whether the keyguard restricts input. hasKeyguardSecure tells whether a
 * secure lock is set, and its wait decides how long the activity stays. Both queries report any
 * exception through reportException and then return false.
 */
package com.prinotec.cnframework.utils

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.analytics.reportException

/**
 * 屏幕锁工具类
 */
object HBKeyguardUtil {

    /**
     * 是否在锁屏上
     */
    fun inKeyGuardMode(): Boolean {
        var status = false
        try {
            val manager = HBApplication.context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            status = manager.inKeyguardRestrictedInputMode()
        } catch (e: Exception) {
            reportException(e)
        }
        return status
    }

    /**
     * 是否有锁屏(图案、PIN)
     */
    fun hasKeyguardSecure(context: Context): Boolean {
        var status = false
        try {
            val manager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // isKeyguardSecure is looked up and called by reflection. A missing method, an access
            // failure or a failed cast is reported and leaves status false.
            val isKeyguardSecure = KeyguardManager::class.java.getDeclaredMethod("isKeyguardSecure")
            isKeyguardSecure.isAccessible = true
            status = isKeyguardSecure.invoke(manager) as Boolean
        } catch (e: Exception) {
            reportException(e)
        }
        return status
    }

    /**
     * 尝试关闭屏幕锁
     */
    fun tryToUnlock(context: Context) {
        val intent = Intent(context, HBDismissKeyguardActivity::class.java)
        // NEW_TASK lets the activity start from a context that is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
