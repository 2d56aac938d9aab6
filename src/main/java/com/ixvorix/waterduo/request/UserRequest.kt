/*
 * Declares the user-account HTTP endpoints as a Retrofit interface. Paired methods reach a visitor
 * path or a signed-in path for the same action, and UserRequestHelper chooses between them. Every
 * method returns a Call of raw ResponseBody, so callers decode the body themselves.
 */
package com.ixvorix.waterduo.request

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface UserRequest {

    /**
     * Paths start with a slash, so Retrofit resolves them against the host root of the base URL
     * and drops any path the base URL carries.
     */
    @GET("/api/cash/member")
    fun getRemoveAdsFee(): Call<ResponseBody>

    @POST("/api/userinfo")
    fun getUserInfo(): Call<ResponseBody>

    @POST("/api/taskVisitor/userinfo")
    fun getVisitorUserInfo(): Call<ResponseBody>

    @POST("/api/user/destroy")
    fun unregister(): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/guard/saveByAuth")
    fun saveUserHealthInfo(@Field("sex")sex: Int, @Field("sportLevel")sportLevel: Int, @Field("weight")weight: String, @Field("getUpTime")getUptime: String, @Field("sleepTime")sleepTime: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/guard/save")
    fun visitorSaveUserHealthInfo(@Field("sex")sex: Int, @Field("sportLevel")sportLevel: Int, @Field("weight")weight: String, @Field("getUpTime")getUptime: String, @Field("sleepTime")sleepTime: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/user/adsSwitch")
    fun switchDoubleCoinsMode(@Field("is_open_ads")enable: Int): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/taskVisitor/adsSwitch")
    fun visitorSwitchDoubleCoinsMode(@Field("is_open_ads")enable: Int): Call<ResponseBody>

    @POST("/api/weixin/payment")
    fun removeAds(): Call<ResponseBody>

    @GET("/api/upgrade")
    fun getNewVersionInfo(): Call<ResponseBody>

    @GET("/api/ads/walkAdsConfig")
    fun getVisitorDoubleCoinsModeAdsConfig(): Call<ResponseBody>

    @GET("/api/ads/walkAdsConfigByAuth")
    fun getDoubleCoinsModeAdsConfig(): Call<ResponseBody>

    @GET("/api/app/wechatAppId")
    fun getVisitorWeixinAppId(): Call<ResponseBody>

    @GET("/api/wechatAppIdByAuth")
    fun getWeixinAppId(): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/send-inviter-code")
    fun sendInviteCode(@Field("task_id")taskId: Int, @Field("task_type")taskType: Int, @Field("invitation_code")inviteCode: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/feedback/create")
    fun feedback(@Field("content")content: String): Call<ResponseBody>
}
