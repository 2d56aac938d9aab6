// Stand-in for the OPPO (HeyTap) Push SDK: callbacks of HeytapPushManager.
package com.heytap.msp.push.callback

interface ICallBackResultService {
    fun onRegister(responseCode: Int, registerID: String?)
    fun onUnRegister(responseCode: Int)
    fun onGetPushStatus(responseCode: Int, status: Int)
    fun onSetPushTime(responseCode: Int, pushTime: String?)
    fun onGetNotificationStatus(responseCode: Int, status: Int)
}
