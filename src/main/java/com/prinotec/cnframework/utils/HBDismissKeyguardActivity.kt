/*
 * Asks the system to dismiss the lock screen and then closes itself. onCreate adds window flags
 * and, from API 26 (O), calls requestDismissKeyguard. A pre-draw listener on the decor view waits
 * for the first frame, removes itself and posts finish. The delay is 1000 ms when a secure
 * keyguard is set, otherwise zero. HBKeyguardUtil.tryToUnlock starts this activity.
 */
package com.prinotec.cnframework.utils

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import com.prinotec.cnframework.HBActivity

/**
 * 通过该Activity没有特殊权限也可以关闭锁屏
 */
class HBDismissKeyguardActivity : HBActivity() {

    /**
     * Handler created on the creating thread, used to post the delayed finish runnable.
     */
    private val handler = Handler()

    private var onPreDrawListener: ViewTreeObserver.OnPreDrawListener? = null

    private val runnable: Runnable = Runnable {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 全屏并关闭非安全锁屏
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // 进行关闭锁屏的操作
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        }

        // finish 掉当前activity
        onPreDrawListener = ViewTreeObserver.OnPreDrawListener {
            val view: View = window.decorView
            // Removing the listener on the first draw means finish is scheduled only once.
            view.viewTreeObserver.removeOnPreDrawListener(onPreDrawListener)
            handler.postDelayed(runnable, if(HBKeyguardUtil.hasKeyguardSecure(this)) 1000L else 0L)
            true
        }
        val view = window.decorView
        view.viewTreeObserver.addOnPreDrawListener(onPreDrawListener)
    }

}
