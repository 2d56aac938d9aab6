/*
 * Starts the app's services before any screen opens. onCreate passes the channel id from
 * RequestManager to both analytics and the ad config. It then starts push with a listener that
 * sends brand tokens through reportPushToken, and finally starts loading the user info. instance
 * is assigned first, so code that runs later can reach the Application. logout only clears the
 * stored token and user info.
 */
package com.ixvorix.waterduo

import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.pushunion.HBPushListener
import com.prinotec.pushunion.HBPushManager
import com.ixvorix.waterduo.request.BaseCallback
import com.ixvorix.waterduo.request.PushRequestHelper
import com.ixvorix.waterduo.request.RequestManager
import com.ixvorix.waterduo.request.ResultData

class WalkerApplication : HBApplication() {

    override fun onCreate() {
        super.onCreate()
        // Assigned before the SDK calls; being lateinit, reading instance before this line throws.
        instance = this

        // Read once and passed to analytics and the ad config alike.
        val channelId = RequestManager.getChannelId()
        HBAnalytics.init(UMENG_APP_KEY, channelId, BuildConfig.DEBUG)
        HBAdConfigManager.init(
            this,
            Constants.appId,
            channelId,
            packageManager.getPackageInfo(packageName, 0).versionName,
            BuildConfig.DEBUG
        )
        // Only the Huawei, OPPO and vivo callbacks deliver tokens; every init callback, Xiaomi's
        // included, does nothing.
        HBPushManager.init(this, BuildConfig.DEBUG, object : HBPushListener {
            override fun onHuaweiPushInited() {}

            override fun onHuaweiPushToken(token: String?) = reportPushToken(HBPushManager.BRAND_TYPE_HUAWEI, token)

            override fun onXiaomiPushInited() {}

            override fun onOppoPushInited() {}

            override fun onOppoPushToken(token: String?) = reportPushToken(HBPushManager.BRAND_TYPE_OPPO, token)

            override fun onVivoPushInited() {}

            override fun onVivoPushToken(token: String?) = reportPushToken(HBPushManager.BRAND_TYPE_VIVO, token)
        })
        // Visitors and stored logins alike: user info, then coins and rate through its event.
        UserInfoManager.updateUserInfo()
    }

    private fun reportPushToken(brandType: Int, token: String?) {
        // A null or empty token is never reported.
        if (token.isNullOrEmpty()) {
            return
        }
        // The answer is ignored and a failed report is not retried here.
        PushRequestHelper.reportPushToken(brandType, token, object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {}
        })
    }

    /**
     * An empty token with null userInfo is what the tests check as logged out.
     */
    fun logout() {
        UserInfoManager.token = ""
        UserInfoManager.userInfo = null
    }

    companion object {
        private const val UMENG_APP_KEY = "5f7befe1e851941fa6e8b2bc"

        lateinit var instance: WalkerApplication
            private set
    }
}
