/*
 * Declares the task, sign-in, coin, share and red-package endpoints as Retrofit calls that return
 * the raw ResponseBody for the caller to parse. Many come in pairs: one under /api/task or
 * /api/user for a logged-in user, and a visitor twin under /api/taskVisitor with the same fields.
 * When built on RequestManager's client, each call is rewritten on its way out. The fields listed
 * here are therefore only the call's own; base parameters, sign and, when logged in, Authorization
 * are added later.
 */
package com.ixvorix.waterduo.request

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Default arguments apply only to Kotlin callers, so omitting isSport sends is_sport=0. Fields
 * typed Int? or String? are left out of the form when null, so the server sees them as absent, not
 * empty.
 */
interface TaskRequest {

    // 签到
    @FormUrlEncoded
    @POST("/api/sign/create")
    fun check(@Field("task_type") taskType: Int, @Field("task_id") taskId: Int, @Field("sign_day") signDay: Int, @Field("is_double") doubleCoinsRequest: Int): Call<ResponseBody>

    @POST("/api/task/signCreate")
    fun signCreate(): Call<ResponseBody>

    // 登录之后获取任务详情
    @FormUrlEncoded
    @POST("/api/task/list")
    fun getTaskList(@Field("is_sport") isSport: Int = 0): Call<ResponseBody>

    // 完成任务接口
    @FormUrlEncoded
    @POST("/api/task/done")
    fun taskDone(@Field("task_type") taskType: Int, @Field("task_id") taskId: Int, @Field("is_sport") isSport: Int = 0): Call<ResponseBody>

    @POST("/api/task/isCanFetchDrinkCoins")
    fun isCanFetchDrinkCoins(): Call<ResponseBody>

    // 获取币任务接口
    @FormUrlEncoded
    @POST("/api/task/fetch-coin")
    fun getCustomTaskDoneCoins(
        @Field("task_type") taskType: Int,
        @Field("task_id") taskId: Int,
        @Field("is_double") isDouble: Int,
        @Field("position") position: Int?,
        @Field("sign_day") day: Int?,
        @Field("steps") steps: Int?,
        @Field("packageName") packageName: String?,
        @Field("is_music_red_package") isMusicRedPackage: Int?
    ): Call<ResponseBody>

    // 获取随机币
    @POST("/api/task/get-active-coin-list")
    fun getRandomCoinsInfo(): Call<ResponseBody>

    // 获取步数任务接口
    @POST("/api/task/sport-list")
    @FormUrlEncoded
    fun getSportTaskList(@Field("is_sport") isSport: Int = 0): Call<ResponseBody>

    // 下载任务分发列表
    @GET("/api/task/distributeAppList")
    fun getDownloadTaskList(): Call<ResponseBody>

    // 完成下载任务
    @FormUrlEncoded
    @POST("/api/task/installedReport")
    fun reportDownloadTaskDone(@Field("packageName") packageName: String): Call<ResponseBody>

    // 获取签到任务列表
    @POST("/api/task/get-sign-task-list")
    fun getCheckList(): Call<ResponseBody>

    // 获取币任内容
    @POST("/api/user/coins")
    fun getCoinsInfo(): Call<ResponseBody>

    // 获取微信登陆后分享信息
    @POST("/api/user/share")
    fun getWXShareInfo(): Call<ResponseBody>

    // 未登录时获取分享信息
    @POST("/api/user/shareNoLogin")
    fun getVisitorWXShareInfo(): Call<ResponseBody>

    // 飞窗红包接口
    @POST("/api/task/getRedPackageCoinList")
    fun getFlyRedPackageCoinsInfo(): Call<ResponseBody>

    /**
     * GET endpoints carry no body, so the interceptor appends base parameters and sign to the
     * query string instead. Their URL therefore changes each second with the timestamp, and that
     * URL is what keys the 10 ms repeat check.
     */
    @GET("/api/isRedPackageFetched")
    fun isRedPackageFetched(): Call<ResponseBody>

    @GET("/api/task/stormPass")
    fun getBreakthroughList(): Call<ResponseBody>

    @GET("/api/task/getSignCardInfo")
    fun getSignCardInfo(): Call<ResponseBody>

    // 游客获取任务详情
    @FormUrlEncoded
    @POST("/api/taskVisitor/list")
    fun getVisitorTaskList(@Field("is_sport") isSport: Int = 0): Call<ResponseBody>

    // 完成任务接口
    @FormUrlEncoded
    @POST("/api/taskVisitor/done")
    fun taskVisitorDone(@Field("task_type") taskType: Int, @Field("task_id") taskId: Int, @Field("is_sport") isSport: Int = 0): Call<ResponseBody>

    /**
     * Visitor twin of isCanFetchDrinkCoins. The interceptor decides Authorization only from
     * UserInfoManager.isLogin(), so the header is still sent here if the user happens to be logged
     * in.
     */
    @POST("/api/taskVisitor/isCanFetchDrinkCoins")
    fun isVisitorCanFetchDrinkCoins(): Call<ResponseBody>

    // 获取币任务接口
    @FormUrlEncoded
    @POST("/api/taskVisitor/fetchCoin")
    fun getVisitorCustomTaskDoneCoins(
        @Field("task_type") taskType: Int,
        @Field("task_id") taskId: Int,
        @Field("is_double") isDouble: Int,
        @Field("position") position: Int?,
        @Field("sign_day") day: Int?,
        @Field("steps") steps: Int?,
        @Field("packageName") packageName: String?,
        @Field("is_music_red_package") isMusicRedPackage: Int?
    ): Call<ResponseBody>

    // 获取币任内容
    @POST("/api/taskVisitor/userCoins")
    fun getVisitorCoinsInfo(): Call<ResponseBody>

    // 获取签到任务列表
    @POST("/api/taskVisitor/getSignTaskList")
    fun getVisitorCheckList(): Call<ResponseBody>

    // 签到
    @FormUrlEncoded
    @POST("/api/taskVisitor/signCreate")
    fun visitorCheck(@Field("task_type") taskType: Int, @Field("task_id") taskId: Int, @Field("sign_day") signDay: Int, @Field("is_double") doubleCoinsRequest: Int): Call<ResponseBody>

    // 获取步数任务接口
    @POST("/api/taskVisitor/sportList")
    @FormUrlEncoded
    fun getVisitorSportTaskList(@Field("is_sport") isSport: Int = 0): Call<ResponseBody>

    // 获取随机币
    @POST("/api/taskVisitor/getActiveCoinList")
    fun getVisitorRandomCoinsInfo(): Call<ResponseBody>

    // 飞窗红包接口
    @POST("/api/taskVisitor/getRedPackageCoinList")
    fun getVisitorFlyRedPackageCoinsInfo(): Call<ResponseBody>
}
