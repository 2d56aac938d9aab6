package com.ixvorix.waterduo.request

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 用户登录相关请求
 */
interface LoginRequest {

    /**
     * 微信登录
     * @param code code 是 微信登录时的授权码
     */
    @POST("/api/auth/weixin")
    @FormUrlEncoded
    fun weixinLogin(@Field("code") code: String?): Call<ResponseBody>

    /**
     * 微信绑定
     * @param code code 是 微信登录时的授权码
     */
    @POST("/api/user/bound-weixin")
    @FormUrlEncoded
    fun weixinBind(@Field("code") code: String?): Call<ResponseBody>

    /**
     * 强制绑定微信
     * @param weixinId 微信用户唯一标识
     */
    @POST("/api/user/force-bound-weixin")
    @FormUrlEncoded
    fun forceBindWeixin(@Field("weixin_id") weixinId: String): Call<ResponseBody>

    @POST("/api/check-login-status")
    fun checkLoginStatus(): Call<ResponseBody>

}
