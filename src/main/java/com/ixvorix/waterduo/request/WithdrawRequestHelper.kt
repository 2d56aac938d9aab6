/*
 * Enqueues the withdrawal option list, choosing the visitor endpoint when
 * UserInfoManager.isLogin() is false and the signed-in one otherwise; results reach the caller's
 * Callback.
 */
package com.ixvorix.waterduo.request

import com.ixvorix.waterduo.UserInfoManager
import okhttp3.ResponseBody
import retrofit2.Callback

object WithdrawRequestHelper {

    private val request: WithdrawRequest = RequestManager.retrofit.create(WithdrawRequest::class.java)

    fun getWithdrawList(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getWithdrawList().enqueue(callback)
        } else {
            request.getVisitorWithdrawList().enqueue(callback)
        }
    }
}
