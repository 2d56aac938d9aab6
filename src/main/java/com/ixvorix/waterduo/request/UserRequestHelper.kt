/*
 * Wraps the UserRequest service so screens can enqueue account, health-profile, double-coin and
 * ad-config calls with one Callback. Where both a signed-in and a visitor endpoint exist,
 * UserInfoManager.isLogin() is read at call time to pick one. Fee, ad-removal and version lookups
 * use a single endpoint.
 */
package com.ixvorix.waterduo.request

import com.ixvorix.waterduo.UserInfoManager
import okhttp3.ResponseBody
import retrofit2.Callback

object UserRequestHelper {
    /**
     * Created on first access to the object, from the shared RequestManager.retrofit instance.
     */
    private val request: UserRequest = RequestManager.retrofit.create(UserRequest::class.java)

    fun saveUserHealthInfo(sex: Int, sportLevel: Int, weight: String, getUptime: String, sleepTime: String, callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.saveUserHealthInfo(sex, sportLevel, weight, getUptime, sleepTime).enqueue(callback)
        } else {
            request.visitorSaveUserHealthInfo(sex, sportLevel, weight, getUptime, sleepTime).enqueue(callback)
        }
    }

    fun getUserInfo(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getUserInfo().enqueue(callback)
        } else {
            request.getVisitorUserInfo().enqueue(callback)
        }
    }

    /**
     * enable is sent unchanged as the is_open_ads form field; this helper does not limit it to 0
     * or 1.
     */
    fun switchDoubleCoinsMode(enable: Int, callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.switchDoubleCoinsMode(enable).enqueue(callback)
        } else {
            request.visitorSwitchDoubleCoinsMode(enable).enqueue(callback)
        }
    }

    fun getRemoveAdsFee(callback: Callback<ResponseBody>) {
        request.getRemoveAdsFee().enqueue(callback)
    }

    fun removeAds(callback: Callback<ResponseBody>) {
        request.removeAds().enqueue(callback)
    }

    fun getNewVersionInfo(callback: Callback<ResponseBody>) {
        request.getNewVersionInfo().enqueue(callback)
    }

    /**
     * Fetches the ad config from the double-coins-mode endpoints: walkAdsConfigByAuth when signed
     * in, walkAdsConfig otherwise.
     */
    fun getDisturbInterstitialAdsConfig(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getDoubleCoinsModeAdsConfig().enqueue(callback)
        } else {
            request.getVisitorDoubleCoinsModeAdsConfig().enqueue(callback)
        }
    }

    fun getWeixinAppId(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getWeixinAppId().enqueue(callback)
        } else {
            request.getVisitorWeixinAppId().enqueue(callback)
        }
    }
}
