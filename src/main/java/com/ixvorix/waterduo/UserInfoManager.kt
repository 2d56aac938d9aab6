/*
 * Holds the signed-in user's session as a process-wide singleton: profile, coin balance,
 * conversion rates and login token. Assigning userInfo, coins or stepToCoinsRate posts an EventBus
 * event so subscribers can refresh, while rate changes post nothing. The token is saved to MMKV on
 * each set and read back from MMKV on first access. updateUserInfo fetches the profile through
 * UserRequestHelper and stores it through the userInfo setter, which fires the change event.
 */
package com.ixvorix.waterduo

import com.google.gson.Gson
import com.prinotec.cnframework.mmkv.HBMMKV
import com.ixvorix.waterduo.common.CoinsChangedEvent
import com.ixvorix.waterduo.common.StepToCoinsRateChangedEvent
import com.ixvorix.waterduo.common.UserInfoChangedEvent
import com.ixvorix.waterduo.request.BaseCallback
import com.ixvorix.waterduo.request.ResultData
import com.ixvorix.waterduo.request.UserRequestHelper

import org.greenrobot.eventbus.EventBus

object UserInfoManager {
    private val TAG = "UserInfoManager"
    var userInfo: UserInfo? = null
        set(value) {
            field = value
            // Posted on every assignment, including null or an unchanged value.
            EventBus.getDefault().post(UserInfoChangedEvent())
        }
    var coins: Int = 0
        set(value) {
            field = value
            EventBus.getDefault().post(CoinsChangedEvent())
        }
    var rate: Int = 0

    // Loaded lazily from MMKV when not yet cached in memory
    var token = ""
        get() {
            if (field.isEmpty())
                // While no token is stored this re-reads MMKV on each access; isLogin depends on
                // this value.
                field = HBMMKV.getString(MMKV_USER_LOGIN_TOKEN, "")
            return field
        }
        set(value) {
            field = value
            HBMMKV.putString(MMKV_USER_LOGIN_TOKEN, value)
        }

    var stepToCoinsRate = 10000.0
        set(value) {
            field = value
            EventBus.getDefault().post(StepToCoinsRateChangedEvent())
        }

    private const val MMKV_USER_LOGIN_TOKEN: String = "MMKV_USER_LOGIN_TOKEN"

    val money: String
        get() {
            // Avoids dividing by zero; for example, coins 1234 with rate 100 gives "12.34".
            if (coins == 0 || rate == 0)
                return "0"

            return String.format("%.2f", (coins.toFloat() / rate.toFloat()))
        }

    val authorization: String
        get() = "Bearer $token"

    fun updateUserInfo() {
        UserRequestHelper.getUserInfo(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                val data = resultData.data.toString()
                val gson = Gson()
                // Only the success path is handled, so on failure the previous userInfo stays in
                // place.
                userInfo = gson.fromJson(data, UserInfo::class.java)
            }
        })
    }

    fun isLogin(): Boolean = token.isNotEmpty()

}
