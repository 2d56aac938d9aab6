/*
 * Retrofit declarations for the withdrawal options, the payout history and the payout request.
 * Only the option list has a separate visitor endpoint, under taskVisitor.
 */
package com.ixvorix.waterduo.request

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface WithdrawRequest {

    @POST("/api/cash-config")
    fun getWithdrawList(): Call<ResponseBody>

    @POST("/api/pay/history")
    fun getWithdrawHistory(): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/pay")
    fun withdraw(@Field("payment")payment: String): Call<ResponseBody>

    @POST("/api/taskVisitor/cashConfig")
    fun getVisitorWithdrawList(): Call<ResponseBody>
}
