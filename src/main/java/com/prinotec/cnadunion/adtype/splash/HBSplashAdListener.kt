/*
 * Callbacks a splash ad sends while it is shown. onAdDismissed uses DismissedType to say whether
 * the user skipped, the countdown ended, loading failed, or something else ended the splash.
 */
package com.prinotec.cnadunion.adtype.splash

interface HBSplashAdListener {
    fun onAdViewed()
    fun onAdClicked()
    fun onAdDismissed(dismissedType: DismissedType, message: String)

    enum class DismissedType {
        /**
         * 点击跳过的方式进入hall
         */
        SKIP,

        /**
         * 开屏页倒计时结束的方式进入hall
         */
        TIME_OVER,

        /**
         * 请求开屏广告失败，或者noad后，无需等待的方式进入hall
         */
        ERROR,

        /**
         * 其他方式进入Hall，比如切后台后再回来，或者onDestory之后进入
         */
        OTHER
    }
}
