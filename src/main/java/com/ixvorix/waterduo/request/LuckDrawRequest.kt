/*
 * Retrofit endpoint declarations for the lucky draw, each returning an unexecuted Call with the
 * raw ResponseBody so a callback does the parsing. Logged-in and visitor requests use separate
 * paths, and the caller chooses between them.
 */
package com.ixvorix.waterduo.request

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

internal interface LuckDrawRequest {

    /**
     * 获取抽奖信息
     */
    @GET("/api/task/prizeListByAuth")
    fun getLuckDrawInfo(): Call<ResponseBody>

    /**
     * 领取抽奖
     */
    @POST("/api/task/fetchPrizeByAuth")
    @FormUrlEncoded
    fun getLuckDrawReward(@Field("placeholder") placeholder: String? = ""): Call<ResponseBody>

    /**
     * 游客获取抽奖信息
     */
    @GET("/api/task/prizeList")
    fun getVisitorLuckDrawInfo(): Call<ResponseBody>

    /**
     * 游客领取抽奖
     */
    @POST("/api/task/fetchPrize")
    @FormUrlEncoded
    fun getVisitorLuckDrawReward(@Field("placeholder") placeholder: String? = ""): Call<ResponseBody>

    /**
     * 抽奖看视频
     */
    @POST("/api/task/prizeWatchVideo")
    @FormUrlEncoded
    fun luckDrawWatchVideo(@Field("placeholder") placeholder: String? = ""): Call<ResponseBody>

    /**
     * 获取中奖信息
     */
    @GET("/api/task/prizeLamp")
    fun getLuckDrawWinnerInfo(): Call<ResponseBody>

}
