/*
 * Declares the form-encoded POST that reports a device push token together with its brand type.
 */
package com.ixvorix.waterduo.request

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface PushRequest {

    @POST("/api/reportPushToken")
    @FormUrlEncoded
    fun reportPushToken(
        @Field("brandType") brandType: Int,
        @Field("pushToken") pushToken: String,
    ): Call<ResponseBody>

}
